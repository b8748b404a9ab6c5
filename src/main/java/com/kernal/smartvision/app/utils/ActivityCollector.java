package com.kernal.smartvision.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the activities that registered themselves, so one screen can close the open screens of
 * another class.
 */
public class ActivityCollector {
    private static ActivityCollector instance = null;
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityCollector getInstance() {
        if (instance == null) {
            instance = new ActivityCollector();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Forgets every activity; none is finished. */
    public void clear() {
        activities.clear();
    }

    /** Finishes every kept activity of the given class and forgets it. */
    public void finishActivity(Class<?> cls) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                iterator.remove();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}

/*
 * Measures the default display's pixel size once and serves it through getWidth and getHeight.
 * getInstance keeps the first instance, and the size is read only in the constructor, so it never
 * changes afterwards, for example after rotation.
 */
package com.kernal.smartvision.thocr.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * screen size holder
 */
public class ScreenSize {
    private static ScreenSize instance = null;
    private Context context;

    private int width;
    private int height;

    public ScreenSize(Context context) {
        this.context = context;
        readDisplaySize(context);
    }

    public static ScreenSize getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenSize(context);
        }
        return instance;
    }

    @SuppressLint("NewApi")
    private void readDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int displayWidth;
        int displayHeight;
        // API 17+ uses getRealSize, which includes the system bars. API 13–16 uses getSize, which
        // excludes them, and older versions fall back to the deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
                displayWidth = size.x;
                displayHeight = size.y;
            } else {
                display.getSize(size);
                displayWidth = size.x;
                displayHeight = size.y;
            }
        } else {
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
        }
        this.width = displayWidth;
        this.height = displayHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

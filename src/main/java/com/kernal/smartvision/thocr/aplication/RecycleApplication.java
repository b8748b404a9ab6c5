package com.kernal.smartvision.thocr.aplication;

import android.app.Application;

import com.kernal.smartvision.thocr.greendao.GreenDaoMaster;
import com.kernal.smartvision.thocr.greendao.GreenDaoSession;
import com.kernal.smartvision.thocr.greendao.upgrade.DatabaseUpgradeHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the database and keeps its session for the helpers, and sets up ImageLoader, which the
 * activities and adapters use without initialising it.
 */
public class RecycleApplication extends Application {
    private static final String DB_NAME = "thocr.db";

    public static GreenDaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseUpgradeHelper helper = new DatabaseUpgradeHelper(this, DB_NAME, null);
        Database db = helper.getWritableDb();
        daoSession = new GreenDaoMaster(db).newSession();

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}

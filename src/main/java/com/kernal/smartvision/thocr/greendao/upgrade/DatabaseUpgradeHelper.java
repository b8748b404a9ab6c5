/*
 * Opens the greenDAO database through the generated open helper and, when the schema version
 * changes, runs the parent's upgrade step and then hands the Doc, DocGroup and Comments DAO
 * classes to MigrationHelper.
 */
package com.kernal.smartvision.thocr.greendao.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.kernal.smartvision.thocr.greendao.CommentsDao;
import com.kernal.smartvision.thocr.greendao.DocDao;
import com.kernal.smartvision.thocr.greendao.DocGroupDao;
import com.kernal.smartvision.thocr.greendao.GreenDaoMaster;

import org.greenrobot.greendao.database.Database;

public class DatabaseUpgradeHelper extends GreenDaoMaster.OpenHelper{

    public DatabaseUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Migration runs only after the parent's onUpgrade has returned, and only the three DAO
        // classes listed here are passed, so a new table needs its DAO added to this call.
        MigrationHelper.getInstance().migrate(db, DocDao.class, DocGroupDao.class, CommentsDao.class);
    }
}

package com.kernal.smartvision.thocr.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the schema: registers the three DAOs and opens sessions on one database.
 */
public class GreenDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DocDao.createTable(db, ifNotExists);
        DocGroupDao.createTable(db, ifNotExists);
        CommentsDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        DocDao.dropTable(db, ifExists);
        DocGroupDao.dropTable(db, ifExists);
        CommentsDao.dropTable(db, ifExists);
    }

    public GreenDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DocDao.class);
        registerDaoClass(DocGroupDao.class);
        registerDaoClass(CommentsDao.class);
    }

    public GreenDaoSession newSession() {
        return new GreenDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public GreenDaoSession newSession(IdentityScopeType type) {
        return new GreenDaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database at SCHEMA_VERSION and creates all tables on first open. An upgrade does
     * nothing here; DatabaseUpgradeHelper adds the migration.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
}

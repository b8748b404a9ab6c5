/*
 * Upgrades run through migrate in four passes over the same DAO class list, and the order matters:
 * copy rows out, drop the tables, create them again, copy rows back. The only state linking the
 * first and last pass is the set of temporary tables named after each DAO's table plus
 * TEMP_SUFFIX. restoreData finds these in sqlite_temp_master, so a table that did not exist before
 * the upgrade ends up new and empty. dropTable and createTable are reached by reflection on each
 * DAO class.
 */
package com.kernal.smartvision.thocr.greendao.upgrade;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows of the given tables across a schema upgrade: each table is copied into a
 * temporary table, dropped and created again by its DAO, and the columns the old and new table
 * have in common are copied back. A new NOT NULL column gets 0 or an empty string.
 */
public class MigrationHelper {
    /**
     * Added to the table name by both generateTempTables and restoreData, so both passes agree on
     * the copy's name, e.g. DOC becomes DOC_TEMP.
     */
    private static final String TEMP_SUFFIX = "_TEMP";
    private static MigrationHelper instance;

    /**
     * The helper has no per-call state; all data passes through the arguments.
     */
    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        generateTempTables(db, daoClasses);
        callTableMethod(db, "dropTable", daoClasses);
        callTableMethod(db, "createTable", daoClasses);
        restoreData(db, daoClasses);
    }

    private void generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>[] daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String tableName = new DaoConfig(db, daoClass).tablename;
            // A table missing from sqlite_master has no rows to keep; with no copy made,
            // restoreData skips it as well.
            if (!tableExists(db, tableName)) {
                continue;
            }
            String tempTableName = tableName + TEMP_SUFFIX;
            // Removes a leftover copy of the same name, since CREATE ... AS SELECT fails if the
            // name is taken.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTableName + "\"");
            // TEMPORARY puts the copy in the temp schema, which is why restoreData checks
            // sqlite_temp_master. AS SELECT copies rows and column names but not constraints.
            db.execSQL("CREATE TEMPORARY TABLE \"" + tempTableName + "\" AS SELECT * FROM \"" + tableName + "\"");
        }
    }

    /**
     * Calls the DAO's static dropTable(db, true) or createTable(db, false).
     */
    private void callTableMethod(Database db, String methodName, Class<? extends AbstractDao<?, ?>>[] daoClasses) {
        // dropTable gets true (IF EXISTS, as a table may be missing) and createTable gets false.
        boolean ifExists = "dropTable".equals(methodName);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            try {
                // getDeclaredMethod finds only a method declared on that exact class with the
                // parameters (Database, boolean); the method is static, so invoke gets a null
                // target.
                Method method = daoClass.getDeclaredMethod(methodName, Database.class, boolean.class);
                method.invoke(null, db, ifExists);
            } catch (Exception e) {
                // Any failure stops the loop, so the DAOs after this one are not dropped or
                // created.
                throw new DaoException("Could not call " + methodName + " of " + daoClass.getSimpleName(), e);
            }
        }
    }

    private void restoreData(Database db, Class<? extends AbstractDao<?, ?>>[] daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String tableName = new DaoConfig(db, daoClass).tablename;
            String tempTableName = tableName + TEMP_SUFFIX;
            if (!tempTableExists(db, tempTableName)) {
                continue;
            }
            List<String> oldColumns = new ArrayList<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tempTableName + "\")", null);
            try {
                while (cursor.moveToNext()) {
                    oldColumns.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                cursor.close();
            }

            StringBuilder columns = new StringBuilder();
            StringBuilder values = new StringBuilder();
            cursor = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String value;
                    // Example: the old table has A and B; the new one has A, B, C INTEGER NOT NULL
                    // and D TEXT. This gives columns "A","B","C" and values "A","B",0, and D is
                    // left out.
                    if (oldColumns.contains(name)) {
                        value = "\"" + name + "\"";
                    } else if (cursor.getInt(cursor.getColumnIndex("notnull")) == 1) {
                        String type = cursor.getString(cursor.getColumnIndex("type"));
                        // Only a type of exactly INTEGER (any case) gets 0; TEXT, REAL or any
                        // other declared type gets ''.
                        value = "INTEGER".equalsIgnoreCase(type) ? "0" : "''";
                    } else {
                        // New nullable columns are left out of the list, so they take their
                        // default.
                        continue;
                    }
                    // A comma goes before every entry but the first, which keeps the column and
                    // value lists in step.
                    if (columns.length() > 0) {
                        columns.append(',');
                        values.append(',');
                    }
                    columns.append('"').append(name).append('"');
                    values.append(value);
                }
            } finally {
                cursor.close();
            }

            // With no columns in common and no new NOT NULL column, nothing is copied, but the
            // copy is still dropped below.
            if (columns.length() > 0) {
                db.execSQL("INSERT INTO \"" + tableName + "\" (" + columns + ") SELECT " + values
                        + " FROM \"" + tempTableName + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTableName + "\"");
        }
    }

    private boolean tableExists(Database db, String tableName) {
        return count(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", tableName) > 0;
    }

    private boolean tempTableExists(Database db, String tableName) {
        return count(db, "SELECT COUNT(*) FROM sqlite_temp_master WHERE type = ? AND name = ?", tableName) > 0;
    }

    private int count(Database db, String sql, String tableName) {
        // The first bind value fills type = ? with "table" and the second fills the name, so the
        // name is bound, not concatenated.
        Cursor cursor = db.rawQuery(sql, new String[]{"table", tableName});
        try {
            // An empty cursor counts as 0, so the table reads as absent.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}

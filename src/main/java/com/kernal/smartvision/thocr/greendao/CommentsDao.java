/*
 * Maps Comments entities to rows of the COMMENTS table for greenDAO's AbstractDao, which drives
 * every insert, load and update through the overrides here. createTable and dropTable manage the
 * schema. bindValues writes an entity's fields into a prepared statement, readEntity and readKey
 * pull them back out of a cursor, and updateKeyAfterInsert stores the new row id on the entity.
 * All of these share column positions: the order in createTable, the Properties ordinals, the bind
 * indexes (ordinal plus one) and the cursor offsets must stay aligned, or values land in the wrong
 * column.
 */
package com.kernal.smartvision.thocr.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.kernal.smartvision.thocr.greendao.models.Comments;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CommentsDao extends AbstractDao<Comments, Long> {
    public static final String TABLENAME = "COMMENTS";
    /**
     * Kept so that attachEntity can hand the session to each entity this DAO attaches.
     */
    private GreenDaoSession session;

    public CommentsDao(DaoConfig config, GreenDaoSession session) {
        super(config, session);
        this.session = session;
    }

    /**
     * ifNotExists adds IF NOT EXISTS, so a repeat call on a database that already has the table
     * raises no SQL error. _id is INTEGER PRIMARY KEY and so aliases SQLite's rowid, which is the
     * value updateKeyAfterInsert receives.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENTS\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: idComments
                "\"CREATE_TIME\" TEXT NOT NULL ," + // 1: createTime
                "\"COMMENTS\" TEXT," + // 2: comments
                "\"PICTURE_PATH\" TEXT," + // 3: picturePath
                "\"DOC_ID_DOC\" INTEGER NOT NULL );"); // 4: docIdDoc
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENTS\"";
        db.execSQL(sql);
    }

    @Override
    public Long getKey(Comments entity) {
        if (entity != null) {
            return entity.getCommentId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this reads the id without a null check, so the entity must not be null.
     */
    @Override
    public boolean hasKey(Comments entity) {
        return entity.getCommentId() != null;
    }

    @SuppressWarnings("unused")
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, property name, primary-key flag and column
         * name. The ordinal equals the column's position in createTable and its cursor offset.
         */
        public static final Property id = new Property(0, Long.class, "idComments", true, "_id");
        public static final Property createTime = new Property(1, String.class, "createTime", false, "CREATE_TIME");
        public static final Property comments = new Property(2, String.class, "comments", false, "COMMENTS");
        public static final Property picturePath = new Property(3, String.class, "picturePath", false, "PICTURE_PATH");
        public static final Property docIdDoc = new Property(4, Long.class, "docIdDoc", false, "DOC_ID_DOC");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Comments entity) {
        // Statements are reused and a null optional field is skipped below, so without this clear
        // it would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long idComments = entity.getCommentId();
        // A null id is left unbound, so SQLite assigns a fresh rowid on insert.
        if (idComments != null) {
            stmt.bindLong(1, idComments);
        }
        // CREATE_TIME is NOT NULL and bindString rejects null with an IllegalArgumentException, so
        // createTime must be set before saving.
        stmt.bindString(2, entity.getCreateTime());

        String comments = entity.getComments();
        if (comments != null) {
            stmt.bindString(3, comments);
        }

        String picturePath = entity.getPicturePath();
        if (picturePath != null) {
            stmt.bindString(4, picturePath);
        }
        stmt.bindLong(5, entity.getDocId());
    }

    @Override
    protected final void attachEntity(Comments entity) {
        // The base attach runs first, then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.attach(session);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Comments entity) {
        // Same bindings as the SQLiteStatement overload, for greenDAO's DatabaseStatement wrapper;
        // the two must change together.
        stmt.clearBindings();

        Long idComments = entity.getCommentId();
        if (idComments != null) {
            stmt.bindLong(1, idComments);
        }
        stmt.bindString(2, entity.getCreateTime());

        String comments = entity.getComments();
        if (comments != null) {
            stmt.bindString(3, comments);
        }

        String picturePath = entity.getPicturePath();
        if (picturePath != null) {
            stmt.bindString(4, picturePath);
        }
        stmt.bindLong(5, entity.getDocId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code works
        // when they sit inside a wider result; offset+0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Comments readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so they come back as null rather than a
        // default. CREATE_TIME and DOC_ID_DOC are NOT NULL and are read directly.
        return new Comments(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.getLong(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, Comments entity, int offset) {
        // Refills an existing instance in place, field by field, in the same order as the
        // constructor call above.
        entity.setCommentId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreateTime(cursor.getString(offset + 1));
        entity.setComments(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicturePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDocId(cursor.getLong(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Comments entity, long rowId) {
        // rowId is the id SQLite assigned to the inserted row; writing it back lets later updates
        // and deletes find the row by key.
        entity.setCommentId(rowId);
        return rowId;
    }
}

/*
 * Maps DocGroup objects to the DOC_GROUP table for greenDAO. It creates and drops the table,
 * writes an entity's fields into insert and update statements, and rebuilds entities from cursor
 * rows. A null groupId leaves the key to SQLite, and greenDAO then writes it back through
 * updateKeyAfterInsert. Entities that greenDAO attaches through this DAO receive the session so
 * they can reach related rows. Only groupName is declared NOT NULL; the other columns round-trip
 * null.
 */
package com.kernal.smartvision.thocr.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.kernal.smartvision.thocr.greendao.models.DocGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping for DOC_GROUP. The Properties ordinals, the createTable column order, the bind
 * indexes (ordinal + 1) and the cursor offsets must stay aligned.
 */
public class DocGroupDao extends AbstractDao<DocGroup, Long> {
    public static final String TABLENAME = "DOC_GROUP";
    private GreenDaoSession session;

    public DocGroupDao(DaoConfig config, GreenDaoSession session) {
        super(config, session);
        this.session = session;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With true, an existing DOC_GROUP is left untouched instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so an insert that leaves it unbound gets
        // a fresh id.
        db.execSQL("CREATE TABLE " + constraint + "\"DOC_GROUP\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: groupId
                "\"GROUP_NAME\" TEXT NOT NULL ," + // 1: groupName
                "\"CREATE_TIME\" TEXT," + // 2: createTime
                "\"THUMBNAIL_PATH\" TEXT);"); // 3: thumbnailPath
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOC_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    public Long getKey(DocGroup entity) {
        if (entity != null) {
            return entity.getGroupId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DocGroup entity) {
        // A null groupId means the group has not been inserted yet.
        return entity.getGroupId() != null;
    }

    @SuppressWarnings("unused")
    public static class Properties {
        /**
         * The true flag marks groupId as the primary key; the last argument is the column name
         * used in queries such as orderDesc.
         */
        public static final Property groupId = new Property(0, Long.class, "groupId", true, "_id");
        public static final Property groupName = new Property(1, String.class, "groupName", false, "GROUP_NAME");
        public static final Property createTime = new Property(2, String.class, "createTime", false, "CREATE_TIME");
        public static final Property thumbnailPath = new Property(3, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DocGroup entity) {
        // Clearing matters because the statement is reused: null fields are skipped rather than
        // bound, so without this they would keep the previous entity's values; cleared parameters
        // bind as NULL.
        stmt.clearBindings();

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(1, groupId);
        }
        // Bound without a null check, matching the NOT NULL column.
        stmt.bindString(2, entity.getGroupName());

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(3, createTime);
        }

        // A group may have no cover, e.g. after its last page is deleted.
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(4, thumbnailPath);
        }
    }

    /**
     * Same bindings as the SQLiteStatement overload; keep the two identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DocGroup entity) {
        stmt.clearBindings();

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(1, groupId);
        }
        stmt.bindString(2, entity.getGroupName());

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(3, createTime);
        }

        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(4, thumbnailPath);
        }
    }

    @Override
    protected final void attachEntity(DocGroup entity) {
        super.attachEntity(entity);
        // Lets getDocs load the group's pages.
        entity.setDaoSession(session);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets a DocGroup be read from a joined row whose columns start after position
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DocGroup readEntity(Cursor cursor, int offset) {
        // Column offset+1 is read without an isNull check since GROUP_NAME is NOT NULL.
        return new DocGroup(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, DocGroup entity, int offset) {
        // Overwrites every field of the given object, so an entity already held elsewhere takes on
        // the row's current values.
        entity.setGroupId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupName(cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnailPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(DocGroup entity, long rowId) {
        // Example: inserting a group with a null groupId into a table whose highest id is 4 gives
        // rowId 5, which is stored in the entity and returned as its key.
        entity.setGroupId(rowId);
        return rowId;
    }
}

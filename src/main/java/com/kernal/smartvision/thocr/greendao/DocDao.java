/*
 * Maps Doc entities to the nine-column DOC table through greenDAO's AbstractDao callbacks, and
 * adds findByGroupId to fetch all documents of one group. The base class calls bindValues when
 * writing and readEntity or readKey when loading, and updateKeyAfterInsert copies the assigned row
 * id back. Positions tie these together: the column order in createTable, the Properties ordinals,
 * the bind indexes one higher and the cursor offsets must all match. Several getters feed columns
 * with other names; for instance getPages fills DOC_SEQUENCE and getCroppedPath fills
 * DOC_THUMBNAIL_PATH.
 */
package com.kernal.smartvision.thocr.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.kernal.smartvision.thocr.greendao.models.Doc;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class DocDao extends AbstractDao<Doc, Long> {
    public static final String TABLENAME = "DOC";
    /**
     * Built once by findByGroupId and then reused; each thread runs its own copy obtained through
     * forCurrentThread.
     */
    private Query<Doc> groupQuery;

    public DocDao(DaoConfig config, GreenDaoSession session) {
        super(config, session);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id, OCR_RESULT and DOC_THUMBNAIL_PATH may be NULL; the other six columns are NOT
        // NULL. _id, being INTEGER PRIMARY KEY, aliases SQLite's rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"DOC\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: docID
                "\"DOC_NAME\" TEXT NOT NULL ," + // 1: docName
                "\"DOC_ORIGINAL_PATH\" TEXT NOT NULL ," + // 2: docOriginalPath
                "\"DOC_CREATE_TIME\" TEXT NOT NULL ," + // 3: docCreateTime
                "\"DOC_SEQUENCE\" INTEGER NOT NULL ," + // 4: docSequence
                "\"OCR_RESULT\" TEXT," + // 5: ocrResult
                "\"DOC_THUMBNAIL_PATH\" TEXT," + // 6: docThumbnailPath
                "\"DOC_GROUP_ID\" INTEGER NOT NULL ," + // 7: docGroupID
                "\"IS_RECOGED\" INTEGER NOT NULL );"); // 8: isRecoged
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOC\"";
        db.execSQL(sql);
    }

    @Override
    public Long getKey(Doc entity) {
        if (entity != null) {
            return entity.getDocId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Doc entity) {
        // Reads the id without a null check, so entity must be non-null here.
        return entity.getDocId() != null;
    }

    @SuppressWarnings("unused")
    public static class Properties {
        /**
         * Ordinals follow the createTable column order; groupId is the column findByGroupId
         * filters on.
         */
        public static final Property docId = new Property(0, Long.class, "docID", true, "_id");
        public static final Property docName = new Property(1, String.class, "docName", false, "DOC_NAME");
        public static final Property originalPath = new Property(2, String.class, "docOriginalPath", false, "DOC_ORIGINAL_PATH");
        public static final Property createTime = new Property(3, String.class, "docCreateTime", false, "DOC_CREATE_TIME");
        public static final Property sequence = new Property(4, int.class, "docSequence", false, "DOC_SEQUENCE");
        public static final Property ocrResult = new Property(5, String.class, "ocrResult", false, "OCR_RESULT");
        public static final Property thumbnailPath = new Property(6, String.class, "docThumbnailPath", false, "DOC_THUMBNAIL_PATH");
        public static final Property groupId = new Property(7, Long.class, "docGroupID", false, "DOC_GROUP_ID");
        public static final Property recognized = new Property(8, int.class, "isRecoged", false, "IS_RECOGED");
    }

    /**
     * Returns every Doc whose DOC_GROUP_ID equals groupId, or an empty list when none match.
     */
    public List<Doc> findByGroupId(Long groupId) {
        // The lock guards only the one-time build of the shared query. eq(null) leaves a
        // placeholder that setParameter fills on each call.
        synchronized (this) {
            if (groupQuery == null) {
                QueryBuilder<Doc> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.groupId.eq(null));
                groupQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance owned by this thread, so setting parameter 0
        // here cannot change the value another thread is about to run with.
        Query<Doc> query = groupQuery.forCurrentThread();
        query.setParameter(0, groupId);
        return query.list();
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Doc entity) {
        // Clearing keeps a skipped null field from carrying over the previous entity's value on
        // this reused statement.
        stmt.clearBindings();

        Long docID = entity.getDocId();
        if (docID != null) {
            stmt.bindLong(1, docID);
        }
        // Name, original path and create date go into NOT NULL columns and bindString rejects
        // null, so all three must be set before saving.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getOriginalPath());
        stmt.bindString(4, entity.getCreateDate());
        // The DOC_SEQUENCE column receives getPages.
        stmt.bindLong(5, entity.getPages());

        String ocrResult = entity.getOcrResult();
        if (ocrResult != null) {
            stmt.bindString(6, ocrResult);
        }

        // DOC_THUMBNAIL_PATH receives getCroppedPath; when that is null the slot stays unbound and
        // the column stores NULL.
        String docThumbnailPath = entity.getCroppedPath();
        if (docThumbnailPath != null) {
            stmt.bindString(7, docThumbnailPath);
        }
        stmt.bindLong(8, entity.getGroupId());
        stmt.bindLong(9, entity.getRecognized());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Doc entity) {
        // Mirrors the SQLiteStatement overload for greenDAO's DatabaseStatement; keep both
        // identical.
        stmt.clearBindings();

        Long docID = entity.getDocId();
        if (docID != null) {
            stmt.bindLong(1, docID);
        }
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getOriginalPath());
        stmt.bindString(4, entity.getCreateDate());
        stmt.bindLong(5, entity.getPages());

        String ocrResult = entity.getOcrResult();
        if (ocrResult != null) {
            stmt.bindString(6, ocrResult);
        }

        String docThumbnailPath = entity.getCroppedPath();
        if (docThumbnailPath != null) {
            stmt.bindString(7, docThumbnailPath);
        }
        stmt.bindLong(8, entity.getGroupId());
        stmt.bindLong(9, entity.getRecognized());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Doc readEntity(Cursor cursor, int offset) {
        // Only columns 0, 5 and 6 may hold NULL, so only they are isNull-checked. DOC_SEQUENCE and
        // IS_RECOGED are read with getInt to match their int properties.
        return new Doc(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.getString(offset + 2),
                cursor.getString(offset + 3),
                cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.getLong(offset + 7),
                cursor.getInt(offset + 8));
    }

    @Override
    public void readEntity(Cursor cursor, Doc entity, int offset) {
        // Same mapping as the constructor call above, but writing into an existing instance.
        entity.setDocId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setOriginalPath(cursor.getString(offset + 2));
        entity.setCreateDate(cursor.getString(offset + 3));
        entity.setPages(cursor.getInt(offset + 4));
        entity.setOcrResult(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCroppedPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGroupId(cursor.getLong(offset + 7));
        entity.setRecognized(cursor.getInt(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(Doc entity, long rowId) {
        // Stores SQLite's assigned rowid so the entity is keyed for later updates or deletes.
        entity.setDocId(rowId);
        return rowId;
    }
}

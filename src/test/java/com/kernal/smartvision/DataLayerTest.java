/*
 * Checks the document store on a Robolectric database. One test drives the DocGroupHelper and
 * DocHelper statics through inserting, listing, updating and deleting folders and pages. It reads
 * the writes back through freshSession, a second session over the same database with no identity
 * scope, so cached entities cannot hide what was stored. The other test writes an older schema by
 * hand into a raw SQLite file, runs the upgrade helper on it, and checks that a new session reads
 * the old rows and keeps numbering after them.
 */
package com.kernal.smartvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.kernal.smartvision.thocr.aplication.RecycleApplication;
import com.kernal.smartvision.thocr.greendao.GreenDaoMaster;
import com.kernal.smartvision.thocr.greendao.GreenDaoSession;
import com.kernal.smartvision.thocr.greendao.helper.DocGroupHelper;
import com.kernal.smartvision.thocr.greendao.helper.DocHelper;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.thocr.greendao.upgrade.DatabaseUpgradeHelper;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Folders newest first, pages found by group (the importers predict a new folder's id as newest + 1
     * and insert the folder after its pages), OCR text and crop path stored, the cached pages of a
     * folder kept until resetDocs, and deletes of pages and folders.
     */
    @Test
    public void foldersPagesUpdatesAndDeletes() {
        // A null id lets the insert choose one, and the later getGroupId calls show that
        // insertGroup writes that id back onto the entity.
        DocGroup first = new DocGroup(null, "first", "2024-01-01", null);
        DocGroup second = new DocGroup(null, "second", "2024-01-02", null);
        DocGroupHelper.insertGroup(first);
        DocGroupHelper.insertGroup(second);
        // The folder inserted last must come back first.
        assertEquals("second", DocGroupHelper.loadGroupsDescending().get(0).getGroupName());

        // The newest folder is deleted first, so the next id must not skip past it.
        DocGroupHelper.deleteGroupById(second.getGroupId());
        long predicted = DocGroupHelper.loadGroupsDescending().get(0).getGroupId() + 1L;
        // Pages are filed under the predicted id before any folder has that id, in the same order
        // the importers use. Here the fifth argument is the page number, the crop path is the
        // seventh and the recognised flag is last.
        Doc a = new Doc(null, "a", "/src/a.jpg", "2024-01-03", 1, null, "/crop/aCut.jpg", predicted, 0);
        Doc b = new Doc(null, "b", "/src/b.jpg", "2024-01-03", 2, null, "/crop/bCut.jpg", predicted, 0);
        Doc other = new Doc(null, "o", "/src/o.jpg", "2024-01-01", 1, null, "/crop/oCut.jpg", first.getGroupId(), 0);
        DocHelper.insertDoc(a);
        DocHelper.insertDoc(b);
        DocHelper.insertDoc(other);
        // The new folder's thumbnail is its first page's crop.
        DocGroup third = new DocGroup(null, "third", "2024-01-03", a.getCroppedPath());
        DocGroupHelper.insertGroup(third);
        assertEquals(predicted, (long) third.getGroupId());
        assertEquals(Arrays.asList("third", "first"), names(DocGroupHelper.loadGroupsDescending()));
        // third.getDocs resolves the pages by the id its insert received, so this only passes if
        // the prediction held.
        assertEquals(Arrays.asList("a", "b"), docNames(third.getDocs()));
        assertEquals(Arrays.asList("o"), docNames(DocHelper.queryByGroupId(first.getGroupId())));

        // OCR text and recognised flag (page screen), new crop path (crop editor), read back unseen.
        a.setOcrResult("recognised text");
        a.setRecognized(1);
        // Both update helpers are exercised: updateDocs for the OCR fields and updateDoc for the
        // crop path.
        DocHelper.updateDocs(a);
        b.setCroppedPath("/crop/bCut2.jpg");
        DocHelper.updateDoc(b);
        // The uncached session reads the table itself rather than the entities the helpers just
        // changed. The assertions below take a as the first row and b as the second.
        List<Doc> stored = freshSession().getDocDao().findByGroupId(predicted);
        assertEquals("recognised text", stored.get(0).getOcrResult());
        assertEquals(1, stored.get(0).getRecognized());
        // Updating the OCR fields must leave a's crop path as it was.
        assertEquals("/crop/aCut.jpg", stored.get(0).getCroppedPath());
        assertNull(stored.get(1).getOcrResult());
        assertEquals("/crop/bCut2.jpg", stored.get(1).getCroppedPath());

        // A folder's pages are kept until resetDocs (the main screen resets them on reload).
        DocHelper.insertDoc(new Doc(null, "c", "/src/c.jpg", "2024-01-03", 3, null, null, predicted, 0));
        assertEquals(2, third.getDocs().size());
        // resetDocs drops the cached list, so the next getDocs queries again and finds all three
        // pages.
        third.resetDocs();
        assertEquals(Arrays.asList("a", "b", "c"), docNames(third.getDocs()));

        DocHelper.deleteDocById(b.getDocId());
        // first's pages are removed as a list, so its group query must come back empty.
        DocHelper.deleteDocs(DocHelper.queryByGroupId(first.getGroupId()));
        assertEquals(Arrays.asList("a", "c"), docNames(DocHelper.queryByGroupId(predicted)));
        assertTrue(DocHelper.queryByGroupId(first.getGroupId()).isEmpty());
        DocGroupHelper.deleteGroups(Arrays.asList(first));
        // Only third remains, and it is read from the database rather than the shared session's
        // cache.
        assertEquals(Arrays.asList("third"), names(freshSession().getDocGroupDao().loadAll()));
        // Looking up a deleted id gives null, not an exception.
        assertNull(DocGroupHelper.loadGroup(first.getGroupId()));
    }

    /** An upgrade from an older schema (no IS_RECOGED, no COMMENTS, an extra group column) keeps the rows. */
    @Test
    public void upgradeMigrationKeepsRows() {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("old.db");
        // openOrCreateDatabase needs the databases directory to exist.
        file.getParentFile().mkdirs();
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old page table has no IS_RECOGED column, and its DOC_SEQUENCE column later reads
        // back through getPages.
        raw.execSQL("CREATE TABLE \"DOC\" (\"_id\" INTEGER PRIMARY KEY, \"DOC_NAME\" TEXT NOT NULL,"
                + " \"DOC_ORIGINAL_PATH\" TEXT NOT NULL, \"DOC_CREATE_TIME\" TEXT NOT NULL, \"DOC_SEQUENCE\" INTEGER NOT NULL,"
                + " \"OCR_RESULT\" TEXT, \"DOC_THUMBNAIL_PATH\" TEXT, \"DOC_GROUP_ID\" INTEGER NOT NULL)");
        // OLD_NOTE has no counterpart in the current schema, so the migration has to drop it while
        // keeping the other columns.
        raw.execSQL("CREATE TABLE \"DOC_GROUP\" (\"_id\" INTEGER PRIMARY KEY, \"GROUP_NAME\" TEXT NOT NULL,"
                + " \"CREATE_TIME\" TEXT, \"THUMBNAIL_PATH\" TEXT, \"OLD_NOTE\" TEXT)");
        // Explicit ids of 7, 11 and 12 let the checks below find the same rows after migration.
        raw.execSQL("INSERT INTO DOC_GROUP VALUES (?, ?, ?, ?, ?)", new Object[]{7, "kept", "2023-05-01", "/crop/k1.jpg", "x"});
        raw.execSQL("INSERT INTO DOC VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{11, "k1", "/src/k1.jpg", "2023-05-01", 1, "old text", "/crop/k1.jpg", 7});
        raw.execSQL("INSERT INTO DOC VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{12, "k2", "/src/k2.jpg", "2023-05-01", 2, null, "/crop/k2.jpg", 7});

        StandardDatabase db = new StandardDatabase(raw);
        // The upgrade runs from version 0 on the same StandardDatabase wrapper, so the session
        // opened next sees the migrated tables.
        new DatabaseUpgradeHelper(app, "old.db", null).onUpgrade(db, 0, GreenDaoMaster.SCHEMA_VERSION);

        // With no identity scope, every load below comes straight from the migrated tables.
        GreenDaoSession session = new GreenDaoMaster(db).newSession(IdentityScopeType.None);
        DocGroup group = session.getDocGroupDao().load(7L);
        assertEquals("kept", group.getGroupName());
        assertEquals("/crop/k1.jpg", group.getThumbnailPath());
        List<Doc> docs = group.getDocs();
        assertEquals(Arrays.asList("k1", "k2"), docNames(docs));
        assertEquals(11L, (long) docs.get(0).getDocId());
        assertEquals("/src/k1.jpg", docs.get(0).getOriginalPath());
        assertEquals("old text", docs.get(0).getOcrResult());
        // The recognised column did not exist before, so the migrated row reads 0.
        assertEquals(0, docs.get(0).getRecognized());
        assertEquals(2, docs.get(1).getPages());
        // The comments table is created by the upgrade and starts empty.
        assertEquals(0, session.getCommentsDao().count());
        Doc added = new Doc(null, "k3", "/src/k3.jpg", "2024-01-01", 3, null, null, 7L, 1);
        session.getDocDao().insert(added);
        // Old ids run up to 12, so the first insert after migration gets 13.
        assertEquals(13L, (long) added.getDocId());
        // The raw handle was opened outside the application's session, so the test closes it
        // itself.
        raw.close();
    }

    private static GreenDaoSession freshSession() {
        // This shares the application session's database but has its own session, so entities the
        // helpers hold in memory cannot answer its queries.
        return new GreenDaoMaster(RecycleApplication.daoSession.getDatabase()).newSession(IdentityScopeType.None);
    }

    /**
     * Group names in list order, so a whole ordering can be compared with one assertEquals.
     */
    private static List<String> names(List<DocGroup> groups) {
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).getGroupName();
        }
        return Arrays.asList(names);
    }

    /**
     * Page names in list order, for the same single-assertion comparisons.
     */
    private static List<String> docNames(List<Doc> docs) {
        String[] names = new String[docs.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = docs.get(i).getName();
        }
        return Arrays.asList(names);
    }
}

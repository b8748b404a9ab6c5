/*
 * Robolectric tests of bringing gallery images into the app, through the picker screen
 * (SystemPhotosActivity) and the folder screen (DatePhotosActivity). MediaStoreProvider stands in
 * for the device's media store with one in-memory SQLite table. addImage inserts rows that point
 * at JPEGs drawn by page(), and the tests drive the album popup, selection and import buttons,
 * then check the folder rows and files written. prepare() resets storage, permissions and the
 * static fields the screens share before each test. waitFor alternates real sleeps with advancing
 * the main looper, so both background threads and the UI work they post get to run.
 */
package com.kernal.smartvision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.kernal.smartvision.app.utils.ActivityCollector;
import com.kernal.smartvision.app.utils.FileUtils;
import com.kernal.smartvision.hz.activity.RecogResultShowActivity;
import com.kernal.smartvision.photopick.models.PhotoAlbum;
import com.kernal.smartvision.photopick.storage.MediaRepository;
import com.kernal.smartvision.photopick.storage.Prefs;
import com.kernal.smartvision.thocr.ImageProcessingActivity;
import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.aplication.RecycleApplication;
import com.kernal.smartvision.thocr.greendao.helper.DocGroupHelper;
import com.kernal.smartvision.thocr.greendao.helper.DocHelper;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.zxh.activity.DatePhotosActivity;
import com.kernal.smartvision.zxh.activity.SystemPhotosActivity;

import org.greenrobot.greendao.database.Database;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Import from the main screen, and adding pages to a folder by import. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /** The device's media store: the rows and columns MediaRepository queries. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created in onCreate. A test can begin a transaction on it to hold back the screen's
         * media queries until the transaction ends.
         */
        SQLiteDatabase db;
        /**
         * Static, so it outlives each provider instance and keeps every cursor query() hands out,
         * letting a test check that each one was closed. It must be cleared before counting.
         */
        static List<Cursor> cursors = new ArrayList<>();

        /**
         * Builds the one table with the media-store columns that addImage fills and
         * MediaRepository reads; _id as integer primary key makes each insert's row id the image
         * id.
         */
        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images(_id integer primary key, _data text, bucket_display_name text,"
                    + " mime_type text, _size integer, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            // The uri is ignored, so every uri routed to this provider reads the same images
            // table, with no grouping.
            Cursor c = db.query("images", cols, sel, args, null, null, order);
            cursors.add(c);
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given uri with the new row id appended, the shape of uri a content
            // insert hands back.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        /**
         * Type, delete and update are inert, returning null or 0 rows changed; the tests only
         * insert and query.
         */
        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String sel, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    /**
     * Colour of the page area in page(): opaque, red 240, green 220, blue 180. Red sits 60 above
     * blue, so a plain crop would fail the import test's check that red and blue end up within 12
     * of each other.
     */
    static final int PAPER = 0xfff0dcb4;
    Application app;
    /**
     * Source of DATE_ADDED: each addImage takes the next value (1, 2, 3 …), so later inserts count
     * as newer.
     */
    int added;

    @Before
    public void setUp() {
        // prepare runs before the provider is registered under "media", the authority of
        // Media.EXTERNAL_CONTENT_URI, so resolver calls on that uri reach MediaStoreProvider.
        app = prepare();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Storage and permissions, what MainActivity sets up, and the static state the screens share. */
    static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // Mounted state lets Environment.getExternalStorageDirectory, which sd() uses, be written
        // to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_ALL);
        // Ends in a slash because callers append file names straight onto it.
        MainActivity.thocrCameraPath = app.getFilesDir().getPath() + "/ThocrCamera/";
        new File(MainActivity.thocrCameraPath).mkdirs();
        // These statics persist between tests in the same process, so each is put back to its
        // starting value here.
        ImageProcessingActivity.entryMode = 0;
        RecogResultShowActivity.sourceType = 0;
        DatePhotosActivity.needRefresh = false;
        ActivityCollector.getInstance().clear();
        try { // FileProvider keeps each authority's root in a static; every test has its own files dir.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked so prepare() needs no throws clause.
            throw new RuntimeException(e);
        }
        return app;
    }

    /** A JPEG of a tinted page (convex quadrilateral) on a dark grey background, with some noise. */
    static File page(File f, int w, int h, int noise) throws Exception {
        // Corners in order top-left, top-right, bottom-right, bottom-left as percentages of the
        // size; for 400×600 they are (60,72), (340,48), (352,540), (48,552), so the page spans
        // about 304×504 inside the photo.
        int[] qx = {w * 15 / 100, w * 85 / 100, w * 88 / 100, w * 12 / 100};
        int[] qy = {h * 12 / 100, h * 8 / 100, h * 90 / 100, h * 92 / 100};
        int[] px = new int[w * h];
        // Seeded by the file name, so the same name always gets the same noise.
        Random r = new Random(f.getName().hashCode());
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean in = true;
                // A pixel is inside when, for each edge i→j, the cross product of the edge with
                // the vector from its start to the pixel is non-negative. With y pointing down and
                // the corners in this order, that holds on the inner side of all four edges, and
                // points on an edge count as inside. The long casts keep the products from
                // overflowing int.
                for (int i = 0; i < 4; i++) {
                    int j = (i + 1) % 4;
                    in &= (long) (qx[j] - qx[i]) * (y - qy[i]) - (long) (qy[j] - qy[i]) * (x - qx[i]) >= 0;
                }
                // The background is grey 60. d is uniform in [-noise, noise] because
                // nextInt(2·noise+1) gives 0..2·noise; with noise 0 no random number is drawn.
                int c = in ? PAPER : 0xff3c3c3c, d = noise == 0 ? 0 : r.nextInt(2 * noise + 1) - noise;
                // The same d goes on every channel, so noise darkens or lightens without changing
                // the tint. Each channel is clamped to 0..255 (240+20 becomes 255), and alpha is
                // forced opaque.
                px[y * w + x] = 0xff000000 | clamp((c >> 16 & 255) + d) << 16 | clamp((c >> 8 & 255) + d) << 8 | clamp((c & 255) + d);
            }
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, w, 0, 0, w, h);
        // sd() paths such as DCIM/Camera may not exist yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms, running every task due in that
        // window, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static File sd(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    void addImage(File f, String bucket) {
        // SIZE is the file's real length, since the listing tests rely on which images pass the
        // size rules. DATE_ADDED increases, so later inserts list first.
        ContentValues v = new ContentValues();
        v.put(Media.DATA, f.getPath());
        v.put(Media.BUCKET_DISPLAY_NAME, bucket);
        v.put(Media.MIME_TYPE, "image/jpeg");
        v.put(Media.SIZE, f.length());
        v.put(Media.DATE_ADDED, ++added);
        app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void waitFor(BooleanSupplier done) {
        // Each round sleeps 50 ms so background threads make progress, then runs 50 ms of
        // main-looper time so what they posted is handled; 400 rounds give up to 20 s.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle(50);
        }
        // The condition is read once more after the loop, so success in the last round still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    static int count(RecyclerView grid) {
        // -1 before any adapter is set, so waiting for 0 items passes only once a listing has
        // actually been shown.
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount();
    }

    /** The laid-out view of a grid item, scrolled into view. */
    static View item(RecyclerView grid, int position) {
        // Scrolls only when the item is not bound. The holder appears after a layout pass, which
        // the looper time in waitFor provides.
        if (grid.findViewHolderForAdapterPosition(position) == null) grid.scrollToPosition(position);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A folder of n pages (rows and files), page i's cropped file at thocrCameraPath/p{i}_Cut.jpg. */
    static DocGroup folder(String name, int n) throws Exception {
        // A null id lets greenDAO assign one on insert, and group.getGroupId() is read after that
        // to link the pages.
        DocGroup group = new DocGroup(null, name, "2024-01-01", null);
        DocGroupHelper.insertGroup(group);
        String dir = MainActivity.thocrCameraPath;
        for (int i = 1; i <= n; i++) {
            // Widths 210, 220, … differ per page; no noise, so the files are reproducible.
            File cut = page(new File(dir + "p" + i + "_Cut.jpg"), 200 + 10 * i, 300, 0);
            // The uncropped file is a byte copy of the cut one.
            Files.copy(cut.toPath(), new File(dir + "p" + i + ".jpg").toPath());
            // The page number is i, so a folder of n pages numbers them 1..n; importing into it
            // should continue at n+1.
            DocHelper.insertDoc(new Doc(null, "p" + i, dir + "p" + i + ".jpg", "2024-01-01", i, null,
                    cut.getPath(), group.getGroupId(), 0));
        }
        // Page 1's cut file is the folder's thumbnail, which addPagesToFolderByImport expects to
        // stay after adding pages.
        group.setThumbnailPath(dir + "p1_Cut.jpg");
        DocGroupHelper.updateGroup(group);
        return group;
    }

    static Intent opened(DocGroup group) {
        // The extras open the folder at grid position 0, as when it is chosen on the main screen.
        return new Intent(RuntimeEnvironment.getApplication(), DatePhotosActivity.class)
                .putExtra("docGroup", group).putExtra("position", 0).putExtra("isFromDirectMainActivity", true);
    }

    static List<PhotoAlbum> openAlbums(SystemPhotosActivity sys) {
        // The popup is found as the application's latest popup window, so it must have just been
        // opened by this click.
        sys.findViewById(R.id.btn_popupwindow).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_album);
        List<PhotoAlbum> albums = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            albums.add((PhotoAlbum) list.getAdapter().getItem(i));
        }
        return albums;
    }

    /** Picks an album and waits for the grid's new adapter. */
    static void pickAlbum(SystemPhotosActivity sys, int position) {
        RecyclerView grid = sys.findViewById(R.id.sysphoto_xrecycleview);
        // A pick is detected by a new adapter instance, not by item count, because picking the
        // combined entry can leave the count unchanged.
        RecyclerView.Adapter old = grid.getAdapter();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_album);
        // Clicked with a null view; only the position and id are passed to the list's listener.
        list.performItemClick(null, position, position);
        assertFalse(popup.isShowing());
        waitFor(() -> grid.getAdapter() != old);
    }

    @Test
    public void importFromMainMakesFolderOfCroppedEnhancedPages() throws Exception {
        File a = page(sd("DCIM/Camera/a.jpg"), 400, 600, 20), b = page(sd("DCIM/Camera/b.jpg"), 400, 600, 20);
        File c = page(sd("Download/c.jpg"), 400, 600, 20);
        addImage(a, "Camera");
        addImage(b, "Camera");
        addImage(c, "Download");
        Prefs.putIntPref(app, "selectedImageEnhancePosition", 5);
        SystemPhotosActivity sys = Robolectric.buildActivity(SystemPhotosActivity.class,
                new Intent().putExtra("switchInto", 1)).setup().get();
        RecyclerView grid = sys.findViewById(R.id.sysphoto_xrecycleview);
        // Three images in two buckets.
        waitFor(() -> count(grid) == 3);
        // The album popup: all pictures first, then each album; picking one filters the grid.
        List<PhotoAlbum> albums = openAlbums(sys);
        assertEquals(3, albums.size());
        assertEquals("所有图片", albums.get(0).getName());
        // Index 1 is Download, which the pick below depends on.
        assertEquals("Download", albums.get(1).getName());
        pickAlbum(sys, 1);
        assertEquals("Download", ((Button) sys.findViewById(R.id.btn_popupwindow)).getText().toString());
        waitFor(() -> count(grid) == 1);
        openAlbums(sys);
        pickAlbum(sys, 0);
        waitFor(() -> count(grid) == 3);

        // Newest first: c (DATE_ADDED 3) is at position 0 and a (DATE_ADDED 1) at position 2, so
        // picking 0 then 2 selects c then a.
        item(grid, 0).performClick();
        item(grid, 2).performClick();
        assertEquals("导入(2)", ((Button) sys.findViewById(R.id.sys_import_photo)).getText().toString());
        sys.findViewById(R.id.sys_import_photo).performClick();
        // Import closes the picker and starts the folder screen with the picks.
        assertTrue(sys.isFinishing());
        Intent next = shadowOf(sys).getNextStartedActivity();
        assertEquals(DatePhotosActivity.class.getName(), next.getComponent().getClassName());

        DatePhotosActivity folder = Robolectric.buildActivity(DatePhotosActivity.class, next).setup().get();
        // A set thumbnail marks that the new folder's processing has written its results.
        waitFor(() -> DocGroupHelper.loadAllGroups().size() == 1
                && DocGroupHelper.loadAllGroups().get(0).getThumbnailPath() != null);
        DocGroup group = DocGroupHelper.loadAllGroups().get(0);
        assertEquals("新建文件夹", group.getGroupName());
        List<Doc> docs = DocHelper.queryByGroupId(group.getGroupId());
        assertEquals(2, docs.size());
        File[] sources = {c, a};
        for (Doc doc : docs) {
            // Pages are numbered in selection order: page 1 is c, page 2 is a.
            File src = sources[doc.getPages() - 1];
            assertTrue(doc.getOriginalPath().startsWith(MainActivity.thocrCameraPath));
            // The original is copied byte for byte into thocrCameraPath.
            assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(doc.getOriginalPath()).toPath()));
            // The page is cut out (smaller than the photo, light to its edges) and made grey.
            Bitmap cut = BitmapFactory.decodeFile(doc.getCroppedPath());
            // For a 400×600 photo the drawn page spans about 280–304 wide and 480–504 tall, so
            // these bounds accept a crop to the page and reject the full photo.
            assertTrue(cut.getWidth() < 380 && cut.getWidth() > 250 && cut.getHeight() > 400 && cut.getHeight() < 560);
            for (int p : new int[]{cut.getPixel(5, 5), cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2),
                    cut.getPixel(cut.getWidth() - 5, cut.getHeight() - 5)}) {
                // Checked near two corners and the centre: blue above 150 means light to the
                // edges, and red within 12 of blue means the tint was removed.
                assertTrue(Integer.toHexString(p), (p & 255) > 150 && Math.abs((p >> 16 & 255) - (p & 255)) < 12);
            }
        }
        // The thumbnail is page 1's cropped file, whichever order queryByGroupId returns the rows
        // in.
        assertEquals(docs.get(0).getPages() == 1 ? docs.get(0).getCroppedPath() : docs.get(1).getCroppedPath(), group.getThumbnailPath());
        RecyclerView pages = folder.findViewById(R.id.recycle);
        waitFor(() -> count(pages) == 2);
    }

    @Test
    public void addPagesToFolderByImport() throws Exception {
        // The folder already holds two pages, numbered 1 and 2.
        DocGroup group = folder("Folder", 2);
        File a = page(sd("DCIM/Camera/a.jpg"), 400, 600, 20);
        addImage(a, "Camera");
        DatePhotosActivity folder = Robolectric.buildActivity(DatePhotosActivity.class, opened(group)).setup().get();
        RecyclerView pages = folder.findViewById(R.id.recycle);
        waitFor(() -> count(pages) == 2);
        folder.findViewById(R.id.button_import_id).performClick();
        Intent toImport = shadowOf(folder).getNextStartedActivity();
        assertEquals(SystemPhotosActivity.class.getName(), toImport.getComponent().getClassName());
        // The page count goes to the picker so imported pages continue the numbering.
        assertEquals(2, toImport.getIntExtra("maxDocSequence", 0));

        SystemPhotosActivity sys = Robolectric.buildActivity(SystemPhotosActivity.class, toImport).setup().get();
        RecyclerView grid = sys.findViewById(R.id.sysphoto_xrecycleview);
        waitFor(() -> count(grid) == 1);
        item(grid, 0).performClick();
        sys.findViewById(R.id.sys_import_photo).performClick();
        assertTrue(sys.isFinishing());
        // The picker reports through setResult. receiveResult hands that intent to the folder
        // screen's onActivityResult, because the two separately built activities are not linked.
        assertEquals(Activity.RESULT_OK, shadowOf(sys).getResultCode());
        shadowOf(folder).receiveResult(toImport, Activity.RESULT_OK, shadowOf(sys).getResultIntent());

        // Waits for both the new row and the grid to show three pages.
        waitFor(() -> DocHelper.queryByGroupId(group.getGroupId()).size() == 3 && count(pages) == 3);
        Doc added = null;
        for (Doc d : DocHelper.queryByGroupId(group.getGroupId())) {
            // The imported page is numbered 3, after the existing two.
            if (d.getPages() == 3) added = d;
        }
        assertNotNull(added);
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(added.getOriginalPath()).toPath()));
        assertNotNull(BitmapFactory.decodeFile(added.getCroppedPath()));
        // Adding a page leaves the folder's thumbnail on page 1's cut file.
        assertEquals(MainActivity.thocrCameraPath + "p1_Cut.jpg", DocGroupHelper.loadGroup(group.getGroupId()).getThumbnailPath());
    }

    @Test
    public void listingAndFiftyImageCap() throws Exception {
        File one = page(sd("DCIM/Camera/x.jpg"), 200, 300, 20);
        // With noise 20, a 200×300 page compresses to between 10 KB and 100 KB, inside the bounds
        // that the listing and album checks below depend on.
        assertTrue(one.length() > 10240 && one.length() < 102400);
        // 101 byte copies, x0..x100, with DATE_ADDED 1..101; x.jpg itself is never added.
        for (int i = 0; i < 101; i++) {
            File f = sd("DCIM/Camera/x" + i + ".jpg");
            Files.copy(one.toPath(), f.toPath());
            addImage(f, "Camera");
        }
        // Images of 10 KB or less are not listed.
        addImage(page(sd("DCIM/Camera/tiny.jpg"), 40, 60, 0), "Camera");
        SystemPhotosActivity sys = Robolectric.buildActivity(SystemPhotosActivity.class,
                new Intent().putExtra("switchInto", 1)).setup().get();
        RecyclerView grid = sys.findViewById(R.id.sysphoto_xrecycleview);
        // 101 listed: the copies, without tiny.jpg.
        waitFor(() -> count(grid) == 101);
        // No album holds an image of 100 KB or more: only the combined entry.
        assertEquals(1, openAlbums(sys).size());
        // Picks the combined entry so the grid shows all 101 again.
        pickAlbum(sys, 0);
        Button importButton = sys.findViewById(R.id.sys_import_photo);
        // Nothing selected: import does nothing.
        importButton.performClick();
        assertFalse(sys.isFinishing());
        assertEquals(null, shadowOf(sys).getNextStartedActivity());
        // Select all over 100 images takes the first 50 only.
        sys.findViewById(R.id.sys_select_all).performClick();
        assertEquals("每次最多导入50张", ShadowToast.getTextOfLatestToast());
        assertEquals("导入(50)", importButton.getText().toString());
        ShadowToast.reset();
        // The 51st is refused; after unchecking one it can be taken.
        item(grid, 60).performClick();
        assertEquals("每次最多导入50张", ShadowToast.getTextOfLatestToast());
        assertEquals("导入(50)", importButton.getText().toString());
        item(grid, 0).performClick();
        assertEquals("导入(49)", importButton.getText().toString());
        item(grid, 60).performClick();
        assertEquals("导入(50)", importButton.getText().toString());
        sys.findViewById(R.id.sys_import_photo).performClick();
        Intent next = shadowOf(sys).getNextStartedActivity();
        // The picks travel as a serialized List<Doc> under "docs".
        List<Doc> picked = (List<Doc>) next.getSerializableExtra("docs");
        assertEquals(50, picked.size());
        // Newest first, x100 (DATE_ADDED 101) was at position 0 and was unchecked, so x99 leads
        // the picks.
        assertEquals(sd("DCIM/Camera/x99.jpg").getPath(), picked.get(0).getOriginalPath());
    }

    @Test
    public void importFromMainProcessesEachPickedImageOnce() throws Exception {
        List<Doc> picked = new ArrayList<>();
        for (String n : new String[]{"a", "b"}) {
            // Only the original path is set; the page number and cropped path are left for the
            // import to fill.
            picked.add(new Doc(null, null, page(sd("DCIM/Camera/" + n + ".jpg"), 400, 600, 20).getPath(), null, 0, null, null, 0, 0));
        }
        Intent next = new Intent(app, DatePhotosActivity.class).putExtra("isMaininport", true)
                .putExtra("docs", (Serializable) picked).putExtra("isFromDirectMainActivity", true);
        // The database is slow: the folder's pages are read after the first picture is cut out.
        Database db = RecycleApplication.daoSession.getDatabase();
        // Holding a transaction on the app's greenDAO database keeps other threads' access to it
        // waiting until endTransaction.
        db.beginTransaction();
        try {
            // The main looper is not idled inside this block, so only background work moves on.
            Robolectric.buildActivity(DatePhotosActivity.class, next).setup();
            File dir = new File(MainActivity.thocrCameraPath);
            // Polls in real time for up to 20 s until a cropped file appears in thocrCameraPath.
            for (int i = 0; i < 400 && !Arrays.toString(dir.list()).contains("_Cut"); i++) Thread.sleep(50);
            // Gives further background work time to queue behind the held database.
            Thread.sleep(500);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        waitFor(() -> DocGroupHelper.loadAllGroups().size() == 1
                && DocGroupHelper.loadAllGroups().get(0).getThumbnailPath() != null);
        // Extra real and looper time so any second processing of a picture would already have
        // added its row before the count.
        Thread.sleep(1000);
        idle(100);
        assertEquals(2, DocHelper.queryByGroupId(DocGroupHelper.loadAllGroups().get(0).getGroupId()).size());
    }

    @Test
    public void earlyTapsWaitForTheListingAndAnotherAlbumStartsUnselected() throws Exception {
        addImage(page(sd("DCIM/Camera/a.jpg"), 400, 600, 20), "Camera");
        addImage(page(sd("DCIM/Camera/b.jpg"), 400, 600, 20), "Camera");
        addImage(page(sd("Download/c.jpg"), 400, 600, 20), "Download");
        // The media store is slow: the album and import buttons are tapped before it answers.
        SQLiteDatabase db = ((MediaStoreProvider) ShadowContentResolver.getProvider(Media.EXTERNAL_CONTENT_URI)).db;
        SystemPhotosActivity sys;
        // While this transaction is open, the picker's listing query cannot read the images table.
        db.beginTransaction();
        try {
            sys = Robolectric.buildActivity(SystemPhotosActivity.class, new Intent().putExtra("switchInto", 1)).setup().get();
            sys.findViewById(R.id.btn_popupwindow).performClick();
            sys.findViewById(R.id.sys_import_photo).performClick();
            // Import tapped before the listing has nothing selected, so the picker stays open.
            assertFalse(sys.isFinishing());
        } finally {
            // Releases the table so the held listing can finish.
            db.endTransaction();
        }
        RecyclerView grid = sys.findViewById(R.id.sysphoto_xrecycleview);
        waitFor(() -> count(grid) == 3);
        Button importButton = sys.findViewById(R.id.sys_import_photo), selectAll = sys.findViewById(R.id.sys_select_all);
        selectAll.performClick();
        // Select-all takes all three listed images.
        assertEquals("导入(3)", importButton.getText().toString());
        openAlbums(sys);
        // Index 1 is the Download album, holding only c.
        pickAlbum(sys, 1);
        waitFor(() -> count(grid) == 1);
        // Switching album clears the selection and puts the select-all button back to its initial
        // label, so the next select-all takes only the new album's one image.
        assertEquals("导入(0)", importButton.getText().toString());
        assertEquals("全选", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("导入(1)", importButton.getText().toString());
    }

    @Test
    public void selectAndDeselectAllOverMoreThan100LeaveNoExtraPicks() throws Exception {
        File one = page(sd("DCIM/Camera/x.jpg"), 200, 300, 20);
        for (int i = 0; i < 101; i++) {
            File f = sd("DCIM/Camera/x" + i + ".jpg");
            Files.copy(one.toPath(), f.toPath());
            addImage(f, "Camera");
        }
        SystemPhotosActivity sys = Robolectric.buildActivity(SystemPhotosActivity.class,
                new Intent().putExtra("switchInto", 1)).setup().get();
        RecyclerView grid = sys.findViewById(R.id.sysphoto_xrecycleview);
        waitFor(() -> count(grid) == 101);
        View selectAll = sys.findViewById(R.id.sys_select_all), importButton = sys.findViewById(R.id.sys_import_photo);
        // One picked by hand past the first 50, then select all and deselect all: none is left.
        item(grid, 60).performClick();
        selectAll.performClick();
        // The second press deselects all, including the hand-picked item.
        selectAll.performClick();
        importButton.performClick();
        // With nothing left selected, import keeps the picker open.
        assertFalse(sys.isFinishing());
        // One picked by hand, then select all: the first 50 and no more.
        item(grid, 70).performClick();
        selectAll.performClick();
        importButton.performClick();
        // Position 70 plus select-all still yields exactly the 50-image cap.
        assertEquals(50, ((List<Doc>) shadowOf(sys).getNextStartedActivity().getSerializableExtra("docs")).size());
    }

    @Test
    public void closedImportScreensLeaveNoThreads() throws Exception {
        // Baseline thread count before any picker is opened.
        int before = Thread.activeCount();
        for (int i = 0; i < 3; i++) {
            ActivityController<SystemPhotosActivity> c = Robolectric.buildActivity(SystemPhotosActivity.class,
                    new Intent().putExtra("switchInto", 1)).setup();
            RecyclerView grid = c.get().findViewById(R.id.sysphoto_xrecycleview);
            // With an empty store this passes once an adapter with 0 items is set, because count()
            // is -1 before that.
            waitFor(() -> count(grid) == 0);
            // Runs the full teardown so the screen can stop anything it started.
            c.pause().stop().destroy();
        }
        // Every thread the three screens started has to end within waitFor's 20 s.
        waitFor(() -> Thread.activeCount() <= before);
    }

    @Test
    public void mediaQueriesCloseTheirCursors() throws Exception {
        addImage(page(sd("DCIM/Camera/a.jpg"), 400, 600, 20), "Camera");
        MediaRepository repo = new MediaRepository(app);
        // Cleared after addImage so only the four repository queries below are counted.
        MediaStoreProvider.cursors.clear();
        assertEquals(1, repo.queryAllImages().size());
        assertEquals(1, repo.queryImagesInFolder("Camera").size());
        assertTrue(repo.queryImagesInFolder("Download").isEmpty());
        assertTrue(repo.queryAlbums().size() > 0);
        // One cursor per repository call: four calls, four cursors.
        assertEquals(4, MediaStoreProvider.cursors.size());
        for (Cursor c : MediaStoreProvider.cursors) assertTrue(c.isClosed());
    }

    @Test
    public void jpegRewriteKeepsSourceWhenItFailsOrIsTheTarget() throws Exception {
        FileUtils utils = new FileUtils();
        String dir = MainActivity.thocrCameraPath;
        // A missing file reads as an empty array rather than an exception.
        assertEquals(0, utils.readFileBytes(dir + "none.png").length);
        // A PNG saved under a .jpg name.
        File png = new File(dir + "png.jpg");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40×60 page decoded and written as PNG, so the file's contents do not match its
            // .jpg name.
            BitmapFactory.decodeFile(page(new File(dir + "a.jpg"), 40, 60, 0).getPath()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Its JPEG cannot be written (no such folder): the source stays.
        utils.saveBitmapAsJpeg(app, png.getPath(), dir + "gone/png.jpg");
        assertTrue(png.exists());
        // Rewritten in place, it is kept.
        utils.saveBitmapAsJpeg(app, png.getPath(), png.getPath());
        assertTrue(png.exists());
        // After the in-place rewrite the file still decodes at the source's 40-pixel width.
        assertEquals(40, BitmapFactory.decodeFile(png.getPath()).getWidth());
    }
}

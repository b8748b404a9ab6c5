/*
 * Robolectric tests of MainActivity's folder grid. folder() writes folders straight into the
 * greenDAO tables, each page backed by real JPEG files. Most tests start the screen with
 * permissions granted and the welcome view skipped, then drive select mode, delete, save to
 * DCIM/Camera, share and email as PDF, and the back key through clicks. The helpers wrap the
 * paused main looper: click and item idle it so posted UI work lands, and waitFor polls a
 * condition while idling for up to 10 s. holdExecutor parks the ExecutorHolder worker so a test
 * can act while background loading is stuck.
 */
package com.kernal.smartvision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.kernal.smartvision.app.utils.PermissionsActivity;
import com.kernal.smartvision.thocr.ImageProcessingActivity;
import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.adapter.GroupAdapter;
import com.kernal.smartvision.thocr.greendao.helper.DocGroupHelper;
import com.kernal.smartvision.thocr.greendao.helper.DocHelper;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.thocr.util.ExecutorHolder;
import com.kernal.smartvision.zxh.view.ProgressDialog2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The main screen (thocr.MainActivity) and its folder grid. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    /**
     * Kept so tests can pause and resume the screen; main is its activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache; each test has a new files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Storage-dependent actions need a mounted state; shareWithoutStorageOpensNoDialog
        // unmounts it after start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    // ---- the screen's work ----

    @Test
    public void startShowsWelcomeCopiesAssetsAndLoadsFolders() throws Exception {
        folder("Alpha", 1);
        // A folder with no pages, so it gets no thumbnail.
        folder("Beta", 0);
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_ALL);
        // The package's launch intent carries no closeWelcom extra, so the welcome view shows
        // first.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View welcome = main.findViewById(R.id.welcomView);
        assertEquals(View.VISIBLE, welcome.getVisibility());

        // Once the welcome view is gone, the three assets must be on external storage under
        // AndroidWT/Thocr, byte for byte.
        waitFor(() -> welcome.getVisibility() != View.VISIBLE);
        File thocr = new File(Environment.getExternalStorageDirectory(), "AndroidWT/Thocr");
        for (String name : new String[]{"ThocrVersion.txt", "dictionary.txt", "pntWTPENPDA.lib"}) {
            assertArrayEquals(name, asset("thocr/" + name), Files.readAllBytes(new File(thocr, name).toPath()));
        }
        // Waits for two laid-out grid items, listed in insertion order.
        waitFor(() -> grid().getChildCount() == 2);
        assertEquals(2, grid().getAdapter().getItemCount());
        assertEquals("Alpha", name(0));
        assertEquals("Beta", name(1));
    }

    @Test
    public void permissionResultGrantedOrDeniedBuildsMainScreen() throws Exception {
        folder("Alpha", 0);
        // Two rounds, granted then denied; permissions are not granted, so each new screen asks
        // PermissionsActivity for a result.
        for (boolean grant : new boolean[]{true, false}) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
            // No adapter until the permission answer comes.
            assertNull(grid().getAdapter());

            Activity perm = Robolectric.buildActivity(PermissionsActivity.class, asked.intent).setup().get();
            assertArrayEquals(MainActivity.PERMISSIONS_ALL, shadowOf(perm).getLastRequestedPermission().requestedPermissions);
            int[] results = new int[MainActivity.PERMISSIONS_ALL.length];
            // The other entries stay 0, which equals PERMISSION_GRANTED, so only index 1 decides:
            // GRANTED (0) gives RESULT_OK, DENIED (-1) gives RESULT_CANCELED.
            results[1] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            perm.onRequestPermissionsResult(0, MainActivity.PERMISSIONS_ALL, results);
            assertTrue(perm.isFinishing());
            assertEquals(grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(perm).getResultCode());

            // In both rounds the main screen goes on to show its one folder.
            waitFor(() -> grid().getAdapter() != null && grid().getChildCount() == 1);
            assertEquals("Alpha", name(0));
        }
    }

    @Test
    public void selectModeSelectAllCancelAndLongPress() throws Exception {
        folder("A", 0);
        folder("B", 0);
        startMain(2);
        // Enters select mode with nothing checked.
        click(R.id.selectAll);
        assertTrue(adapter().selectMode);
        assertFalse(checked(0) || checked(1));
        item(0).performClick();
        assertTrue(checked(0));
        // Checks every folder.
        click(R.id.selectAllText);
        assertTrue(checked(0) && checked(1));
        // Leaves select mode and hides the checkboxes.
        click(R.id.cancelText);
        assertFalse(adapter().selectMode);
        assertEquals(View.GONE, item(0).findViewById(R.id.cb_group_check).getVisibility());

        // A long press enters select mode with only the pressed folder checked.
        item(1).performLongClick();
        idle();
        assertTrue(adapter().selectMode);
        assertFalse(checked(0));
        assertTrue(checked(1));
    }

    @Test
    public void deleteSelectedFoldersAfterConfirm() throws Exception {
        List<Doc> a = folder("A", 2);
        List<Doc> b = folder("B", 1);
        List<Doc> keep = folder("Keep", 1);
        startMain(3);
        // A long press on A and a click on B select both; Keep stays unselected.
        item(0).performLongClick();
        idle();
        item(1).performClick();
        idle();

        click(R.id.deleteBtn);
        // Cancelling the confirm dialog deletes nothing.
        dialogView(R.id.cancel).performClick();
        idle();
        assertEquals(3, DocGroupHelper.loadAllGroups().size());

        click(R.id.deleteBtn);
        // Confirming starts the delete behind a ProgressDialog2.
        dialogView(R.id.ok).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog2);
        waitFor(() -> grid().getAdapter().getItemCount() == 1 && !progress.isShowing());
        assertEquals("Keep", name(0));
        assertFalse(adapter().selectMode);
        // The rows and both files of each page are removed for A and B.
        for (List<Doc> gone : List.of(a, b)) {
            assertNull(DocGroupHelper.loadGroup(gone.get(0).getGroupId()));
            assertTrue(DocHelper.queryByGroupId(gone.get(0).getGroupId()).isEmpty());
            for (Doc d : gone) {
                assertFalse(new File(d.getCroppedPath()).exists());
                assertFalse(new File(d.getOriginalPath()).exists());
            }
        }
        // The unselected folder keeps its row and its cropped file.
        assertEquals(1, DocHelper.queryByGroupId(keep.get(0).getGroupId()).size());
        assertTrue(new File(keep.get(0).getCroppedPath()).exists());
    }

    @Test
    public void deleteEmptySelectedFolderRemovesItsRow() throws Exception {
        folder("Empty", 0);
        folder("Full", 1);
        startMain(2);
        // click() idles the looper first, so the long press's posted work is done before delete.
        item(0).performLongClick();
        click(R.id.deleteBtn);
        dialogView(R.id.ok).performClick();
        idle();
        assertEquals(1, grid().getAdapter().getItemCount());
        assertEquals("Full", name(0));
        assertEquals(1, DocGroupHelper.loadAllGroups().size());
    }

    @Test
    public void saveSelectedFoldersToDcimCameraWithProgress() throws Exception {
        List<Doc> docs = folder("A", 2);
        docs.addAll(folder("B", 1));
        folder("Other", 1);
        startMain(3);
        item(0).performLongClick();
        item(1).performClick();
        // Clicked without idling, so the progress dialog is checked while the save is running.
        main.findViewById(R.id.downLoadBtn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog2 && progress.isShowing());
        // Progress max is the total page count of the selected folders: A's 2 plus B's 1.
        assertEquals(3, ((ProgressDialog2) progress).getProgressBar().getMax());

        waitFor(() -> !progress.isShowing());
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // One file per page, named after the Doc (A1, A2, B1), each a copy of its cropped file.
        assertEquals(3, dcim.list().length);
        for (Doc d : docs) {
            assertArrayEquals(Files.readAllBytes(new File(d.getCroppedPath()).toPath()),
                    Files.readAllBytes(new File(dcim, d.getName() + ".jpg").toPath()));
        }
        assertFalse(adapter().selectMode);
    }

    @Test
    public void shareSelectedFoldersAsPdfToBothTargets() throws Exception {
        folder("A", 2);
        folder("B", 1);
        startMain(2);
        // Enters select mode, then checks both folders.
        click(R.id.selectAll);
        click(R.id.selectAllText);
        // Package names the two share buttons address, in the same order as the buttons.
        String[] targets = {"com.tencent.mobileqq", "com.tencent.mm"};
        int[] buttons = {R.id.layout_share_qq, R.id.layout_share_wechat};
        for (int i = 0; i < 2; i++) {
            click(R.id.shareBtn);
            dialogView(buttons[i]).performClick();
            idle();
            Intent send = sentThroughChooser();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(targets[i], send.getComponent().getPackageName());
            // Both folders give 3 pages: A's 2 plus B's 1.
            assertPdf(send.getParcelableExtra(Intent.EXTRA_STREAM), 3);
        }
        // back from the share target: selection ends
        controller.pause().resume();
        assertFalse(adapter().selectMode);
    }

    @Test
    public void emailSelectedFoldersAsPdf() throws Exception {
        folder("A", 1);
        folder("B", 2);
        folder("C", 1);
        startMain(3);
        item(1).performLongClick();
        // Selects B (2 pages) and C (1 page), so the PDF should have 3 pages.
        item(2).performClick();
        click(R.id.emailBtn);
        Intent send = sentThroughChooser();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // No component: the chooser leaves the choice of app to the user.
        assertNull(send.getComponent());
        assertPdf(send.getParcelableExtra(Intent.EXTRA_STREAM), 3);
    }

    @Test
    public void backLeavesSelectionThenWarnsBeforeExit() throws Exception {
        folder("A", 0);
        startMain(1);
        item(0).performLongClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // In select mode the first back is consumed (true) and only clears the selection.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(adapter().selectMode);
        assertFalse(checked(0));
        assertNull(ShadowToast.getLatestToast());

        // The second press within 2 s calls System.exit(0), which a test cannot let run; the
        // warning is checked, and that it is armed again after 2 s (so a late press only warns).
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        // isExit is private, so it is read by reflection.
        Field isExit = MainActivity.class.getDeclaredField("isExit");
        isExit.setAccessible(true);
        assertTrue(isExit.getBoolean(main));
        // Waited on in real time, not by idling the looper, for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (isExit.getBoolean(main) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse("exit not disarmed after 2 s", isExit.getBoolean(main));
        ShadowToast.reset();
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backBeforeFirstLoadWarnsAndReloadKeepsShownList() throws Exception {
        folder("A", 1);
        folder("B", 0);
        // Holds the worker so the first folder load cannot run yet.
        CountDownLatch gate = holdExecutor();
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_ALL);
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("closeWelcom", true)).setup();
        main = controller.get();
        // back while the folders are still loading only warns
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        // Releases the worker so the held load runs.
        gate.countDown();
        waitFor(() -> grid().getAdapter() != null && grid().getChildCount() == 2);

        // a reload on the worker leaves the shown grid's list whole until the new one is handed over
        gate = holdExecutor();
        ImageProcessingActivity.docAlbumOpened = true;
        controller.pause().resume();
        CountDownLatch reloaded = new CountDownLatch(1);
        // The worker runs tasks in order, so when this marker runs, the reload queued before it
        // has finished.
        ExecutorHolder.getExecutor().execute(reloaded::countDown);
        gate.countDown();
        assertTrue(reloaded.await(10, TimeUnit.SECONDS));
        // Read before the main looper is idled, so this is the list the shown adapter still holds.
        assertEquals(2, grid().getAdapter().getItemCount());
        waitFor(() -> grid().getChildCount() == 2);
    }

    @Test
    public void downloadOfEmptyFoldersClosesItsProgress() throws Exception {
        folder("Empty", 0);
        startMain(1);
        item(0).performLongClick();
        // The one selected folder has no pages, so there is nothing to save: a toast, and the
        // progress dialog is closed.
        click(R.id.downLoadBtn);
        assertEquals("请选择数据", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- rules ----

    @Test
    public void nothingSelectedGivesPleaseSelectToast() throws Exception {
        folder("A", 1);
        startMain(1);
        click(R.id.selectAll);
        item(0).performClick();
        // click() is not used here, so both taps land without idling between them.
        item(0).performClick(); // selected, then unselected again: count back to 0
        assertFalse(checked(0));
        // Each of the four actions shows the please-select toast on its own.
        for (int id : new int[]{R.id.deleteBtn, R.id.shareBtn, R.id.emailBtn, R.id.downLoadBtn}) {
            ShadowToast.reset();
            click(id);
            assertEquals(main.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());
        }
        // And none of them opened the confirm dialog, another screen or a progress dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("NiceDialog"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareWithoutStorageOpensNoDialog() throws Exception {
        folder("A", 1);
        startMain(1);
        item(0).performLongClick();
        // Unmounted after the screen has loaded, so only the share action sees it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(R.id.shareBtn);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("NiceDialog"));
    }

    // ---- helpers ----

    /** Queues a task that holds the app's one worker thread until the latch is counted down (at most 10 s). */
    private static CountDownLatch holdExecutor() {
        CountDownLatch gate = new CountDownLatch(1);
        ExecutorHolder.getExecutor().execute(() -> {
            try {
                // Capped at 10 s, so a gate never counted down still frees the worker; an
                // interrupt also frees it.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // released
            }
        });
        return gate;
    }

    /** A folder with the given number of pages, each a real cropped image and source image. */
    private List<Doc> folder(String name, int pages) throws Exception {
        // Pages go under the test's own files dir, which is new for each test.
        File dir = new File(app.getFilesDir(), "ThocrCamera");
        dir.mkdirs();
        DocGroup group = new DocGroup(null, name, "2024-01-01", null);
        DocGroupHelper.insertGroup(group);
        List<Doc> docs = new ArrayList<>();
        for (int p = 1; p <= pages; p++) {
            // Base path such as …/ThocrCamera/A1; the source is base.jpg and the crop baseCut.jpg.
            String base = new File(dir, name + p).getPath();
            jpeg(base + ".jpg", 60, 80);
            // Crop width 40+p, so pages of one folder differ in content.
            jpeg(base + "Cut.jpg", 40 + p, 60);
            Doc doc = new Doc(null, name + p, base + ".jpg", "2024-01-01", p, null, base + "Cut.jpg", group.getGroupId(), 0);
            DocHelper.insertDoc(doc);
            docs.add(doc);
        }
        // Only folders with pages get a thumbnail: page 1's cropped file.
        if (pages > 0) {
            group.setThumbnailPath(docs.get(0).getCroppedPath());
            DocGroupHelper.updateGroup(group);
        }
        return docs;
    }

    /** A light page on a dark background. */
    private static void jpeg(String path, int w, int h) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The light rectangle spans the middle three fifths; for 60×80 that is x 12–48 and y
        // 16–64.
        canvas.drawRect(w / 5f, h / 5f, w * 4 / 5f, h * 4 / 5f, paint);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void startMain(int folders) throws Exception {
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_ALL);
        // closeWelcom is set here, unlike the launch intent in the first test.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("closeWelcom", true)).setup();
        main = controller.get();
        // Waits for an adapter and that many laid-out folder items.
        waitFor(() -> grid().getAdapter() != null && grid().getChildCount() == folders);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is checked only after a false result, so a condition already true passes at
        // once.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView grid() {
        return (RecyclerView) main.findViewById(R.id.recycle);
    }

    private GroupAdapter adapter() {
        return (GroupAdapter) grid().getAdapter();
    }

    private View item(int position) {
        idle();
        // Idling first lets a pending layout bind the holder at that position.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) item(position).findViewById(R.id.tv_group_name)).getText().toString();
    }

    private boolean checked(int position) {
        CheckBox check = (CheckBox) item(position).findViewById(R.id.cb_group_check);
        // A hidden checkbox counts as unchecked whatever its state.
        return check.getVisibility() == View.VISIBLE && check.isChecked();
    }

    private void click(int id) {
        idle();
        main.findViewById(id).performClick();
        idle();
    }

    private View dialogView(int id) {
        idle();
        // The confirm and share dialogs are found by the fragment tag "NiceDialog".
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NiceDialog");
        assertNotNull(dialog);
        return dialog.getDialog().findViewById(id);
    }

    private Intent sentThroughChooser() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent is the one the chooser wraps under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The shared uri reads back as a PDF with one page per selected page. */
    private void assertPdf(Uri uri, int pages) throws Exception {
        // The PDF always goes to this one file name.
        File file = new File(app.getFilesDir(), "ThocrCamera/SmartVision_Thocr.pdf");
        assertTrue(file.exists());
        // The shared uri must be the FileProvider uri for that file under the app's authority.
        assertEquals(FileProvider.getUriForFile(app, "com.kernal.smartvision.thocr.fileprovider", file), uri);
        // ISO-8859-1 maps each byte to one char, so binary PDF content can be searched as text.
        String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF"));
        // Counts page objects: "/Type /Page" not followed by "s", so "/Pages" is skipped. With
        // limit -1, split keeps trailing empty parts, so matches = parts − 1; for example two
        // matches give three parts.
        assertEquals(pages, text.split("/Type\\s*/Page\\b(?!s)", -1).length - 1);
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            // Compared byte for byte with the copies on external storage.
            return in.readAllBytes();
        }
    }
}

/*
 * Drives the folder screen under Robolectric on a tall window. Each test builds a folder of
 * generated pages with the ImportTest helpers, opens the screen, and then clicks, long-presses,
 * drags or taps grid items. It checks what the grid shows, what the database holds and which files
 * are written. The small helpers combine into those steps: open builds the activity and waits for
 * the grid, shown and stored read the display and storage orders, dialog finds the open
 * NiceDialog, drag replays a finger gesture, and shared checks the chooser intent that carries the
 * generated PDF. PhotoExporter is also called directly, for its progress messages and its PDF page
 * layout.
 */
package com.kernal.smartvision;

import static com.kernal.smartvision.ImportTest.count;
import static com.kernal.smartvision.ImportTest.idle;
import static com.kernal.smartvision.ImportTest.item;
import static com.kernal.smartvision.ImportTest.opened;
import static com.kernal.smartvision.ImportTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.kernal.smartvision.photopick.storage.PhotoExporter;
import com.kernal.smartvision.photopick.storage.Prefs;
import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.aplication.RecycleApplication;
import com.kernal.smartvision.thocr.greendao.helper.DocGroupHelper;
import com.kernal.smartvision.thocr.greendao.helper.DocHelper;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.zxh.activity.DatePhotosActivity;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The folder screen, and the folder's save, share and e-mail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FolderTest {

    Application app;
    /**
     * Set by the first open unless a test assigns it first. Later open calls reuse it, so
     * reopening shows the same folder.
     */
    DocGroup group;
    ActivityController<DatePhotosActivity> controller;
    DatePhotosActivity folder;
    RecyclerView grid;

    @Before
    public void setUp() {
        // The returned application is used for preferences and for the connectivity service.
        app = ImportTest.prepare();
    }

    void open(int pages) throws Exception {
        if (group == null) group = ImportTest.folder("Folder", pages);
        // setup takes the activity through create, start and resume, with the folder passed in the
        // intent.
        controller = Robolectric.buildActivity(DatePhotosActivity.class, opened(group)).setup();
        folder = controller.get();
        grid = folder.findViewById(R.id.recycle);
        // The grid does not hold its items at once, so every test waits until the count matches
        // the folder's pages.
        waitFor(() -> count(grid) == pages);
    }

    /** The page numbers the grid shows, in grid order. */
    String shown() {
        // Lets pending layout run first, so the labels read match the current order.
        idle(100);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count(grid); i++) {
            s.append(((TextView) item(grid, i).findViewById(R.id.tv_project_page_number)).getText());
        }
        return s.toString();
    }

    /** The stored pages' names ordered by stored page number, which must run 1..n. */
    String stored() {
        // Clears the shared session's cached pages. Otherwise the query could return in-memory
        // copies rather than what was stored.
        RecycleApplication.daoSession.getDocDao().detachAll();
        List<Doc> docs = DocHelper.queryByGroupId(group.getGroupId());
        Collections.sort(docs, (a, b) -> a.getPages() - b.getPages());
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < docs.size(); i++) {
            // Enforces contiguous numbering. For example, after deleting two of three pages, the
            // page left must be numbered 1.
            assertEquals(i + 1, docs.get(i).getPages());
            s.append(docs.get(i).getName());
        }
        return s.toString();
    }

    DocGroup storedGroup() {
        // The same cache clearing for folders, so name and thumbnail come from the table.
        RecycleApplication.daoSession.getDocGroupDao().detachAll();
        return DocGroupHelper.loadGroup(group.getGroupId());
    }

    /** The shown NiceDialog's view. */
    View dialog() {
        idle(0);
        // Runs queued work so the dialog fragment has been added before it is looked up by tag.
        return ((DialogFragment) folder.getSupportFragmentManager().findFragmentByTag("NiceDialog")).getView();
    }

    void click(int id) {
        folder.findViewById(id).performClick();
        idle(0);
    }

    boolean selecting() {
        // Select mode is recognised by its title bar being visible.
        return folder.findViewById(R.id.select_include_title).getVisibility() == View.VISIBLE;
    }

    /** Long-presses a page, moves it onto another place and lets it go, as a finger does. */
    void drag(int from, int to) {
        View a = item(grid, from), b = item(grid, to);
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        // A little past the target's centre, as ItemTouchHelper swaps once the page passes it.
        float tx = b.getLeft() + b.getWidth() * 0.6f, ty = b.getTop() + b.getHeight() * 0.7f;
        // Every event in the gesture shares this down time, as a single real touch would.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still longer than the platform long-press timeout starts the drag, and it also
        // starts select mode with that page checked.
        idle(700);
        // Ten steps, each a tenth of the way, so step 10 lands exactly on the target point. The
        // idles let the touch helper react between moves.
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0));
            idle(50);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        // Leaves time for the drop to settle and for the new order to be stored.
        idle(700);
    }

    void delete() {
        click(R.id.select_button_delete_id);
        // The delete only happens after the confirm dialog's ok button.
        dialog().findViewById(R.id.ok).performClick();
        idle(0);
    }

    @Test
    public void renameKeepsNewNameAndIgnoresEmpty() throws Exception {
        open(2);
        click(R.id.button_rename);
        ((EditText) dialog().findViewById(R.id.rename_edit)).setText("Bills");
        dialog().findViewById(R.id.button_rename_ok).performClick();
        // The new name shows in the title at once and is also stored.
        assertEquals("Bills", ((TextView) folder.findViewById(R.id.show_name_title)).getText().toString());
        assertEquals("Bills", storedGroup().getGroupName());
        // This time the dialog is opened by tapping the title and confirmed with an empty field,
        // which must leave the stored name unchanged.
        click(R.id.show_name_title);
        dialog().findViewById(R.id.button_rename_ok).performClick();
        assertEquals("Bills", storedGroup().getGroupName());
    }

    @Test
    public void sortOrderFollowsMenuAndIsKept() throws Exception {
        open(3);
        assertEquals("123", shown());
        click(R.id.linera_preview_select);
        // Descending order shows page 3 first, stores the choice as a false preference, and makes
        // page 3's crop the cover.
        dialog().findViewById(R.id.linear_sort_down).performClick();
        assertEquals("321", shown());
        assertFalse(Prefs.getBooleanPref(app, "sortByIncrease", true));
        assertEquals(MainActivity.thocrCameraPath + "p3_Cut.jpg", storedGroup().getThumbnailPath());
        // Reopening reads the kept preference, so the order is still descending.
        open(3);
        assertEquals("321", shown());
        click(R.id.linera_preview_select);
        dialog().findViewById(R.id.linear_sort_up).performClick();
        assertEquals("123", shown());
        assertTrue(Prefs.getBooleanPref(app, "sortByIncrease", false));
        assertEquals(MainActivity.thocrCameraPath + "p1_Cut.jpg", storedGroup().getThumbnailPath());
    }

    @Test
    public void dragReordersPagesAndBackMakesFirstPageTheCover() throws Exception {
        open(4);
        // Dragging p1 from slot 0 to slot 2 gives p2 p3 p1 p4. The labels still read 1234 because
        // they follow the position in the grid, while the stored numbers follow the new order.
        drag(0, 2);
        assertEquals("1234", shown());
        assertEquals("p2p3p1p4", stored());
        // The long press also started select mode; back leaves it, back again returns to main.
        assertTrue(selecting());
        folder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(selecting());
        assertFalse(folder.isFinishing());
        // The second back finishes the screen and returns the folder, whose cover is now p2, the
        // new page 1.
        folder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(folder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
        String cover = MainActivity.thocrCameraPath + "p2_Cut.jpg";
        assertEquals(cover, ((DocGroup) shadowOf(folder).getResultIntent().getSerializableExtra("DocGroup")).getThumbnailPath());
        assertEquals(cover, storedGroup().getThumbnailPath());
    }

    /** Taps a page outside select mode: the name of the page the page screen is sent to. */
    String tapped(int i) {
        item(grid, i).performClick();
        Intent next = shadowOf(folder).getNextStartedActivity();
        // The page screen receives the whole list and an index, so the name is read from the list
        // at that index.
        List<Doc> pages = (List<Doc>) next.getSerializableExtra("photoModels");
        return pages.get(next.getIntExtra("position", -1)).getName();
    }

    @Test
    public void tappedPageOpensAfterDragAndSort() throws Exception {
        open(3);
        // Before any change, slot 1 holds p2.
        assertEquals("p2", tapped(1));
        drag(0, 2);
        // Back leaves the select mode the drag started, so the taps below open pages instead of
        // toggling checks.
        folder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After the drag the order is p2 p3 p1, so slot 2 holds p1.
        assertEquals("p1", tapped(2));
        click(R.id.linera_preview_select);
        dialog().findViewById(R.id.linear_sort_down).performClick();
        // Descending order then shows p1 p3 p2, so slot 1 holds p3.
        assertEquals("p3", tapped(1));
    }

    @Test
    public void selectModeByLongPressSelectAllAndCancel() throws Exception {
        open(3);
        item(grid, 1).performLongClick();
        idle(100);
        assertTrue(selecting());
        // In select mode every item shows its checkbox, and the long-pressed item is already
        // checked.
        assertEquals(View.VISIBLE, item(grid, 0).findViewById(R.id.cb_project_check).getVisibility());
        assertTrue(((CheckBox) item(grid, 1).findViewById(R.id.cb_project_check)).isChecked());
        click(R.id.btn_photos_allselect);
        idle(100);
        for (int i = 0; i < 3; i++) assertTrue(((CheckBox) item(grid, i).findViewById(R.id.cb_project_check)).isChecked());
        // Once everything is selected, the select-all button shows a different label.
        assertEquals("取消全选", ((TextView) folder.findViewById(R.id.btn_photos_allselect)).getText().toString());
        click(R.id.btn_photos_cancelselect);
        idle(100);
        assertFalse(selecting());
        assertEquals(View.GONE, item(grid, 0).findViewById(R.id.cb_project_check).getVisibility());
    }

    @Test
    public void deleteSelectedAfterConfirmRenumbersPages() throws Exception {
        open(3);
        // The long press checks p2, and the tap on slot 0 adds p1.
        item(grid, 1).performLongClick();
        item(grid, 0).performClick();
        // Cancel keeps everything.
        click(R.id.select_button_delete_id);
        dialog().findViewById(R.id.cancel).performClick();
        assertEquals("p1p2p3", stored());
        // After the confirmed delete, p1 and p2 are gone along with their crop files, and p3 is
        // renumbered to 1.
        delete();
        waitFor(() -> !selecting());
        assertEquals("1", shown());
        assertEquals("p3", stored());
        assertFalse(new File(MainActivity.thocrCameraPath + "p1_Cut.jpg").exists());
        assertFalse(new File(MainActivity.thocrCameraPath + "p2_Cut.jpg").exists());
        // The deleted cover is replaced by the first page left.
        assertEquals(MainActivity.thocrCameraPath + "p3_Cut.jpg", storedGroup().getThumbnailPath());
        // Nothing selected: a toast, nothing deleted.
        item(grid, 0).performLongClick();
        item(grid, 0).performClick();
        click(R.id.select_button_delete_id);
        dialog().findViewById(R.id.ok).performClick();
        assertEquals("请选择数据", ShadowToast.getTextOfLatestToast());
        assertEquals("p3", stored());
    }

    @Test
    public void scrollWhileDeletingSelectedPages() throws Exception {
        open(12);
        item(grid, 0).performLongClick();
        click(R.id.btn_photos_allselect);
        click(R.id.select_button_delete_id);
        dialog().findViewById(R.id.ok).performClick();
        // The grid scrolls on while the pages are deleted.
        for (int i = 0; i < 400 && !DocHelper.queryByGroupId(group.getGroupId()).isEmpty(); i++) Thread.sleep(50);
        grid.scrollBy(0, 2000);
        waitFor(() -> !selecting());
        assertEquals(0, count(grid));
        assertEquals("", stored());
        // With no pages left, the folder's cover is cleared to null.
        assertEquals(null, storedGroup().getThumbnailPath());
    }

    @Test
    public void descendingOrderRenumberingAfterDragAndDelete() throws Exception {
        // Set before opening, so the screen starts in descending order.
        Prefs.putBooleanPref(app, "sortByIncrease", false);
        open(4);
        assertEquals("4321", shown());
        // Shown order starts p4 p3 p2 p1. Dragging p4 from slot 0 to slot 2 gives p3 p2 p4 p1 with
        // labels 4321. Read by stored number, from the bottom up, that is p1 p4 p2 p3.
        drag(0, 2);
        assertEquals("4321", shown());
        assertEquals("p1p4p2p3", stored());
        // p4 (checked by the drag's long press) and p2 are deleted: the rest count down to 1.
        item(grid, 1).performClick();
        delete();
        waitFor(() -> !selecting());
        assertEquals("21", shown());
        assertEquals("p1p3", stored());
        // The cover becomes p1, the page now numbered 1, even though descending order shows p3
        // first.
        assertEquals(MainActivity.thocrCameraPath + "p1_Cut.jpg", storedGroup().getThumbnailPath());
    }

    @Test
    public void saveAllAndSelectedToDcimCamera() throws Exception {
        open(3);
        File dcim = ImportTest.sd("DCIM/Camera");
        folder.findViewById(R.id.button_save_id).performClick();
        // Saving everything shows a progress dialog, which closes when the copies are done.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        for (int i = 1; i <= 3; i++) {
            // Each saved file is a byte-for-byte copy of the page's crop, named after the page.
            assertArrayEquals(Files.readAllBytes(new File(MainActivity.thocrCameraPath + "p" + i + "_Cut.jpg").toPath()),
                    Files.readAllBytes(new File(dcim, "p" + i + ".jpg").toPath()));
            // Removes the copies so the directory listing below shows only what the selected save
            // writes.
            new File(dcim, "p" + i + ".jpg").delete();
        }
        item(grid, 1).performLongClick();
        click(R.id.select_button_save_id);
        waitFor(() -> !selecting());
        // Only the long-pressed p2 is saved, and the save also ends select mode.
        assertEquals("[p2.jpg]", Arrays.toString(dcim.list()));
        // Nothing selected: a toast.
        item(grid, 0).performLongClick();
        // The tap unchecks the only checked page, so the save finds nothing selected.
        item(grid, 0).performClick();
        click(R.id.select_button_save_id);
        assertEquals("请选择数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveReportsOneProgressMessagePerPageEvenWhenACopyFails() throws Exception {
        group = ImportTest.folder("Folder", 3);
        List<Doc> docs = DocHelper.queryByGroupId(group.getGroupId());
        // Removing the middle page's crop makes exactly one copy fail.
        new File(docs.get(1).getCroppedPath()).delete();
        final List<String> got = new ArrayList<>();
        // Collects what, arg1 and arg2 of each message the exporter posts to the main looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what + ":" + msg.arg1 + ":" + msg.arg2);
            }
        };
        new PhotoExporter(app).exportToCameraDir(docs, handler, 1);
        // Runs the main looper so the posted messages reach the handler.
        idle(0);
        // There is one message per page, numbered 1 to 3, including the page whose copy failed.
        assertEquals("[5:1:1, 5:2:1, 5:3:1]", got.toString());
        File dcim = ImportTest.sd("DCIM/Camera");
        assertTrue(new File(dcim, "p1.jpg").exists() && new File(dcim, "p3.jpg").exists());
        // The failed page writes no file, and the pages on either side are still saved.
        assertFalse(new File(dcim, "p2.jpg").exists());
    }

    Intent shared() {
        Intent chooser = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a single send intent whose stream is the file provider URI of the
        // generated PDF.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.kernal.smartvision.thocr.fileprovider/thocr_camera/SmartVision_Thocr.pdf"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send;
    }

    int pdfPages() throws Exception {
        // Counts the pages of the PDF that the last share or e-mail wrote.
        return new PdfReader(MainActivity.thocrCameraPath + "SmartVision_Thocr.pdf").getNumberOfPages();
    }

    @Test
    public void shareAsPdfToQqAndWechat() throws Exception {
        open(3);
        click(R.id.button_share_id);
        dialog().findViewById(R.id.layout_share_qq).performClick();
        // The first share target is chosen by package name, and the PDF holds all three pages.
        assertEquals("com.tencent.mobileqq", shared().getComponent().getPackageName());
        assertEquals(3, pdfPages());
        item(grid, 1).performLongClick();
        click(R.id.select_button_share_id);
        dialog().findViewById(R.id.layout_share_wechat).performClick();
        // The second share target is chosen by class name, and the PDF holds only the selected
        // page.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", shared().getComponent().getClassName());
        assertEquals(1, pdfPages());
        // Back from the share target, select mode is left.
        controller.pause().resume();
        assertFalse(selecting());
        // No network: a toast and no dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.button_share_id);
        assertEquals("请检查网络是否连接", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(folder).getNextStartedActivity());
    }

    @Test
    public void emailAsPdf() throws Exception {
        open(3);
        click(R.id.button_email_id);
        Intent send = shared();
        // The read-permission flag lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(3, pdfPages());
        item(grid, 2).performLongClick();
        click(R.id.select_button_email_id);
        shared();
        assertEquals(1, pdfPages());
        // Tapping the only checked page unchecks it, so the e-mail finds nothing selected.
        item(grid, 2).performClick();
        click(R.id.select_button_email_id);
        assertEquals("请选择数据", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(folder).getNextStartedActivity());
    }

    @Test
    public void pdfFitsA3By4PortraitOnTheA4Page() throws Exception {
        Doc doc = new Doc();
        // Writes a 300 by 400 portrait image to use as the page's crop.
        doc.setCroppedPath(ImportTest.page(new File(MainActivity.thocrCameraPath + "q.jpg"), 300, 400, 0).getPath());
        new PhotoExporter(app).buildPdf(Arrays.asList(doc));
        // ISO-8859-1 maps each byte to one character, so the page's drawing operators can be
        // searched as text.
        String page = new String(new PdfReader(MainActivity.thocrCameraPath + "SmartVision_Thocr.pdf").getPageContent(1), "ISO-8859-1");
        // Full A4 width (595 points), 595 * 4 / 3 high, centred: nothing is cut off.
        assertTrue(page, page.contains("595 0 0 793.33 0 24 cm"));
    }

    @Test
    public void brokenOrEmptyPdfIsNotShared() throws Exception {
        open(3);
        // Without p2's crop the PDF cannot be built, so neither e-mail nor share may start an
        // activity.
        new File(MainActivity.thocrCameraPath + "p2_Cut.jpg").delete();
        click(R.id.button_email_id);
        assertEquals(null, shadowOf(folder).getNextStartedActivity());
        click(R.id.button_share_id);
        dialog().findViewById(R.id.layout_share_qq).performClick();
        assertEquals(null, shadowOf(folder).getNextStartedActivity());
        // A folder whose pages were all deleted.
        group = ImportTest.folder("Empty", 0);
        // open(0) waits for an empty grid, and e-mailing the empty folder must also start nothing.
        open(0);
        click(R.id.button_email_id);
        assertEquals(null, shadowOf(folder).getNextStartedActivity());
    }
}

/*
 * Robolectric tests for the page screen. Helpers draw 600x400 JPEG pages from a built-in dot font,
 * store them as a one-group folder through the DAO helpers, and launch RecogResultShowActivity
 * with those rows; the tests then drive its buttons and dialogs. Waiting relies on idle and
 * waitUntil from CropEditorTest, because page loads, OCR and enhancement finish off the main
 * thread. Results are checked against database rows, files on disk, started intents, toasts and
 * view state. Each test starts from reset, since folder and row read the first group and first row
 * they find.
 */
package com.kernal.smartvision;

import static com.kernal.smartvision.CropEditorTest.dir;
import static com.kernal.smartvision.CropEditorTest.grey;
import static com.kernal.smartvision.CropEditorTest.click;
import static com.kernal.smartvision.CropEditorTest.idle;
import static com.kernal.smartvision.CropEditorTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kernal.smartvision.hz.activity.RecogResultShowActivity;
import com.kernal.smartvision.hz.view.CustomViewPager;
import com.kernal.smartvision.photopick.storage.Prefs;
import com.kernal.smartvision.thocr.ImageProcessingActivity;
import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.ScanCameraActvity;
import com.kernal.smartvision.thocr.greendao.helper.DocGroupHelper;
import com.kernal.smartvision.thocr.greendao.helper.DocHelper;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.thocr.holder.DocumentHolder;
import com.kernal.smartvision.thocr.util.ExecutorHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Page screen (RecogResultShowActivity): pager, OCR, eraser, enhance and edit again. */
@RunWith(RobolectricTestRunner.class)
public class PageScreenTest {
    // A 5x7 pixel font for the letters used (Canvas draws nothing under legacy graphics).
    static final String[] FONT = {"H10001100011000111111100011000110001", "E11111100001000011110100001000011111",
            "L10000100001000010000100001000011111", "O01110100011000110001100011000101110",
            "W10001100011000110101101011010101010", "R11110100011000111110101001001010001",
            "D11110100011000110001100011000111110"};

    @Before
    public void reset() {
        // Runs the crop editor test's reset before each test; folder and row take the first group
        // and row they load, so they assume no earlier rows are left behind.
        new CropEditorTest().reset();
    }

    /** A 600x400 page, big black letters (8 px a dot, line l at y 50 + 80 l, letter c at x 40 + 48 c). */
    static File page(String name, int background, String... lines) throws Exception {
        // Each dot of a glyph becomes an s by s block, so a letter is 40x56 px with a 48 px pitch
        // and lines sit 80 px apart. At most 11 letters fit on a line and 4 lines on the page; a
        // fifth line would index past the pixel array.
        int w = 600, h = 400, s = 8;
        int[] px = new int[w * h];
        Arrays.fill(px, background);
        for (int l = 0; l < lines.length; l++) {
            for (int c = 0; c < lines[l].length(); c++) {
                // Letters not in FONT match no glyph and leave blank space, and an empty list of
                // lines yields a plain page.
                for (String g : FONT) {
                    // Position 0 of a glyph is its letter and positions 1..35 are its dots, row by
                    // row, five per row. The loop runs only for the glyph of the current letter;
                    // for i = 7 the dot is row 1, column 2.
                    for (int i = 0; g.charAt(0) == lines[l].charAt(c) && i < 35; i++) {
                        for (int d = 0; g.charAt(1 + i) == '1' && d < s * s; d++) {
                            px[(50 + l * 10 * s + i / 5 * s + d / s) * w + 40 + c * 6 * s + i % 5 * s + d % s] = 0xff000000;
                        }
                    }
                }
            }
        }
        File f = new File(dir, name);
        FileOutputStream os = new FileOutputStream(f);
        // JPEG at quality 95 is lossy, so the tests read pixels back with thresholds rather than
        // exact colours.
        Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, os);
        os.close();
        return f;
    }

    /** A folder of the given pages (cropped files); recognized = 1 marks a recognised page. */
    static List<Doc> folder(File[] pages, int[] sortOrders) {
        // Each call adds a new group whose thumbnail is the first page, then takes the groupId of
        // the first group loaded, which is this one only when the database started empty.
        DocGroupHelper.insertGroup(new DocGroup(null, "Folder", "2024-05-01", pages[0].getPath()));
        long groupId = DocGroupHelper.loadAllGroups().get(0).getGroupId();
        for (int i = 0; i < pages.length; i++) {
            // Every page uses its file as both the original and the cropped path. The last
            // argument, taken from sortOrders, acts as the recognised flag in these tests: 1 shows
            // the badge and gives a two-item OCR menu.
            DocHelper.insertDoc(new Doc(null, "Page" + i, pages[i].getPath(), "2024-05-01", i + 1, "", pages[i].getPath(), groupId, sortOrders[i]));
        }
        // The rows are reloaded so the returned Docs carry the ids assigned on insert.
        return DocHelper.queryByGroupId(groupId);
    }

    /** As the crop editor opens it after a crop (not from a folder screen). */
    static RecogResultShowActivity open(List<Doc> docs, int position) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecogResultShowActivity.class);
        // The List is cast so that the Serializable overload of putExtra is chosen.
        intent.putExtra("photoModels", (Serializable) docs);
        intent.putExtra("position", position);
        intent.putExtra("isfromdatephotosactivity", false);
        RecogResultShowActivity a = Robolectric.buildActivity(RecogResultShowActivity.class, intent).setup().get();
        // Lets the activity's background image loads progress before the caller inspects the
        // screen.
        idle(5);
        return a;
    }

    static int indicator(ImageView v) {
        // Returns the resource id the indicator's background was created from, so it can be
        // compared with the focused and unfocused mipmap ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Runs the OCR menu item `which` and waits for the result dialog. */
    static Dialog ocr(RecogResultShowActivity a, int items, int which) throws Exception {
        click(a, R.id.ibOcrBtn);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // As the tests use it, the menu has one entry for a page not yet recognised and two for a
        // recognised one: show the stored result, and recognise again.
        assertEquals(items, menu.getListView().getAdapter().getCount());
        menu.getListView().performItemClick(null, which, which);
        // The latest dialog must both differ from the menu and hold the result text view, because
        // the menu stays the latest dialog until the result dialog is created.
        waitUntil("result dialog", () -> ShadowDialog.getLatestDialog() != menu
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvShareTextContent) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d) {
        return ((TextView) d.findViewById(R.id.tvShareTextContent)).getText().toString();
    }

    static Doc row(Doc doc) {
        // Reads the stored row afresh rather than trusting the passed Doc. It returns the group's
        // first row, so it fits the one-page folders where it is used.
        return DocHelper.queryByGroupId(doc.getGroupId()).get(0);
    }

    @Test
    public void pagerShowsIndicatorsAndRecognisedBadge() throws Exception {
        File p0 = page("A.jpg", 0xffffffff, "HELLO"), p1 = page("B.jpg", 0xffffffff, "WORLD"), p2 = page("C.jpg", 0xffffffff, "OLD");
        // Opens at position 1 of three pages, with only page 0 marked recognised.
        RecogResultShowActivity a = open(folder(new File[]{p0, p1, p2}, new int[]{1, 0, 0}), 1);
        LinearLayout dots = a.findViewById(R.id.viewGroup);
        ImageView[] badges = getField(a, "recogFlagViews");
        ImageView[] images = getField(a, "pageImageViews");
        assertEquals(3, dots.getChildCount());
        assertEquals(R.mipmap.page_indicator_focused, indicator((ImageView) dots.getChildAt(1)));
        assertEquals(R.mipmap.page_indicator_unfocused, indicator((ImageView) dots.getChildAt(0)));
        // Page 1 is unrecognised, so its badge stays hidden even though it is the page shown.
        assertEquals(View.GONE, badges[1].getVisibility());
        waitUntil("page 1 shown", () -> images[1].getDrawable() != null);

        ((CustomViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(0);
        // Switching the pager moves the focused dot and loads page 0's image.
        waitUntil("page 0 shown", () -> images[0].getDrawable() != null);
        assertEquals(R.mipmap.page_indicator_focused, indicator((ImageView) dots.getChildAt(0)));
        assertEquals(R.mipmap.page_indicator_unfocused, indicator((ImageView) dots.getChildAt(1)));
        assertEquals(View.VISIBLE, badges[0].getVisibility());
    }

    @Test
    public void recogniseViewAgainEditCopyShareAndBackToMain() throws Exception {
        File p = page("Ocr.jpg", 0xffffffff, "HELLO", "WORLD");
        Doc doc = folder(new File[]{p}, new int[]{0}).get(0);
        RecogResultShowActivity a = open(Arrays.asList(doc), 0);

        Dialog d = ocr(a, 1, 0);
        // Spaces are removed before matching, and the fifth letter of the first line may be any
        // character; the two lines must be separated by whitespace.
        assertTrue(text(d), text(d).replace(" ", "").matches("(?s)HELL.\\s+WORLD"));
        assertEquals(text(d), row(doc).getOcrResult());
        // Recognising stores the text in the row and sets its recognised flag, which gives the OCR
        // menu its second entry from then on.
        assertEquals(1, row(doc).getRecognized());
        d.findViewById(R.id.ibCancelDialogBtn).performClick();
        assertFalse(d.isShowing());

        // The stored result is shown as it is; recognising again reads the page anew.
        page("Ocr.jpg", 0xffffffff, "WORLD", "HELLO");
        // The file now holds the lines in swapped order while the row still holds the first
        // result. Item 0 must therefore show the old text, and item 1 must read the file again and
        // overwrite the row.
        String first = row(doc).getOcrResult();
        assertEquals(first, text(ocr(a, 2, 0)));
        d = ocr(a, 2, 1);
        assertTrue(text(d), text(d).startsWith("WORLD"));
        assertEquals(text(d), row(doc).getOcrResult());

        // Edit: the device's keyboard shrinks the visible frame while it shows.
        shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).setSoftInputVisibilityHandler(
                new ShadowInputMethodManager.SoftInputVisibilityChangeHandler() {
                    @Override
                    public void handleSoftInputVisibilityChange(boolean shown) {
                        // While the keyboard shows, the display height is set to 235, half of 470,
                        // and the decor view is laid out again so the dialog sees the smaller
                        // frame.
                        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(shown ? 235 : 470);
                        a.getWindow().getDecorView().requestLayout();
                    }
                });
        // Tapping the text switches the dialog to its edit field.
        d.findViewById(R.id.tvShareTextContent).performClick();
        idle(2);
        ((EditText) d.findViewById(R.id.etShareTextContent)).setText(" HELLO EDITED ");
        d.findViewById(R.id.tvShareTextContentOK).performClick();
        idle(2);
        // The edited text loses its leading and trailing spaces, is shown again in the text view
        // and is written to the row.
        assertEquals("HELLO EDITED", text(d));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvShareTextContent).getVisibility());
        assertEquals("HELLO EDITED", row(doc).getOcrResult());

        d.findViewById(R.id.ibCopyAllDialogBtn).performClick();
        // Copy all puts the shown text on the clipboard and confirms with the success string as a
        // toast.
        assertEquals("HELLO EDITED", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(a.getString(R.string.cpoySuccess), ShadowToast.getTextOfLatestToast());

        d.findViewById(R.id.ibShareTextDialogBtn).performClick();
        idle(2);
        // The share sheet is a dialog fragment. Choosing this target starts a chooser whose inner
        // send intent carries the text and names an explicit target package.
        shareDialog(a).findViewById(R.id.layout_share_wechat).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("HELLO EDITED", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());

        d.findViewById(R.id.ibBackMainBtn).performClick();
        // Back to main starts MainActivity with closeWelcom set and finishes the page screen.
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("closeWelcom", false));
        assertTrue(a.isFinishing());
    }

    static Dialog shareDialog(RecogResultShowActivity a) {
        // The share sheet is taken to be the most recently added fragment, so this must run right
        // after the share button opened it.
        List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
        return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
    }

    @Test
    public void emptyResultOrNoNetworkIsNotShared() throws Exception {
        // A page with no lines, marked recognised with an empty stored result, so item 0 of the
        // two-item menu shows empty text.
        Doc doc = folder(new File[]{page("Empty.jpg", 0xffffffff)}, new int[]{1}).get(0);
        RecogResultShowActivity a = open(Arrays.asList(doc), 0);
        Dialog d = ocr(a, 2, 0);
        assertEquals("", text(d));
        d.findViewById(R.id.ibShareTextDialogBtn).performClick();
        idle(2);
        shareDialog(a).findViewById(R.id.layout_share_qq).performClick();
        // Sharing empty text shows a toast and starts no activity.
        assertEquals("分享的数据不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // With no active network, the share button only shows a toast.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(a, R.id.ibShareBtn);
        assertEquals("请检查网络是否连接", ShadowToast.getTextOfLatestToast());
    }

    static void erase(RecogResultShowActivity a, int x, int y) throws Exception {
        // Entering eraser mode swaps the normal title for the selection title, which is checked
        // once the mode change settles.
        click(a, R.id.ibEraserBtn);
        ImageView image = ((ImageView[]) getField(a, "pageImageViews"))[0];
        idle(5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_rrs_select_title).getVisibility());
        // A single ACTION_MOVE at view coordinates x, y, with a down time of 0, is the only touch
        // sent; it is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
        image.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void eraserWhitensTouchedAreaIntoPageAndCancelKeepsIt() throws Exception {
        File p = page("Erase.jpg", 0xffffffff, "HELLO", "WORLD");
        RecogResultShowActivity a = open(folder(new File[]{p}, new int[]{0}), 0);
        // The page is shown 600 -> 337 px wide: a touch at (25, 40) is (44, 71) on the page.
        erase(a, 25, 40);
        // OK writes the erased page over the cropped file and brings back the normal title, which
        // the wait below detects.
        click(a, R.id.tv_eraser_ok);
        waitUntil("saved", () -> a.findViewById(R.id.content_rrs_normal_title).getVisibility() == View.VISIBLE);
        Bitmap saved = BitmapFactory.decodeFile(p.getPath());
        // Whitened: a 70 px square around (44, 71), i.e. both strokes of the H; not the E or the W.
        for (int[] xy : new int[][]{{44, 55}, {76, 100}}) {
            assertTrue(grey(saved.getPixel(xy[0], xy[1])) > 230);
        }
        // The E's left stroke starts at x 88 and the W's line starts at y 130. Both lie outside
        // the square x 9..79, y 36..106 around (44, 71), so they stay dark.
        for (int[] xy : new int[][]{{92, 60}, {44, 150}}) {
            assertTrue(grey(saved.getPixel(xy[0], xy[1])) < 60);
        }

        byte[] before = Files.readAllBytes(p.toPath());
        // View point (25, 95) maps to about (44, 169) on the page, inside the W's first stroke.
        erase(a, 25, 95); // over the W
        click(a, R.id.tv_eraser_cancel);
        idle(5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_rrs_normal_title).getVisibility());
        // Cancel leaves the file byte for byte as before, so nothing erased was written.
        assertTrue(Arrays.equals(before, Files.readAllBytes(p.toPath())));
    }

    // Back in eraser mode on another page than the first shown shows that page again.
    @Test
    public void eraserBackOnAnotherPageShowsThatPage() throws Exception {
        // Page 1 has an orange background, red 0xff and blue 0x80, so any pixel outside the
        // letters tells it apart from the white page 0.
        File p0 = page("White.jpg", 0xffffffff, "HELLO"), p1 = page("Orange.jpg", 0xffffd080, "WORLD");
        RecogResultShowActivity a = open(folder(new File[]{p0, p1}, new int[]{0, 0}), 0);
        ImageView[] images = getField(a, "pageImageViews");
        ((CustomViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitUntil("page 1 shown", () -> images[1].getDrawable() != null);
        click(a, R.id.ibEraserBtn);
        idle(5);
        Drawable before = images[1].getDrawable();
        // Back in eraser mode is handled, since onKeyDown returns true, and the screen reloads the
        // current page, which gives a new drawable.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitUntil("page 1 shown again", () -> images[1].getDrawable() != before);
        int c = ((BitmapDrawable) images[1].getDrawable()).getBitmap().getPixel(5, 5);
        // (5, 5) is background, since letters start at x 40, y 50. A red minus blue gap above 80
        // means page 1, not page 0, was reloaded.
        assertTrue("orange page", (c >> 16 & 0xff) - (c & 0xff) > 80);
    }

    @Test
    public void enhanceIntoSeparateFileThenOkReplacesOrCancelDeletes() throws Exception {
        Prefs.putIntPref(RuntimeEnvironment.getApplication(), "selectedImageEnhancePosition", 5); // grey
        File p = page("Colour.jpg", 0xffffd080, "HELLO");
        RecogResultShowActivity a = open(folder(new File[]{p}, new int[]{0}), 0);
        // The enhanced copy is named after the row, Page0 from folder, and sits in the same
        // directory as the pages until OK or cancel.
        File enhanced = new File(dir, "Page0enhace.jpg");

        click(a, R.id.ibEnhanceBtn);
        waitUntil("enhanced", () -> enhanced.exists() && !((DialogFragment) getField(a, "progressDialog")).isAdded());
        // In grey output the red and blue of the background match within 12, allowing for JPEG
        // error.
        int e = BitmapFactory.decodeFile(enhanced.getPath()).getPixel(5, 5);
        assertEquals(e >> 16 & 0xff, e & 0xff, 12);
        int c = BitmapFactory.decodeFile(p.getPath()).getPixel(5, 5);
        // Until OK the page file keeps its orange background, because enhancement writes only the
        // separate file.
        assertTrue("page kept until OK", (c >> 16 & 0xff) - (c & 0xff) > 80);
        click(a, R.id.tv_eraser_ok);
        c = BitmapFactory.decodeFile(p.getPath()).getPixel(5, 5);
        // OK replaces the page with the grey result and returns to the normal title.
        assertEquals(c >> 16 & 0xff, c & 0xff, 12);
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_rrs_normal_title).getVisibility());

        // Without a saved mode the first one (enhance) is used; cancel deletes its file.
        Prefs.putIntPref(RuntimeEnvironment.getApplication(), "selectedImageEnhancePosition", 0);
        // The earlier enhanced file is removed first, so the wait sees the one written by this
        // run.
        enhanced.delete();
        byte[] before = Files.readAllBytes(p.toPath());
        click(a, R.id.ibEnhanceBtn);
        waitUntil("enhanced", () -> enhanced.exists() && !((DialogFragment) getField(a, "progressDialog")).isAdded());
        click(a, R.id.tv_eraser_cancel);
        assertFalse(enhanced.exists());
        // Cancel deletes the enhanced file, and the page stays byte for byte unchanged.
        assertTrue(Arrays.equals(before, Files.readAllBytes(p.toPath())));
    }

    /** Enhance again before cancel's load ends: that load leaves the new progress, and OK copies a written file. */
    @Test
    public void enhanceAgainBeforeCancelLoadEndsKeepsItsProgress() throws Exception {
        Prefs.putIntPref(RuntimeEnvironment.getApplication(), "selectedImageEnhancePosition", 5); // grey
        File p = page("Colour.jpg", 0xffffd080, "HELLO");
        RecogResultShowActivity a = open(folder(new File[]{p}, new int[]{0}), 0);
        ImageView image = ((ImageView[]) getField(a, "pageImageViews"))[0];
        File enhanced = new File(dir, "Page0enhace.jpg");
        click(a, R.id.ibEnhanceBtn);
        // The wait ends once the grey result is on screen, before the first enhancement is
        // accepted or cancelled.
        waitUntil("enhanced shown", () -> {
            int c = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
            return Math.abs((c >> 16 & 0xff) - (c & 0xff)) < 12;
        });
        byte[] before = Files.readAllBytes(p.toPath());

        // the next enhancement waits behind this task until released
        CountDownLatch hold = new CountDownLatch(1);
        // The latch keeps the second enhancement unfinished, so the checks below run while its
        // progress dialog is up.
        ExecutorHolder.getExecutor().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        try {
            // Cancel restores the page and reloads it, while the second enhance opens a new
            // progress dialog before that load finishes.
            a.findViewById(R.id.tv_eraser_cancel).performClick();
            click(a, R.id.ibEnhanceBtn);
            waitUntil("cancel's load shows the page", () -> {
                int c = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
                return (c >> 16 & 0xff) - (c & 0xff) > 80;
            });
            // The finished cancel load must not dismiss the progress dialog of the pending
            // enhancement, and the page file is still untouched.
            assertTrue("progress kept", ((DialogFragment) getField(a, "progressDialog")).isAdded());
            assertTrue(Arrays.equals(before, Files.readAllBytes(p.toPath())));
        } finally {
            // Released in finally so the executor is freed even when an assertion fails, and later
            // tests can still run their tasks.
            hold.countDown();
        }
        waitUntil("enhanced", () -> enhanced.exists() && !((DialogFragment) getField(a, "progressDialog")).isAdded());
        // Once the held enhancement ends, OK copies its written file over the page, which is grey
        // afterwards.
        click(a, R.id.tv_eraser_ok);
        int c = BitmapFactory.decodeFile(p.getPath()).getPixel(5, 5);
        assertEquals(c >> 16 & 0xff, c & 0xff, 12);
    }

    @Test
    public void editPageAgainRetakeOrRecrop() throws Exception {
        // Unlike folder, this row keeps a separate original photo and cropped page, with stored
        // text and the recognised flag set, so re-cropping can be seen resetting them.
        File photo = CropEditorTest.scene("Edit.jpg", 0xffffffff, Bitmap.CompressFormat.JPEG);
        File cut = page("EditCut.jpg", 0xffffffff, "OLD");
        DocGroupHelper.insertGroup(new DocGroup(null, "Folder", "2024-05-01", cut.getPath()));
        long groupId = DocGroupHelper.loadAllGroups().get(0).getGroupId();
        DocHelper.insertDoc(new Doc(null, "Edit", photo.getPath(), "2024-05-01", 1, "OLD", cut.getPath(), groupId, 1));
        Doc doc = DocHelper.queryByGroupId(groupId).get(0);
        RecogResultShowActivity pages = open(Arrays.asList(doc), 0);

        // The edit button opens the crop editor on this page with isEdit set.
        click(pages, R.id.tvRrsEdit);
        Intent edit = shadowOf(pages).getNextStartedActivity();
        assertEquals(ImageProcessingActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        ImageProcessingActivity editor = CropEditorTest.open(edit);

        // Retake opens the camera for this page.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ivBtnImageProcessingAgain).getVisibility());
        // Retake is shown in edit mode. It opens the camera with takeAgain set and places this row
        // in DocumentHolder.docEntity.
        editor.findViewById(R.id.ivBtnImageProcessingAgain).performClick();
        Intent camera = shadowOf(editor).getNextStartedActivity();
        assertEquals(ScanCameraActvity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("takeAgain", false));
        assertEquals(doc.getDocId(), DocumentHolder.docEntity.getDocId());

        // Or crop again: the page's file and row are rewritten, no new folder, and the page screen opens on the folder.
        Intent next = CropEditorTest.crop(editor);
        // Crop again rewrites the existing row and its cropped file rather than adding a group.
        // The path stays the same, recognised goes back to 0, and the file's width matches the
        // crop bounds within 3 px.
        assertEquals(1, DocGroupHelper.loadAllGroups().size());
        Doc row = row(doc);
        assertEquals(cut.getPath(), row.getCroppedPath());
        assertEquals(0, row.getRecognized());
        assertEquals(CropEditorTest.PR - CropEditorTest.PL, BitmapFactory.decodeFile(cut.getPath()).getWidth(), 3);
        // The group thumbnail still points at the rewritten file, and the editor finishes.
        assertEquals(cut.getPath(), DocGroupHelper.loadGroup(groupId).getThumbnailPath());
        assertTrue(editor.isFinishing());
        // Launching the returned intent checks that it can build the page screen.
        Robolectric.buildActivity(RecogResultShowActivity.class, next).setup(); // opens on the edited page
    }
}

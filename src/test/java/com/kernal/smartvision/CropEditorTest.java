package com.kernal.smartvision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kernal.smartvision.hz.activity.RecogResultShowActivity;
import com.kernal.smartvision.hz.model.CornerPoints;
import com.kernal.smartvision.photopick.storage.Prefs;
import com.kernal.smartvision.thocr.ImageProcessingActivity;
import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.greendao.helper.DocGroupHelper;
import com.kernal.smartvision.thocr.greendao.helper.DocHelper;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.thocr.holder.DocumentHolder;
import com.kernal.smartvision.thocr.util.BitmapLoader;
import com.kernal.smartvision.thocr.view.CornerOverlayView;
import com.kernal.smartvision.thocr.view.GuideLineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/** Crop editor (ImageProcessingActivity), and the corner mapping, rotation and restore rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class CropEditorTest {
    // The photo: 600x800, dark, a light page at (100,120)-(500,640) with a black bar at page (50..200, 50..110).
    static final int W = 600, H = 800, PL = 100, PT = 120, PR = 500, PB = 640;

    static File dir;

    @Before
    public void reset() {
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ThocrCamera");
        dir.mkdirs();
        MainActivity.thocrCameraPath = dir.getPath() + "/";
        ImageProcessingActivity.entryMode = 0;
        ImageProcessingActivity.magneticMode = true;
        BitmapLoader.rotation = 0;
        RecogResultShowActivity.sourceType = 0;
        DocumentHolder.docEntity = null;
    }

    static File scene(String name, int pageColor, Bitmap.CompressFormat format) throws Exception {
        int[] px = new int[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                boolean page = x >= PL && x < PR && y >= PT && y < PB;
                boolean bar = x >= PL + 50 && x < PL + 200 && y >= PT + 50 && y < PT + 110;
                px[y * W + x] = !page ? 0xff303030 : bar ? 0xff000000 : pageColor;
            }
        }
        File f = new File(dir, name);
        FileOutputStream os = new FileOutputStream(f);
        Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888).compress(format, 95, os);
        os.close();
        return f;
    }

    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the editor with the intent its callers build and waits for detection and the loaded photo. */
    static ImageProcessingActivity open(Intent intent) throws Exception {
        ImageProcessingActivity a = Robolectric.buildActivity(ImageProcessingActivity.class, intent).setup().get();
        CornerOverlayView ov = overlay(a);
        waitUntil("detected and shown", () -> ov.showOutline && ov.bitmap != null);
        draw(ov);
        return a;
    }

    static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            idle(1);
        }
        assertTrue(what, done.call());
    }

    static <V extends View> V child(Activity a, Class<V> type) {
        ViewGroup re = a.findViewById(R.id.re_image_processing);
        for (int i = 0; i < re.getChildCount(); i++) {
            if (type.isInstance(re.getChildAt(i))) {
                return type.cast(re.getChildAt(i));
            }
        }
        return null;
    }

    static CornerOverlayView overlay(Activity a) {
        return child(a, CornerOverlayView.class);
    }

    /** One frame of the overlay, as the device draws it. */
    static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void touch(View v, int action, int[] xy) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xy[0], xy[1], 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void drag(Activity a, int[] from, int[] to) {
        View re = a.findViewById(R.id.re_image_processing);
        touch(re, MotionEvent.ACTION_DOWN, from);
        touch(re, MotionEvent.ACTION_MOVE, to);
        touch(re, MotionEvent.ACTION_UP, to);
    }

    /** Where image point (x, y) of a w x h image (as shown) lands on the overlay: fitted to 80% width / 60% height, centred. */
    static int[] onScreen(View ov, int x, int y, int w, int h) {
        float s = Math.min(0.8f * ov.getWidth() / w, 0.6f * ov.getHeight() / h);
        return new int[]{(int) (x * s + (ov.getWidth() - w * s) / 2), (int) (y * s + (ov.getHeight() - h * s) / 2)};
    }

    static int[] point(CornerOverlayView ov, int i) {
        return new int[]{ov.points.get(i).x, ov.points.get(i).y};
    }

    static void assertNear(String what, int[] expected, int[] actual) {
        assertTrue(what + ": expected " + expected[0] + "," + expected[1] + " got " + actual[0] + "," + actual[1],
                Math.abs(expected[0] - actual[0]) <= 3 && Math.abs(expected[1] - actual[1]) <= 3);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent crop(ImageProcessingActivity a) throws Exception {
        click(a, R.id.ivbtn_ImageProcessing_startrecog);
        waitUntil("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static int grey(int p) {
        return ((p >> 16 & 0xff) + (p >> 8 & 0xff) + (p & 0xff)) / 3;
    }

    /** As the camera screen (ScanCameraFragment) starts the editor on a new photo. */
    static Intent fromCamera(File photo) {
        String name = photo.getName().substring(0, photo.getName().lastIndexOf('.'));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageProcessingActivity.class);
        intent.putExtra("doc", new Doc(null, name, photo.getPath(), "2024-05-01", 1, null, dir.getPath() + "/" + name + "Cut.jpg", 1L, 0));
        intent.putExtra("is_Camera", true);
        return intent;
    }

    @Test
    public void cameraPhotoCroppedIntoNewFolderAndPageScreenOpens() throws Exception {
        Prefs.putIntPref(RuntimeEnvironment.getApplication(), "selectedImageEnhancePosition", 5); // grey
        File photo = scene("Thocr1.jpg", 0xfffff0c0, Bitmap.CompressFormat.JPEG);
        ImageProcessingActivity a = open(fromCamera(photo));
        CornerOverlayView ov = overlay(a);

        // The four detected corners are drawn on the page's corners.
        assertNear("top left", onScreen(ov, PL, PT, W, H), point(ov, 0));
        assertNear("top right", onScreen(ov, PR - 1, PT, W, H), point(ov, 2));
        assertNear("bottom right", onScreen(ov, PR - 1, PB - 1, W, H), point(ov, 4));
        assertNear("bottom left", onScreen(ov, PL, PB - 1, W, H), point(ov, 6));

        // Dragging the top left corner moves it under the finger, with the magnifier shown.
        int[] from = point(ov, 0), to = {from[0] - 20, from[1] - 15};
        View re = a.findViewById(R.id.re_image_processing);
        touch(re, MotionEvent.ACTION_DOWN, from);
        touch(re, MotionEvent.ACTION_MOVE, to);
        assertEquals(View.VISIBLE, child(a, GuideLineView.class).getVisibility());
        assertNear("dragged corner", to, point(ov, 0));
        touch(re, MotionEvent.ACTION_UP, to);
        assertEquals(View.GONE, child(a, GuideLineView.class).getVisibility());

        // Restore brings the detected corner back.
        click(a, R.id.ivbtn_ImageProcessing_restore);
        draw(ov);
        assertNear("restored corner", from, point(ov, 0));

        Intent next = crop(a);
        // The cropped page alone, upright and made grey by the saved mode.
        String cut = dir.getPath() + "/Thocr1Cut.jpg";
        Bitmap page = BitmapFactory.decodeFile(cut);
        assertEquals(PR - PL, page.getWidth(), 3);
        assertEquals(PB - PT, page.getHeight(), 3);
        for (int[] p : new int[][]{{5, 5}, {page.getWidth() - 6, page.getHeight() - 6}, {300, 300}}) {
            int c = page.getPixel(p[0], p[1]);
            assertTrue("light page at " + p[0] + "," + p[1], grey(c) > 200);
            assertEquals("grey", c >> 16 & 0xff, c & 0xff, 12);
        }
        assertTrue("bar at its place", grey(page.getPixel(100, 80)) < 80);

        // A new folder holds the page.
        List<DocGroup> groups = DocGroupHelper.loadAllGroups();
        assertEquals(1, groups.size());
        assertEquals("新建文件夹", groups.get(0).getGroupName());
        assertEquals(cut, groups.get(0).getThumbnailPath());
        List<Doc> docs = DocHelper.queryByGroupId(groups.get(0).getGroupId());
        assertEquals(1, docs.size());
        assertEquals(cut, docs.get(0).getCroppedPath());
        assertEquals(photo.getPath(), docs.get(0).getOriginalPath());

        // Then the page screen opens on it.
        assertEquals(RecogResultShowActivity.class.getName(), next.getComponent().getClassName());
        List<Doc> shown = (List<Doc>) next.getSerializableExtra("photoModels");
        assertEquals(cut, shown.get(0).getCroppedPath());
    }

    @Test
    public void rotationTurnsCornersTouchesAndTheCrop() throws Exception {
        ImageProcessingActivity a = open(fromCamera(scene("Thocr2.jpg", 0xffffffff, Bitmap.CompressFormat.JPEG)));
        CornerOverlayView ov = overlay(a);

        // Left: the photo is 800x600 as shown; the page's top right becomes its top left.
        click(a, R.id.ivbtn_ImageProcessing_left);
        draw(ov);
        assertEquals(-90, BitmapLoader.rotation);
        assertNear("left: top left", onScreen(ov, PT, W - PR, H, W), point(ov, 0));
        assertNear("left: bottom right", onScreen(ov, PB - 1, W - 1 - PL, H, W), point(ov, 4));

        // Right again: back to the detected corners.
        click(a, R.id.ivbtn_ImageProcessing_right);
        draw(ov);
        assertEquals(0, BitmapLoader.rotation);
        assertNear("upright: top left", onScreen(ov, PL, PT, W, H), point(ov, 0));

        // Right: the page's bottom left becomes its top left.
        click(a, R.id.ivbtn_ImageProcessing_right);
        draw(ov);
        int[] turned = onScreen(ov, H - PB, PL, H, W);
        assertNear("right: top left", turned, point(ov, 0));

        // Touches map through the turn: a dragged corner follows the finger, restore brings it back.
        int[] to = {turned[0] - 12, turned[1] - 12};
        drag(a, turned, to);
        assertNear("dragged in turned view", to, point(ov, 0));
        click(a, R.id.ivbtn_ImageProcessing_restore);
        draw(ov);
        assertNear("restored in turned view", turned, point(ov, 0));

        // The crop is the page turned right: landscape, the bar now at the right.
        crop(a);
        Bitmap page = BitmapFactory.decodeFile(dir.getPath() + "/Thocr2Cut.jpg");
        assertEquals(PB - PT, page.getWidth(), 3);
        assertEquals(PR - PL, page.getHeight(), 3);
        assertTrue(grey(page.getPixel(page.getWidth() - 1 - 80, 125)) < 80);
        assertTrue(grey(page.getPixel(100, 80)) > 200);
        assertEquals(0, BitmapLoader.rotation);
    }

    @Test
    public void backDuringCropIgnoredAndTurnAfterCropStartsUpright() throws Exception {
        ImageProcessingActivity a = open(fromCamera(scene("Thocr4.jpg", 0xffffffff, Bitmap.CompressFormat.JPEG)));
        CornerOverlayView ov = overlay(a);
        click(a, R.id.ivbtn_ImageProcessing_left);
        // The back key while the crop runs does nothing: the crop ends and the page screen opens.
        a.findViewById(R.id.ivbtn_ImageProcessing_startrecog).performClick();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        waitUntil("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertFalse(a.isFinishing());

        // Back to the corners on the upright photo; a right turn turns it from upright.
        click(a, R.id.ivbtn_ImageProcessing_back);
        waitUntil("photo shown", () -> ov.bitmap != null);
        click(a, R.id.ivbtn_ImageProcessing_right);
        draw(ov);
        assertNear("right: top left", onScreen(ov, H - PB, PL, H, W), point(ov, 0));
    }

    @Test
    public void edgeDragAndInvalidOutlineUntilRestore() throws Exception {
        // A PNG photo is first rewritten as JPEG (the kernel's JudgeImage).
        File png = scene("Thocr3.png", 0xffffffff, Bitmap.CompressFormat.PNG);
        ImageProcessingActivity a = open(fromCamera(png));
        CornerOverlayView ov = overlay(a);
        int[] tl = point(ov, 0), tr = point(ov, 2), br = point(ov, 4);

        // Dragging the top edge's centre moves the whole edge.
        int[] top = point(ov, 1);
        drag(a, top, new int[]{top[0], top[1] + 20});
        assertNear("edge's left corner", new int[]{tl[0], tl[1] + 20}, point(ov, 0));
        assertNear("edge's right corner", new int[]{tr[0], tr[1] + 20}, point(ov, 2));

        // A corner dragged past the opposite one makes the outline invalid: no crop.
        drag(a, point(ov, 0), new int[]{br[0] + 10, br[1] + 10});
        click(a, R.id.ivbtn_ImageProcessing_startrecog);
        idle(5);
        assertEquals(a.getString(R.string.no_scan), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "Thocr3Cut.jpg").exists());
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertFalse(ImageProcessingActivity.magneticMode); // a release leaves magnetic mode

        // Restore: magnetic mode back on with its icon, the detected corners back; crop works.
        ImageView restore = a.findViewById(R.id.ivbtn_ImageProcessing_restore);
        click(a, R.id.ivbtn_ImageProcessing_restore);
        assertTrue(ImageProcessingActivity.magneticMode);
        assertEquals(R.drawable.image_processing_maxedge, shadowOf(restore.getDrawable()).getCreatedFromResId());
        draw(ov);
        assertNear("restored", tl, point(ov, 0));
        click(a, R.id.ivbtn_ImageProcessing_restore);
        assertFalse(ImageProcessingActivity.magneticMode);
        assertEquals(R.drawable.image_processing_magnetic, shadowOf(restore.getDrawable()).getCreatedFromResId());

        assertNotNull(crop(a));
        assertTrue(new File(dir, "Thocr3Cut.jpg").exists());
        Doc doc = DocHelper.queryByGroupId(DocGroupHelper.loadAllGroups().get(0).getGroupId()).get(0);
        assertEquals(dir.getPath() + "/Thocr3.jpg", doc.getOriginalPath());
        assertTrue(new File(doc.getOriginalPath()).exists());
    }

    @Test
    public void cornerPointsGiveTheCameraOverlaysTopLeftTopRightBottomLeftBottomRight() {
        // The overlays draw edges 1-2, 1-3, 2-4 and 3-4 from x1..x4 / y1..y4.
        // computeScaled takes the 8 photo points (clockwise from top left) of a 300x400 photo.
        int[] xs = {10, 150, 290, 290, 280, 150, 20, 15}, ys = {20, 15, 10, 200, 390, 395, 380, 200};
        CornerPoints c = new CornerPoints().computeScaled(RuntimeEnvironment.getApplication(), xs, ys, 300, 400, 1f);
        float s = RuntimeEnvironment.getApplication().getResources().getDimension(R.dimen.x280) / 300;
        assertArrayEquals(new int[]{(int) (10 * s), (int) (20 * s), (int) (290 * s), (int) (10 * s),
                (int) (20 * s), (int) (380 * s), (int) (280 * s), (int) (390 * s)}, new int[]{c.x1, c.y1, c.x2, c.y2, c.x3, c.y3, c.x4, c.y4});
        // computeRotated takes the preview detector's corners: top left, top right, bottom left, bottom right.
        c = new CornerPoints().computeRotated(new int[]{10, 290, 20, 280}, new int[]{20, 10, 380, 390}, 0.5f, 0, 300, 400, 300, 400);
        assertArrayEquals(new int[]{5, 10, 145, 5, 10, 190, 140, 195}, new int[]{c.x1, c.y1, c.x2, c.y2, c.x3, c.y3, c.x4, c.y4});
    }
}

/*
 * Drives the camera screen through Robolectric. Each test opens MainActivity and clicks its camera
 * button, then builds ScanCameraActvity from the intent that was started and finds its
 * ScanCameraFragment. It then fires the surface callbacks by hand. showPage renders a light
 * quadrilateral on dark grey into a PNG and publishes its path in the "camera.scene" system
 * property, which tearDown clears. frame() steps the main looper and sleeps so that detection on
 * its own thread can post back, and await repeats frames until a check returns non-null. Fragment
 * fields are read by reflection through get, and overlays are checked by drawing them into a
 * shadow canvas and matching the recorded lines to the page corners.
 */
package com.kernal.smartvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.kernal.smartvision.hz.activity.RecogResultShowActivity;
import com.kernal.smartvision.photopick.storage.Prefs;
import com.kernal.smartvision.thocr.ImageProcessingActivity;
import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.PreViewActivity;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.ScanCameraActvity;
import com.kernal.smartvision.thocr.fragment.ScanCameraFragment;
import com.kernal.smartvision.thocr.greendao.helper.DocGroupHelper;
import com.kernal.smartvision.thocr.greendao.helper.DocHelper;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.thocr.holder.DocumentHolder;
import com.kernal.smartvision.thocr.view.CircleImageView;
import com.kernal.smartvision.zxh.activity.DatePhotosActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** The camera screen (ScanCameraActvity / ScanCameraFragment) on the stand-in camera's scene. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** The page in the scene (480 x 640, upright): TL, TR, BR, BL. */
    private static final int[] PAGE_X = {60, 400, 420, 80};
    /**
     * The corners run clockwise on screen, from top left. showPage's inside test counts a point as
     * inside only when it lies on the non-negative side of every edge in this order, so reversing
     * the order would leave the whole scene dark.
     */
    private static final int[] PAGE_Y = {80, 100, 560, 540};

    /**
     * Kept so that tests can pause, resume and destroy the camera screen around the preview and
     * the next screen; openCamera replaces it on each call.
     */
    private ActivityController<ScanCameraActvity> camera;
    /**
     * Both cam and frag stay null until openCamera runs, so every helper that reads fragment
     * fields must come after it.
     */
    private ScanCameraActvity cam;
    private ScanCameraFragment frag;

    @Before
    public void setUp() {
        // Every permission in MainActivity.PERMISSIONS_ALL is granted before any activity is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS_ALL);
        // These are static fields, so values left by an earlier test in the same run would
        // otherwise carry into the next one.
        ImageProcessingActivity.entryMode = 0;
        RecogResultShowActivity.sourceType = 0;
        ScanCameraActvity.isEdit = false;
        ScanCameraActvity.takeAgain = false;
        DocumentHolder.docEntity = null;
    }

    @After
    public void tearDown() {
        // Without this, a scene set by one test would still be set for the next, and
        // singleShotShutterOpensCropEditorOnPhoto depends on there being no page in view.
        System.clearProperty("camera.scene");
    }

    /** The detected page is outlined over the preview and, in single shot, taken at once into a new folder. */
    @Test
    public void singleShotOutlinesPageAndAutoCapturesIntoNewFolder() throws Exception {
        showPage();
        openCamera();
        // getNextStartedActivity returns null until the auto capture has opened the next screen,
        // so await keeps stepping frames until it is non-null.
        Intent next = await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(cam).getNextStartedActivity();
            }
        });
        // the overlay (320 px wide, the preview 2/3 of the scene) draws the page's four edges
        assertOutline((View) get(frag, "viewfinderView"), 2 / 3f);

        assertEquals(DatePhotosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("autoTakePic", 0));
        DocGroup group = (DocGroup) next.getSerializableExtra("docGroup");
        List<Doc> docs = (List<Doc>) next.getSerializableExtra("docs");
        assertEquals(1, docs.size());
        assertEquals(1, DocGroupHelper.loadAllGroups().size());
        assertEquals(group.getGroupId(), DocGroupHelper.loadAllGroups().get(0).getGroupId());
        // The new folder's thumbnail is the cropped file of its single page, and the page points
        // back to the folder's id.
        assertEquals(docs.get(0).getCroppedPath(), group.getThumbnailPath());
        assertEquals(group.getGroupId().longValue(), docs.get(0).getGroupId());
        assertUprightScene(docs.get(0).getOriginalPath());
        assertTrue(cam.isFinishing());
    }

    /** Without a page nothing is taken or outlined; the shutter opens the crop editor on the photo. */
    @Test
    public void singleShotShutterOpensCropEditorOnPhoto() throws Exception {
        // An earlier folder lets the test check that the new doc takes the id one past the last
        // stored group.
        DocGroupHelper.insertGroup(new DocGroup(null, "old", "2020-01-01", null));
        long lastId = DocGroupHelper.loadAllGroups().get(0).getGroupId();
        openCamera();
        // Five frames with no page in the scene: nothing starts and the overlay draws no lines,
        // which makes lines() return null.
        for (int i = 0; i < 5; i++) {
            frame();
        }
        assertNull(shadowOf(cam).getNextStartedActivity());
        assertNull(lines((View) get(frag, "viewfinderView")));

        click("takePicture");
        Intent next = shadowOf(cam).getNextStartedActivity();
        assertEquals(ImageProcessingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_Camera", false));
        Doc doc = (Doc) next.getSerializableExtra("doc");
        // The shutter assigns the next group id, but the folder itself is not stored yet, as the
        // unchanged count of 1 below shows.
        assertEquals(lastId + 1, doc.getGroupId());
        assertEquals(1, doc.getPages());
        assertTrue(doc.getCroppedPath().endsWith("Cut.jpg"));
        Bitmap photo = BitmapFactory.decodeFile(doc.getOriginalPath());
        // turned upright: 480 x 640 from the sensor's 640 x 480
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());
        assertEquals(1, DocGroupHelper.loadAllGroups().size());
    }

    /**
     * Multi shot counts the photos (auto capture at most once in 2 s, then the shutter), the preview shows
     * each with its corners and deletes one, OK makes a folder whose pages are cropped.
     */
    @Test
    public void multiShotPreviewDeleteAndOkMakeFolder() throws Exception {
        showPage();
        openCamera();
        // Switching to multi shot is stored at once in the "oneTakeOnclick" preference.
        click("manyTakePhotoRadioButton");
        assertTrue(Prefs.getBooleanPref(cam, "oneTakeOnclick", false));
        final TextView count = (TextView) get(frag, "imageViewNum");
        final CircleImageView thumb = (CircleImageView) get(frag, "thumbnail");
        // Waits for the first auto capture, shown as a count of "1" on the counter.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(count.getText().toString()) ? true : null;
            }
        });
        String first = thumb.imagePath;
        assertUprightScene(first);
        // More frames on the same page add no second auto capture, because the count stays at 1
        // within the 2 s limit.
        for (int i = 0; i < 5; i++) {
            frame();
        }
        assertEquals("1", count.getText().toString());
        // Puts the shutter press more than a second after the auto capture.
        Thread.sleep(1100);
        click("takePicture");
        assertEquals("2", count.getText().toString());
        String second = thumb.imagePath;
        assertNotEquals(first, second);
        // In multi shot each photo stays on the camera screen and no next screen opens.
        assertNull(shadowOf(cam).getNextStartedActivity());

        click("thumbnail");
        camera.pause();
        Intent preview = shadowOf(cam).getNextStartedActivity();
        assertEquals(PreViewActivity.class.getName(), preview.getComponent().getClassName());
        // Each photo gets two 8-slot arrays. Only the even slots 0, 2, 4 and 6 are compared, as
        // the four corners in PAGE order, within 6 px; get(1) is the shutter photo.
        List<int[]> cornersX = (List<int[]>) preview.getSerializableExtra("listCornerX");
        List<int[]> cornersY = (List<int[]>) preview.getSerializableExtra("listCornerY");
        for (int k = 0; k < 4; k++) {
            assertEquals(PAGE_X[k], cornersX.get(1)[2 * k], 6);
            assertEquals(PAGE_Y[k], cornersY.get(1)[2 * k], 6);
        }
        final PreViewActivity pre = Robolectric.buildActivity(PreViewActivity.class, preview).setup().get();
        final View outline = pre.findViewById(R.id.previewViewfinderView);
        // The preview overlay draws only after its photo has loaded, so frames are stepped until
        // lines appear.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return lines(outline) != null ? true : null;
            }
        });
        TextView title = pre.findViewById(R.id.tv_preview_title);
        // The title shows "1/2", the first of the two photos.
        assertEquals("1/2", title.getText().toString());
        // the overlay is 315 px wide (x280) over the 480 px photo
        assertOutline(outline, 315 / 480f);

        pre.findViewById(R.id.imDeleteBtn).performClick();
        assertEquals("1/1", title.getText().toString());
        pre.findViewById(R.id.btnPreviewBack).performClick();
        assertTrue(pre.isFinishing());
        // The preview's result is handed back to the camera screen the way the system would on
        // return. After resume the count drops to 1 and the thumbnail becomes the second photo, so
        // the deleted one was the first.
        shadowOf(cam).receiveResult(preview, Activity.RESULT_OK, shadowOf(pre).getResultIntent());
        camera.resume();
        assertEquals("1", count.getText().toString());
        assertEquals(second, thumb.imagePath);

        click("ok");
        assertTrue(cam.isFinishing());
        // The camera screen is fully torn down before its started intent is read.
        camera.pause().stop().destroy();
        Intent next = shadowOf(cam).getNextStartedActivity();
        assertEquals(DatePhotosActivity.class.getName(), next.getComponent().getClassName());
        final DocGroup group = (DocGroup) next.getSerializableExtra("docGroup");
        Robolectric.buildActivity(DatePhotosActivity.class, next).setup();
        // The folder's row appears asynchronously after DatePhotosActivity is set up, so it is
        // awaited instead of read at once.
        List<Doc> rows = await(new Callable<List<Doc>>() {
            public List<Doc> call() {
                List<Doc> rows = DocHelper.queryByGroupId(group.getGroupId());
                return rows.size() == 1 ? rows : null;
            }
        });
        assertEquals(second, rows.get(0).getOriginalPath());
        Bitmap cut = BitmapFactory.decodeFile(rows.get(0).getCroppedPath());
        // the straightened page only: light to its corners, about the page's size
        assertEquals(360, cut.getWidth(), 30);
        assertEquals(470, cut.getHeight(), 30);
        // Light pixels 5 px inside both opposite corners show that no dark background was left
        // around the crop.
        assertTrue(Color.red(cut.getPixel(5, 5)) > 200);
        assertTrue(Color.red(cut.getPixel(cut.getWidth() - 5, cut.getHeight() - 5)) > 200);
    }

    /** In multi shot, a shutter press and the auto capture in the same second keep two files of their own. */
    @Test
    public void multiShotShutterAndAutoCaptureInOneSecondKeepTwoFiles() throws Exception {
        showPage();
        openCamera();
        click("manyTakePhotoRadioButton");
        final TextView count = (TextView) get(frag, "imageViewNum");
        // just past a second's start, so the shutter and the auto capture land in the same second
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        click("takePicture");
        // The shutter press and the auto capture together bring the count to 2.
        await(() -> "2".equals(count.getText().toString()) ? true : null);
        List<Doc> docs = (List<Doc>) get(frag, "sysPhotoModels");
        // Two captures within one second still get separate original and cropped files.
        assertNotEquals(docs.get(0).getOriginalPath(), docs.get(1).getOriginalPath());
        assertNotEquals(docs.get(0).getCroppedPath(), docs.get(1).getCroppedPath());
        assertTrue(docs.get(1).getCroppedPath().endsWith("Cut.jpg"));
        assertUprightScene(docs.get(0).getOriginalPath());
        assertUprightScene(docs.get(1).getOriginalPath());
    }

    /** The flash menu stores 1 auto / 2 on / 3 off and sets the camera; a stored "on" lights it at start. */
    @Test
    public void flashMenuKeptInPrefsAndAppliedToCamera() throws Exception {
        // Value 2 stands for "on", which must light the torch as soon as the camera opens.
        Prefs.putIntPref(RuntimeEnvironment.getApplication(), "lightPosition", 2);
        openCamera();
        Camera device = (Camera) get(frag, "mCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getParameters().getFlashMode());
        View button = (View) get(frag, "flashButton");
        // The button's background is checked by the resource it was created from.
        assertEquals(R.mipmap.camera_flight_on, shadowOf(button.getBackground()).getCreatedFromResId());
        View menu = (View) get(frag, "flashMenu");

        click("flashButton");
        assertEquals(View.VISIBLE, menu.getVisibility());
        click("flashOff");
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals(3, Prefs.getIntPref(cam, "lightPosition", 0));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.getParameters().getFlashMode());
        assertEquals(R.mipmap.camera_flight_off, shadowOf(button.getBackground()).getCreatedFromResId());

        click("flashButton");
        click("flashOn");
        assertEquals(2, Prefs.getIntPref(cam, "lightPosition", 0));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getParameters().getFlashMode());

        // auto is stored at once but set on the device only when a picture is taken
        click("flashButton");
        click("flashAuto");
        assertEquals(1, Prefs.getIntPref(cam, "lightPosition", 0));
        // Choosing auto leaves the torch on until a picture is taken.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getParameters().getFlashMode());
        click("takePicture");
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, device.getParameters().getFlashMode());

        // a device without a torch: the button only tells so
        Camera.Parameters parameters = device.getParameters();
        // The device now reports "off" as its only flash mode, and surfaceCreated runs again so
        // that the fragment reads its parameters again.
        parameters.set("flash-mode-values", "off");
        device.setParameters(parameters);
        surfaceCreated();
        click("flashButton");
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // With no other mode available, the button shows only this toast and the menu stays
        // hidden.
        assertEquals("该设备没有闪光灯", ShadowToast.getTextOfLatestToast());
    }

    /** A picture that cannot be saved is not counted, and the next shutter press takes one. */
    @Test
    public void failedSaveLeavesShutterWorking() throws Exception {
        openCamera();
        String saved = MainActivity.thocrCameraPath;
        // A plain file named "blocked" is used as the save directory, so writing a picture under
        // it fails.
        File blocked = new File(cam.getFilesDir(), "blocked");
        blocked.createNewFile();
        MainActivity.thocrCameraPath = blocked.getPath() + "/";
        click("takePicture");
        // The failed save opens no screen.
        assertNull(shadowOf(cam).getNextStartedActivity());
        MainActivity.thocrCameraPath = saved;
        click("takePicture");
        Intent next = shadowOf(cam).getNextStartedActivity();
        assertEquals(ImageProcessingActivity.class.getName(), next.getComponent().getClassName());
        // One page means the failed picture was not counted.
        assertEquals(1, ((Doc) next.getSerializableExtra("doc")).getPages());
    }

    /** Deleting a page that is not the last one outlines the page that takes its place. */
    @Test
    public void previewDeleteOutlinesThePageNowShown() throws Exception {
        showPage();
        ArrayList<Doc> docs = new ArrayList<>();
        ArrayList<int[]> xs = new ArrayList<>(), ys = new ArrayList<>();
        // Three copies of the scene with corners shifted by 40, 0 and 40 px. Deleting the first
        // one brings up the unshifted page, whose outline must then match PAGE exactly.
        for (int shift : new int[]{40, 0, 40}) {
            docs.add(new Doc(null, "p", System.getProperty("camera.scene"), "", 1, null, "", 1L, 0));
            int[] x = new int[8], y = new int[8];
            for (int k = 0; k < 4; k++) {
                x[2 * k] = PAGE_X[k] + shift;
                // Only the even slots are filled, matching how the preview reads the corners.
                y[2 * k] = PAGE_Y[k] + shift;
            }
            xs.add(x);
            ys.add(y);
        }
        PreViewActivity pre = Robolectric.buildActivity(PreViewActivity.class, new Intent()
                .putExtra("docs", docs).putExtra("listCornerX", xs).putExtra("listCornerY", ys)).setup().get();
        final View outline = pre.findViewById(R.id.previewViewfinderView);
        await(() -> lines(outline) != null ? true : null);
        pre.findViewById(R.id.imDeleteBtn).performClick();
        assertEquals("1/2", ((TextView) pre.findViewById(R.id.tv_preview_title)).getText().toString());
        assertOutline(outline, 315 / 480f);
    }

    /** Writes the scene (dark grey, the light page) and points the camera at it. */
    private static void showPage() throws Exception {
        // The scene is 480 x 640, upright, matching the upright photo size that the tests check.
        int[] px = new int[480 * 640];
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 480; x++) {
                boolean in = true;
                for (int k = 0; k < 4; k++) {
                    int j = (k + 1) % 4;
                    in &= (PAGE_X[j] - PAGE_X[k]) * (y - PAGE_Y[k]) - (PAGE_Y[j] - PAGE_Y[k]) * (x - PAGE_X[k]) >= 0;
                }
                // Pure white inside and grey 40 outside, which the >200 and <80 red thresholds
                // elsewhere tell apart.
                px[y * 480 + x] = in ? Color.WHITE : Color.rgb(40, 40, 40);
            }
        }
        File file = File.createTempFile("scene", ".png");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the page's edges in the scene are exact.
        Bitmap.createBitmap(px, 480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.setProperty("camera.scene", file.getPath());
    }

    /** On the camera, the picture quality saved in Settings picks the picture size, small to big. */
    @Test
    public void pictureQualityPicksPictureSize() throws Exception {
        int[] widths = new int[3];
        // picQuality 0, 1 and 2 each get a fresh camera screen, torn down after its picture width
        // is read, so the next value is applied on a new open.
        for (int quality = 0; quality < 3; quality++) {
            Prefs.putIntPref(RuntimeEnvironment.getApplication(), "picQuality", quality);
            openCamera();
            widths[quality] = ((Camera) get(frag, "mCamera")).getParameters().getPictureSize().width;
            camera.pause().stop().destroy();
        }
        // The widths must rise strictly from quality 0 to 2, and the message prints all three if
        // they do not.
        assertTrue(Arrays.toString(widths), widths[0] < widths[1] && widths[1] < widths[2]);
    }

    /** Main screen, camera button, the camera screen, its surface ready. */
    private void openCamera() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("closeWelcom", true)).setup().get();
        // The camera screen is opened the way a user would, through the main screen's camera
        // button, so its intent carries whatever MainActivity adds.
        main.findViewById(R.id.tackPic).performClick();
        camera = Robolectric.buildActivity(ScanCameraActvity.class, shadowOf(main).getNextStartedActivity()).setup();
        cam = camera.get();
        frag = (ScanCameraFragment) cam.getSupportFragmentManager().findFragmentById(R.id.scanCameraFragment);
        surfaceCreated();
    }

    private void surfaceCreated() throws Exception {
        // Pending main-thread work runs first, so that the fragment's surface callback is
        // registered before the loop below.
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView view = (SurfaceView) get(frag, "surfaceView");
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The fake surface holder only records callbacks, so surfaceCreated is called here on each
        // one.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** One preview frame, its detection (a thread of its own) and what it posts. */
    private static void frame() throws InterruptedException {
        // Looper time moves by 100 ms to run delayed posts, then 40 ms of real time lets the
        // detection thread finish, and a second idle runs what it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(40);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(Callable<T> result) throws Exception {
        // Up to 100 frames, that is at least 10 s of looper time and 4 s of real time, before
        // giving up.
        for (int i = 0; i < 100; i++) {
            frame();
            T value = result.call();
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    private void click(String view) throws Exception {
        ((View) get(frag, view)).performClick();
        // Runs whatever the click handler posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lines an overlay draws, or null when it draws none. */
    private static ShadowLegacyCanvas lines(View overlay) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // No recorded lines means no outline, so null lets callers use this directly as an await
        // condition.
        return drawn.getLinePaintHistoryCount() == 0 ? null : drawn;
    }

    /** The overlay draws the page's four edges (scene points times scale) and nothing else. */
    private static void assertOutline(View overlay, float scale) {
        ShadowLegacyCanvas drawn = lines(overlay);
        // Exactly four lines, so a diagonal or a repeated edge fails this count or the edge set
        // below.
        assertEquals(4, drawn.getLinePaintHistoryCount());
        Set<Integer> edges = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(i);
            int a = corner(line.startX, line.startY, scale);
            int b = corner(line.stopX, line.stopY, scale);
            // Each edge is keyed as min·4+max: TL-TR gives 1, TR-BR gives 6, BR-BL gives 11 and
            // BL-TL gives 3, while the diagonals would give 2 or 7.
            edges.add(Math.min(a, b) * 4 + Math.max(a, b));
        }
        // TL-TR, TR-BR, BR-BL, BL-TL
        assertEquals(new HashSet<>(Arrays.asList(1, 6, 11, 3)), edges);
    }

    private static int corner(float x, float y, float scale) {
        for (int k = 0; k < 4; k++) {
            // Each end of a line must fall within 8 px of a scaled page corner on both axes.
            if (Math.abs(x - PAGE_X[k] * scale) < 8 && Math.abs(y - PAGE_Y[k] * scale) < 8) {
                return k;
            }
        }
        throw new AssertionError("no page corner at " + x + "," + y);
    }

    /** The photo is the scene upright: light page centre, dark top left. */
    private static void assertUprightScene(String path) {
        Bitmap photo = BitmapFactory.decodeFile(path);
        assertNotNull(path, photo);
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());
        // The centre (240, 320) lies inside the page and (20, 20) lies outside it.
        assertTrue(Color.red(photo.getPixel(240, 320)) > 200);
        assertTrue(Color.red(photo.getPixel(20, 20)) < 80);
        // At x 300 the bottom edge is at about y 553, so (300, 580) lies below the page and must
        // be dark.
        assertTrue(Color.red(photo.getPixel(300, 580)) < 80);
    }

    private static Object get(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not on its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}

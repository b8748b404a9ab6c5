/*
 * Stand-in for the device camera (android.hardware.Camera) under Robolectric: a shadow, registered
 * in robolectric.properties, that looks at a scene image instead of the world. The file named by
 * the system property camera.scene (JPEG or PNG, as the viewfinder should show it, upright) gives
 * the preview frames (NV21, preview size) and the pictures (JPEG, picture size), turned back by the
 * display orientation as a sensor sees it; without it the camera sees plain grey. Frames, focus and
 * pictures come on the main looper: one frame every FRAME_INTERVAL ms while previewing with a
 * callback, the focus result (success) and the picture as soon as the looper idles.
 */
package com.kernal.smartvision.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class SceneCameraShadow extends ShadowCamera {

    /** System property: path of the scene image. */
    public static final String SCENE = "camera.scene";
    /** Milliseconds between two preview frames on the looper clock. */
    public static final long FRAME_INTERVAL = 100;

    private static String sceneKey;
    private static BufferedImage scene;

    @RealObject
    private Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera.PreviewCallback frameCallback;
    private boolean oneShot;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            Camera.PreviewCallback callback = frameCallback;
            if (oneShot) {
                setPreviewCallback(null);
            }
            Camera.Size size = getParameters().getPreviewSize();
            callback.onPreviewFrame(nv21(view(size.width, size.height)), camera);
            if (!oneShot) {
                nextFrame();
            }
        }
    };

    private final Runnable focus = new Runnable() {
        @Override
        public void run() {
            invokeAutoFocusCallback(true, camera);
        }
    };

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    /** Opens camera 0 with the sizes and modes of a common phone's back camera. */
    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", "1920x1080,1280x960,1280x720,960x720,800x600,640x480,320x240");
        parameters.set("picture-size-values", "3264x2448,2592x1944,2048x1536,1920x1080,1600x1200,1280x960,1280x720,640x480");
        parameters.set("flash-mode-values", "off,auto,on,torch");
        parameters.set("focus-mode-values", "auto,continuous-picture,continuous-video");
        return camera;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        frameCallback = callback;
        oneShot = false;
        nextFrame();
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        frameCallback = callback;
        oneShot = true;
        nextFrame();
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        nextFrame();
    }

    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        handler.removeCallbacks(frame);
    }

    @Implementation
    protected void release() {
        super.release();
        handler.removeCallbacks(frame);
        handler.removeCallbacks(focus);
    }

    /** Focusing always succeeds; a later autoFocus or cancelAutoFocus takes the place of a pending one. */
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        handler.removeCallbacks(focus);
        if (callback != null) {
            handler.post(focus);
        }
    }

    @Implementation
    protected void cancelAutoFocus() {
        super.cancelAutoFocus();
        handler.removeCallbacks(focus);
    }

    /** The preview stops for the picture, as on a device; the shutter, raw (no data) and JPEG callbacks follow. */
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        stopPreview();
        final Camera.Size size = getParameters().getPictureSize();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, camera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(jpeg(view(size.width, size.height)), camera);
                }
            }
        });
    }

    private void nextFrame() {
        handler.removeCallbacks(frame);
        if (isPreviewing() && frameCallback != null) {
            handler.postDelayed(frame, FRAME_INTERVAL);
        }
    }

    /** The scene as the sensor sees it at w x h: turned back by the display orientation and stretched. */
    private BufferedImage view(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        BufferedImage scene = scene();
        if (scene == null) {
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, w, h);
        } else {
            int turns = (360 - getDisplayOrientation()) / 90 % 4;
            int sw = scene.getWidth(), sh = scene.getHeight();
            double tw = turns % 2 == 0 ? sw : sh, th = turns % 2 == 0 ? sh : sw;
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.scale(w / tw, h / th);
            g.translate(tw / 2, th / 2);
            g.rotate(turns * Math.PI / 2);
            g.drawImage(scene, -sw / 2, -sh / 2, null);
        }
        g.dispose();
        return image;
    }

    /** The scene file, read again when the setting or the file changes; null without the setting. */
    private static synchronized BufferedImage scene() {
        String path = System.getProperty(SCENE);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        String key = path + ":" + file.lastModified() + ":" + file.length();
        if (!key.equals(sceneKey)) {
            try {
                scene = ImageIO.read(file);
            } catch (IOException e) {
                scene = null;
            }
            if (scene == null) {
                throw new IllegalStateException(SCENE + ": cannot read " + path);
            }
            sceneKey = key;
        }
        return scene;
    }

    /** NV21: the Y plane, then V and U interleaved for each 2 x 2 block (BT.601, video range). */
    static byte[] nv21(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] px = image.getRGB(0, 0, w, h, null, 0, w);
        byte[] out = new byte[w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
        int uv = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = px[y * w + x];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    out[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    static byte[] jpeg(BufferedImage image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}

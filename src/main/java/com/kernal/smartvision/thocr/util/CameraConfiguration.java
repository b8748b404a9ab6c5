package com.kernal.smartvision.thocr.util;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera and full-screen helpers for the camera and crop screens.
 */
public class CameraConfiguration {

    /** AspectSurfaceView shows the preview in a 4:3 area as wide as the screen's short side. */
    private static final double PREVIEW_RATIO = 4.0 / 3;
    private static final double RATIO_TOLERANCE = 0.05;

    /** Hides the status and navigation bars; a swipe shows them for a while. */
    public static void hideSystemUi(View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * The supported preview size (camera orientation, width the long side) nearest to 4:3, and
     * among those the largest whose width does not pass the 4:3 area on the screen, else the
     * smallest. portrait tells that the screen's short side is screenResolution.x.
     */
    public static Point findBestPreviewSize(Camera camera, boolean portrait, Point screenResolution) {
        int screenShort = portrait ? screenResolution.x : screenResolution.y;
        int targetWidth = (int) (screenShort * PREVIEW_RATIO);
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            bestDiff = Math.min(bestDiff, Math.abs((double) size.width / size.height - PREVIEW_RATIO));
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (Math.abs((double) size.width / size.height - PREVIEW_RATIO) > bestDiff + RATIO_TOLERANCE) {
                continue;
            }
            boolean fits = size.width <= targetWidth;
            boolean bestFits = best != null && best.width <= targetWidth;
            if (best == null
                    || (fits && (!bestFits || size.width > best.width))
                    || (!fits && !bestFits && size.width < best.width)) {
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }

    /**
     * Up to three picture sizes, small to big (index = picQuality 0..2), of the preview's aspect
     * ratio and at least as wide as the screen's long side; with none of those, the sizes of that
     * ratio, and with none of those, all sizes. More than three give the smallest, the middle one
     * and the largest.
     */
    public static List<Point> getPictureSizes(Camera.Parameters parameters, Point screenResolution) {
        Camera.Size preview = parameters.getPreviewSize();
        double ratio = (double) preview.width / preview.height;
        int screenLong = Math.max(screenResolution.x, screenResolution.y);
        List<Camera.Size> sizes = new ArrayList<>(parameters.getSupportedPictureSizes());
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                return Integer.compare(a.width * a.height, b.width * b.height);
            }
        });
        List<Camera.Size> sameRatio = new ArrayList<>();
        List<Camera.Size> large = new ArrayList<>();
        for (Camera.Size size : sizes) {
            if (Math.abs((double) size.width / size.height - ratio) <= RATIO_TOLERANCE) {
                sameRatio.add(size);
                if (size.width >= screenLong) {
                    large.add(size);
                }
            }
        }
        List<Camera.Size> candidates = !large.isEmpty() ? large : !sameRatio.isEmpty() ? sameRatio : sizes;
        List<Point> pictureSizes = new ArrayList<>();
        if (candidates.size() <= 3) {
            for (Camera.Size size : candidates) {
                pictureSizes.add(new Point(size.width, size.height));
            }
        } else {
            Camera.Size middle = candidates.get(candidates.size() / 2);
            Camera.Size last = candidates.get(candidates.size() - 1);
            pictureSizes.add(new Point(candidates.get(0).width, candidates.get(0).height));
            pictureSizes.add(new Point(middle.width, middle.height));
            pictureSizes.add(new Point(last.width, last.height));
        }
        return pictureSizes;
    }

    public static void turnOnFlash(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }

    public static void turnOffFlash(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /** Stops the preview, drops the frame callback and releases the camera; returns null for the holder's field. */
    public static Camera releaseCamera(Camera camera) {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
        }
        return null;
    }
}

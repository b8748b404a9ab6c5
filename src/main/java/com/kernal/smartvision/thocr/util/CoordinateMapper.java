/*
 * Converts points between screen pixels on the overlay canvas and image pixels, with the image
 * drawn centred on the canvas at ImageProcessingActivity.scaleFactor. screenToImage removes the
 * centring margin and divides by the scale, writing into ScanTouchListener's static touch fields.
 * mapCorners does the reverse for the corner arrays. Both swap width and height when
 * BitmapLoader.rotation is not a multiple of 180.
 */
package com.kernal.smartvision.thocr.util;

import com.kernal.smartvision.thocr.ImageProcessingActivity;
import com.kernal.smartvision.thocr.touch.ScanTouchListener;

public class CoordinateMapper {
    /**
     * Returns nothing; the results go to ScanTouchListener.touchX/touchY. Example: canvas 1080,
     * image extent 2000 and scale 0.5 give a margin of (1080 - 1000) / 2 = 40, so x 540 becomes
     * (540 - 40) / 0.5 = 1000.
     */
    public static void screenToImage(int x, int y, int canvasWidth, int canvasHeight) {
        // Turned sideways (±90, ±270), the image height lies along the screen x axis.
        if (BitmapLoader.rotation % 180 != 0) {
            ScanTouchListener.touchX = (int) ((x - (canvasWidth - ImageProcessingActivity.imageHeight * ImageProcessingActivity.scaleFactor) / 2) / ImageProcessingActivity.scaleFactor);
            ScanTouchListener.touchY = (int) ((y - (canvasHeight - ImageProcessingActivity.imageWidth * ImageProcessingActivity.scaleFactor) / 2) / ImageProcessingActivity.scaleFactor);
        } else {
            ScanTouchListener.touchX = (int) ((x - (canvasWidth - ImageProcessingActivity.imageWidth * ImageProcessingActivity.scaleFactor) / 2) / ImageProcessingActivity.scaleFactor);
            ScanTouchListener.touchY = (int) ((y - (canvasHeight - ImageProcessingActivity.imageHeight * ImageProcessingActivity.scaleFactor) / 2) / ImageProcessingActivity.scaleFactor);
        }
    }

    /**
     * Inverse of screenToImage: multiply by the scale, then add the margin. With the figures
     * above, image x 1000 gives 1000 * 0.5 + 40 = 540. The results go into screenX/screenY, which
     * must be at least as long as cornersX.
     */
    public static void mapCorners(int[] cornersX, int[] cornersY, float scaleFactor, int canvasWidth, int canvasHeight,
                                  int[] screenX, int[] screenY) {
        // Same orientation rule as screenToImage, so a point mapped both ways returns to about
        // where it started, give or take the truncating int casts.
        if (BitmapLoader.rotation % 180 != 0) {
            for (int i = 0; i < cornersX.length; i++) {
                screenX[i] = (int) (cornersX[i] * scaleFactor + (canvasWidth - ImageProcessingActivity.imageHeight * scaleFactor) / 2);
                screenY[i] = (int) (cornersY[i] * scaleFactor + (canvasHeight - ImageProcessingActivity.imageWidth * scaleFactor) / 2);
            }
        } else {
            for (int i = 0; i < cornersX.length; i++) {
                screenX[i] = (int) (cornersX[i] * scaleFactor + (canvasWidth - ImageProcessingActivity.imageWidth * scaleFactor) / 2);
                screenY[i] = (int) (cornersY[i] * scaleFactor + (canvasHeight - ImageProcessingActivity.imageHeight * scaleFactor) / 2);
            }
        }
    }
}

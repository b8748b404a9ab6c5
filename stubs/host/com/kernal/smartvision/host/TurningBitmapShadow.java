/*
 * Stand-in for the device's graphics when a bitmap is turned: Robolectric's legacy Bitmap gives a
 * Matrix-transformed copy the right size but no pixels, so a photo the camera screen turns upright
 * would be black. This shadow copies the pixels through the matrix (nearest pixel), as a device
 * would; every other Bitmap call stays Robolectric's. Registered in robolectric.properties.
 */
package com.kernal.smartvision.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

@Implements(Bitmap.class)
public class TurningBitmapShadow extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        Bitmap turned = ShadowLegacyBitmap.createBitmap(source, x, y, width, height, m, filter);
        Matrix inverse = new Matrix();
        if (m == null || m.isIdentity() || !m.invert(inverse)) {
            return turned;
        }
        // the output's origin is the top left of the transformed rectangle
        RectF bounds = new RectF(0, 0, width, height);
        m.mapRect(bounds);
        float[] v = new float[9];
        inverse.getValues(v);
        int w = turned.getWidth();
        int h = turned.getHeight();
        int[] in = new int[width * height];
        source.getPixels(in, 0, width, x, y, width, height);
        int[] out = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                float px = i + bounds.left + 0.5f;
                float py = j + bounds.top + 0.5f;
                int sx = (int) Math.floor(v[0] * px + v[1] * py + v[2]);
                int sy = (int) Math.floor(v[3] * px + v[4] * py + v[5]);
                if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
                    out[j * w + i] = in[sy * width + sx];
                }
            }
        }
        turned.setPixels(out, 0, w, 0, 0, w, h);
        return turned;
    }
}

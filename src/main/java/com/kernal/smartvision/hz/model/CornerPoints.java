/*
 * Maps detected point coordinates from an image or preview frame into view coordinates and stores
 * them as eight x and eight y integer fields. Each compute method leaves the receiver untouched
 * and returns a new instance whose unset fields stay 0. computeScaled fits the frame to a
 * dimension resource and, for one device model, mirrors the points on both axes. computeRotated
 * scales by a given factor and shifts by the gap between an outer and an inner size, choosing
 * which gap goes on which axis by rotation.
 */
package com.kernal.smartvision.hz.model;

import android.content.Context;
import android.os.Build;

import com.kernal.smartvision.thocr.R;

public class CornerPoints {
    public int x0;
    public int x1;
    public int x2;
    public int x3;
    public int x4;
    public int x5;
    public int x6;
    public int x7;
    public int y0;
    public int y1;
    public int y2;
    public int y3;
    public int y4;
    public int y5;
    public int y6;
    public int y7;

    /**
     * The scale comes from the aspect ratio. With width 1000 and height 1800 the ratio is 1.8,
     * which is at least 1.6, so scale = y320 / 1800 and the height fits. With height 1500 the
     * ratio is 1.5, so the width fits and scale = x280 / 1000. xs and ys need at least eight
     * entries; inputs 1 and 3 are never read, and slots 1 and 3 repeat points 0 and 6.
     */
    public CornerPoints computeScaled(Context context, int[] xs, int[] ys, int width, int height, float factor) {
        // The cast binds to height first, so this is a float division, not an integer one.
        float scale = (float) height / width;
        if (scale >= 1.6f) {
            scale = context.getResources().getDimension(R.dimen.y320) / height;
        } else {
            scale = context.getResources().getDimension(R.dimen.x280) / width;
        }
        // Four-thirds of the x280 width, used as the mirror line for y coordinates.
        int previewHeight = (int) (context.getResources().getDimension(R.dimen.x280) * 4f / 3);
        int verticalMargin = (int) ((context.getResources().getDimension(R.dimen.y400) - context.getResources().getDimension(R.dimen.y320)) * 0.5);
        CornerPoints tempCornerPoints = new CornerPoints();
        // This device delivers a mirrored preview, so the points are flipped on both axes
        if ("Nexus 5X".equals(Build.MODEL)) {
            // Each value is x280 minus the scaled point; for example, x280 = 600 and xs[0] * scale
            // = 150 give 450. The int cast truncates toward zero.
            tempCornerPoints.x0 = (int) ((context.getResources().getDimension(R.dimen.x280) - (xs[0] * scale)));
            tempCornerPoints.y0 = (int) (previewHeight - (ys[0] * scale));
            tempCornerPoints.x2 = (int) ((context.getResources().getDimension(R.dimen.x280) - (xs[2] * scale)));
            tempCornerPoints.y2 = (int) (previewHeight - (ys[2] * scale));
            tempCornerPoints.x4 = (int) ((context.getResources().getDimension(R.dimen.x280) - (xs[4] * scale)));
            tempCornerPoints.y4 = (int) (previewHeight - (ys[4] * scale));
            tempCornerPoints.x6 = (int) ((context.getResources().getDimension(R.dimen.x280) - (xs[6] * scale)));
            tempCornerPoints.y6 = (int) (previewHeight - (ys[6] * scale));
            tempCornerPoints.x1 = (int) ((context.getResources().getDimension(R.dimen.x280) - (xs[0] * scale)));
            tempCornerPoints.y1 = (int) (previewHeight - (ys[0] * scale));
            tempCornerPoints.x3 = (int) ((context.getResources().getDimension(R.dimen.x280) - (xs[6] * scale)));
            tempCornerPoints.y3 = (int) (previewHeight - (ys[6] * scale));
            tempCornerPoints.x5 = (int) ((context.getResources().getDimension(R.dimen.x280) - (xs[5] * scale)));
            tempCornerPoints.y5 = (int) (previewHeight - (ys[5] * scale));
            tempCornerPoints.x7 = (int) ((context.getResources().getDimension(R.dimen.x280) - (xs[7] * scale)));
            tempCornerPoints.y7 = (int) (previewHeight - (ys[7] * scale));
        } else {
            tempCornerPoints.x0 = (int) (xs[0] * scale);
            tempCornerPoints.y0 = (int) (ys[0] * scale);
            tempCornerPoints.x2 = (int) (xs[2] * scale);
            tempCornerPoints.y2 = (int) (ys[2] * scale);
            tempCornerPoints.x4 = (int) (xs[4] * scale);
            tempCornerPoints.y4 = (int) (ys[4] * scale);
            tempCornerPoints.x6 = (int) (xs[6] * scale);
            tempCornerPoints.y6 = (int) (ys[6] * scale);
            tempCornerPoints.x1 = (int) (xs[0] * scale);
            tempCornerPoints.y1 = (int) (ys[0] * scale);
            tempCornerPoints.x3 = (int) (xs[6] * scale);
            tempCornerPoints.y3 = (int) (ys[6] * scale);
            tempCornerPoints.x5 = (int) (xs[5] * scale);
            tempCornerPoints.y5 = (int) (ys[5] * scale);
            tempCornerPoints.x7 = (int) (xs[7] * scale);
            tempCornerPoints.y7 = (int) (ys[7] * scale);
        }
        return tempCornerPoints;
    }

    // For rotations other than 0 and 180 the two offsets are swapped between the axes
    public CornerPoints computeRotated(int[] xs, int[] ys, float scale, int rotation, int outerWidth, int outerHeight, int innerWidth, int innerHeight) {
        CornerPoints tempCornerPoints = new CornerPoints();
        if (rotation == 0 || rotation == 180) {
            // The scaled value is truncated before the offset is added, so the fraction is dropped
            // separately for each point.
            tempCornerPoints.x1 = (int) (xs[0] * scale) + (outerWidth - innerWidth);
            tempCornerPoints.y1 = (int) (ys[0] * scale) + (outerHeight - innerHeight);
            tempCornerPoints.x2 = (int) (xs[1] * scale) + (outerWidth - innerWidth);
            tempCornerPoints.y2 = (int) (ys[1] * scale) + (outerHeight - innerHeight);
            tempCornerPoints.x3 = (int) (xs[2] * scale) + (outerWidth - innerWidth);
            tempCornerPoints.y3 = (int) (ys[2] * scale) + (outerHeight - innerHeight);
            tempCornerPoints.x4 = (int) (xs[3] * scale) + (outerWidth - innerWidth);
            tempCornerPoints.y4 = (int) (ys[3] * scale) + (outerHeight - innerHeight);
        } else {
            // A zero input coordinate is skipped, so that output stays 0 instead of becoming just
            // the offset.
            if (xs[0] != 0) {
                tempCornerPoints.x1 = (int) (xs[0] * scale) + (outerHeight - innerHeight);
            }
            if (ys[0] != 0) {
                tempCornerPoints.y1 = (int) (ys[0] * scale) + (outerWidth - innerWidth);
            }
            if (xs[1] != 0) {
                tempCornerPoints.x2 = (int) (xs[1] * scale) + (outerHeight - innerHeight);
            }
            if (ys[1] != 0) {
                tempCornerPoints.y2 = (int) (ys[1] * scale) + (outerWidth - innerWidth);
            }
            if (xs[2] != 0) {
                tempCornerPoints.x3 = (int) (xs[2] * scale) + (outerHeight - innerHeight);
            }
            if (ys[2] != 0) {
                tempCornerPoints.y3 = (int) (ys[2] * scale) + (outerWidth - innerWidth);
            }
            if (xs[3] != 0) {
                tempCornerPoints.x4 = (int) (xs[3] * scale) + (outerHeight - innerHeight);
            }
            if (ys[3] != 0) {
                tempCornerPoints.y4 = (int) (ys[3] * scale) + (outerWidth - innerWidth);
                return tempCornerPoints;
            }
        }

        return tempCornerPoints;
    }

}

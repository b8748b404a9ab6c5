/*
 * Shows the page bitmap centred, rotated and fitted in the view, with eight handles, the
 * quadrilateral through the four corners and an optional 2x magnifier. Each onDraw rebuilds the
 * matrix and writes ImageProcessingActivity.scaleFactor. It then calls refresh, which loads the
 * crop or rotate points from that activity once per request and maps them to screen coordinates
 * with CoordinateMapper. The static arrays hold raw (start) and mapped (last) coordinates and are
 * shared by every instance. Callers set pending, reset, bitmapRotated, showOutline or
 * showMagnifier and then redraw.
 */
package com.kernal.smartvision.thocr.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.kernal.smartvision.thocr.ImageProcessingActivity;
import com.kernal.smartvision.thocr.util.BitmapLoader;
import com.kernal.smartvision.thocr.util.CoordinateMapper;
import com.kernal.smartvision.thocr.util.TouchPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the page bitmap together with eight corner and edge points,
 * their outline and an optional magnifier.
 */
public class CornerOverlayView extends View {

    /**
     * Paint used for all drawing
     */
    public Paint paint = new Paint();

    public TouchPoint topLeft = new TouchPoint();

    public TouchPoint topCenter = new TouchPoint();

    public TouchPoint topRight = new TouchPoint();

    public TouchPoint leftCenter = new TouchPoint();

    public TouchPoint bottomLeft = new TouchPoint();

    public TouchPoint rightCenter = new TouchPoint();

    public TouchPoint bottomRight = new TouchPoint();

    public TouchPoint bottomCenter = new TouchPoint();

    /**
     * Screen coordinates of the eight handles after the last applyCorners, in the same order as
     * points.
     */
    public static int[] lastX = new int[8];

    public static int[] lastY = new int[8];

    /**
     * Raw coordinates as supplied by the activity, copied before mapping changes the input arrays.
     */
    public static int[] startX = new int[8];

    public static int[] startY = new int[8];

    public static int[] cornerX = new int[8];

    public static int[] cornerY = new int[8];

    /**
     * Set from the canvas on each draw; applyCorners maps with these values, so handles are placed
     * only from inside onDraw.
     */
    public int canvasWidth;

    public int canvasHeight;

    private Matrix matrix;

    public Bitmap bitmap;

    /**
     * Fit scale for the current bitmap, recomputed on every draw.
     */
    public float scale;

    /**
     * Setting this makes the next draw reload the handle positions; refresh clears it, so each
     * request loads once.
     */
    public boolean pending = true;

    /**
     * The first load always uses the crop points, whatever reset says.
     */
    public boolean firstLoad = true;

    public int magnifiedX = 0;

    public int magnifiedY = 0;

    public boolean showMagnifier = false;

    private Path magnifierPath = new Path();

    public boolean showOutline = true;

    /**
     * Together with pending, this makes the next reload use the crop points instead of the rotate
     * points.
     */
    public boolean reset = false;

    /**
     * True when the bitmap is already rotated, so onDraw skips rotating by BitmapLoader.rotation
     * and fits the bitmap's own width.
     */
    public boolean bitmapRotated = false;

    /**
     * Only element 0 is read: value 1 draws opaque handles and edges, and any other value draws
     * translucent ones.
     */
    public int[] focusState = {1};

    public int[] heldPoint = {-2};

    /**
     * Handles run clockwise from top-left, so the corners sit at even indexes 0, 2, 4 and 6.
     */
    public List<TouchPoint> points = new ArrayList<TouchPoint>();

    public CornerOverlayView(Context context) {
        super(context);
        // The list is still empty here, so the check always passes. This order must match the
        // coordinate arrays given to setPoints.
        if (points.size() != 8) {
            points.add(topLeft);

            points.add(topCenter);

            points.add(topRight);

            points.add(rightCenter);

            points.add(bottomRight);

            points.add(bottomCenter);

            points.add(bottomLeft);

            points.add(leftCenter);
        }
    }

    /**
     * Chooses the coordinate source: the first load and reset use the crop points, and other loads
     * use the rotate points.
     */
    private void refresh() {
        if (pending) {
            pending = false;
            if (firstLoad) {
                applyCorners(ImageProcessingActivity.cropPointsX, ImageProcessingActivity.cropPointsY);
                firstLoad = false;
            } else {
                if (reset) {
                    reset = false;
                    applyCorners(ImageProcessingActivity.cropPointsX, ImageProcessingActivity.cropPointsY);
                } else {
                    applyCorners(ImageProcessingActivity.rotatePointsX, ImageProcessingActivity.rotatePointsY);
                }
            }

        }
    }

    /**
     * pointsX and pointsY must have exactly 8 entries. More overflows startX, and fewer fails in
     * the lastX loop.
     */
    private void applyCorners(int[] pointsX, int[] pointsY) {
        //Keep the unmapped coordinates
        for (int i = 0; i < pointsX.length; i++) {
            startX[i] = pointsX[i];
            startY[i] = pointsY[i];
        }
        // The same arrays are passed as input and output, so the activity's arrays can end up
        // holding mapped values; the copy above keeps the raw ones.
        CoordinateMapper.mapCorners(pointsX, pointsY, ImageProcessingActivity.scaleFactor, canvasWidth, canvasHeight,
                pointsX, pointsY);
        //set points on screen
        setPoints(pointsX, pointsY);
        // lastX and lastY record the on-screen positions just given to the handles.
        for (int n = 0; n < lastX.length; n++) {
            lastX[n] = pointsX[n];
            lastY[n] = pointsY[n];
        }
    }

    /**
     * Draws a handle as a translucent white disc of radius size, with a red ring one pixel wider
     * that is dimmer when focusState is not 1.
     */
    public void drawPoint(Canvas canvas, Paint paint, int size, TouchPoint point) {
        //Fill
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.argb(155, 255, 255, 255));
        paint.setAntiAlias(true);
        canvas.drawCircle(point.x, point.y, size, paint);
        //Outline
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        if (focusState[0] == 1) {
            paint.setColor(Color.argb(255, 255, 0, 0));
        } else {
            paint.setColor(Color.argb(155, 255, 0, 0));
        }
        paint.setAntiAlias(true);
        canvas.drawCircle(point.x, point.y, size + 1, paint);
    }

    /**
     * Edges are opaque red when focusState is 1 and translucent orange otherwise.
     */
    public void drawEdge(Canvas canvas, Paint paint, TouchPoint from, TouchPoint to) {
        paint.setStrokeWidth(5);
        if (focusState[0] == 1) {
            paint.setColor(Color.argb(255, 255, 0, 0));
        } else {
            paint.setColor(Color.argb(155, 255, 149, 0));
        }
        paint.setAntiAlias(true);
        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
    }

    /**
     * Copies one entry per handle, so both arrays need at least eight entries.
     */
    public void setPoints(int[] xPoints, int[] yPoints) {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).x = xPoints[i];
            points.get(i).y = yPoints[i];
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        if (bitmap != null) {
            matrix = new Matrix();
            // Centring comes first, so the later rotation and scale pivot on the canvas centre,
            // which is now also the bitmap centre.
            matrix.postTranslate((canvasWidth - bitmap.getWidth()) / 2.0f, (canvasHeight - bitmap.getHeight()) / 2.0f);
            if (!bitmapRotated) {
                matrix.postRotate(BitmapLoader.rotation, (float) canvasWidth / 2, (float) canvasHeight / 2);
            }
            // Upright or upside down, the bitmap width is fitted to 80% of the canvas width and
            // capped so the height stays within 60% of the canvas height. For a 1000x800 canvas
            // and a 2000x3000 bitmap, the scale is 0.4, the height 1200 exceeds 480, so the scale
            // becomes 480 / 3000 = 0.16.
            if (BitmapLoader.rotation == 0 || BitmapLoader.rotation == 180 || BitmapLoader.rotation == -180) {
                // scaleFactor is the same fit measured against the original image size, and
                // applyCorners passes it to mapCorners to place the handles.
                ImageProcessingActivity.scaleFactor = 0.8f * canvasWidth / ImageProcessingActivity.imageWidth;
                scale = 0.8f * canvasWidth / bitmap.getWidth();
                if ((scale * bitmap.getHeight()) > (0.6 * canvasHeight)) {
                    matrix.postScale((0.6f * canvasHeight) / bitmap.getHeight(), (0.6f * canvasHeight) / bitmap.getHeight(), (float) canvasWidth / 2, (float) canvasHeight / 2);
                    ImageProcessingActivity.scaleFactor = 0.6f * canvasHeight / ImageProcessingActivity.imageHeight;
                } else {
                    matrix.postScale(scale, scale, (float) canvasWidth / 2, (float) canvasHeight / 2);
                }
            } else {
                // When bitmapRotated is set, the matrix does not rotate, so the bitmap's own width
                // is fitted.
                if (bitmapRotated) {
                    ImageProcessingActivity.scaleFactor = 0.8f * canvasWidth / ImageProcessingActivity.imageHeight;
                    scale = 0.8f * canvasWidth / bitmap.getWidth();
                    if ((scale * bitmap.getHeight()) > (0.6 * canvasHeight)) {
                        matrix.postScale((0.6f * canvasHeight) / bitmap.getHeight(), (0.6f * canvasHeight) / bitmap.getHeight(), (float) canvasWidth / 2, (float) canvasHeight / 2);
                        ImageProcessingActivity.scaleFactor = 0.6f * canvasHeight / ImageProcessingActivity.imageWidth;
                    } else {
                        matrix.postScale(scale, scale, (float) canvasWidth / 2, (float) canvasHeight / 2);
                    }
                } else {
                    // For a quarter turn done by the matrix, the bitmap's height becomes its
                    // on-screen width, so width and height swap roles in the fit.
                    ImageProcessingActivity.scaleFactor = 0.8f * canvasWidth / ImageProcessingActivity.imageHeight;
                    scale = 0.8f * canvasWidth / bitmap.getHeight();
                    if ((scale * bitmap.getWidth()) > (0.6 * canvasHeight)) {
                        matrix.postScale((0.6f * canvasHeight) / bitmap.getWidth(), (0.6f * canvasHeight) / bitmap.getWidth(), (float) canvasWidth / 2, (float) canvasHeight / 2);
                        ImageProcessingActivity.scaleFactor = 0.6f * canvasHeight / ImageProcessingActivity.imageWidth;
                    } else {
                        matrix.postScale(scale, scale, (float) canvasWidth / 2, (float) canvasHeight / 2);
                    }
                }
            }
            try {
                canvas.drawBitmap(bitmap, matrix, paint);
                // refresh runs after scaleFactor and the canvas size are updated, because the
                // point mapping reads both.
                refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (showOutline) {
                for (int i = 0; i < points.size(); i++) {
                    // The handle radius is about 1/51 of the canvas width, for example 20 pixels
                    // on a 1024-wide canvas.
                    int size = (int) (0.019531259 * canvasWidth);

                    drawPoint(canvas, paint, size, points.get(i));
                }

                // Only the even-index corners are joined, so the outline is the quadrilateral
                // through handles 0, 2, 4 and 6.
                drawEdge(canvas, paint, points.get(0), points.get(2));
                drawEdge(canvas, paint, points.get(2), points.get(4));
                drawEdge(canvas, paint, points.get(4), points.get(6));
                drawEdge(canvas, paint, points.get(6), points.get(0));
            }

            if (showMagnifier) {

                // The round clip below is drawn in a software layer.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                paint.setStrokeWidth(4);
                paint.setStyle(Paint.Style.STROKE);
                if (focusState[0] == 1) {
                    paint.setColor(Color.argb(255, 255, 255, 255));
                } else {
                    paint.setColor(Color.argb(155, 255, 255, 255));
                }
                paint.setAntiAlias(true);
                // The magnifier sits at the top-left, centred at magnifierWidth + 5 on both axes,
                // with its ring two pixels outside the clip circle.
                canvas.drawCircle(ImageProcessingActivity.magnifierWidth + 5, ImageProcessingActivity.magnifierWidth + 5, ImageProcessingActivity.magnifierWidth + 2, paint);
                magnifierPath.addCircle(ImageProcessingActivity.magnifierWidth + 5, ImageProcessingActivity.magnifierWidth + 5, ImageProcessingActivity.magnifierWidth, Path.Direction.CW);

                // Doubling after centring and fitting scales the whole displayed image about the
                // origin, so screen positions double as well, which is why the shift below uses
                // twice magnifiedX and magnifiedY.
                matrix.postScale(2.0f, 2.0f);
                canvas.clipPath(magnifierPath);
                // Shifts the doubled image so (magnifiedX, magnifiedY) lands on the magnifier
                // centre. With magnifierWidth 60 and magnifiedX 300, the shift is 65 - 600 = -535,
                // and 2 * 300 - 535 = 65.
                canvas.translate(ImageProcessingActivity.magnifierWidth - (magnifiedX * 2) + 5, ImageProcessingActivity.magnifierWidth - (magnifiedY * 2) + 5);
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }
    }
}

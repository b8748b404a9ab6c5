/*
 * Overlay for the camera preview. While the stored corners are all zero, it draws a dashed
 * light-gray guide rectangle sized from the view width and height. Once setFourLines supplies
 * detected corners, it draws the four edges and dims the outside with four translucent polygons.
 * Before drawing, it maps each corner into view space by swapping x and y and mirroring one axis.
 * The check*Frame distances and the static direction are only stored and returned through their
 * accessors here. In landscape, on all but two listed models, drawing uses three quarters of the
 * canvas width.
 */
package com.kernal.smartvision.hz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.kernal.smartvision.hz.model.CornerPoints;

/**
 * 照相焦点框View定制.
 */
public final class ViewfinderView extends View {
	private static final int[] SINE_ALPHAS = { 0, 64, 128, 192, 255, 192, 128,
			64 };
	/**
	 * Static and shared by every instance; 0 means the default gray. The dashed guide ignores it
	 * and always uses gray.
	 */
	public static int lineColor = 0;

	private int viewWidth;
	private int viewHeight;

	// 检测初始点和图片边界的距离
	private int checkLeftFrame = 0;
	private int checkTopFrame = 0;
	private int checkRightFrame = 0;
	private int checkBottomFrame = 0;

	private boolean framed = false;
	/**
	 * All-zero by default, which selects the dashed guide rectangle in onDraw.
	 */
	private CornerPoints fourLines = new CornerPoints();
	/**
	 * Static, so setDirection on any instance changes the value seen by all of them.
	 */
	private static int direction = 0;

	private final Paint paint;
	private int frameStyle = 0;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paint = new Paint();
	}

	public int getCheckBottomFrame() {
		return checkBottomFrame;
	}

	public int getCheckLeftFrame() {
		return checkLeftFrame;
	}

	public int getCheckRightFrame() {
		return checkRightFrame;
	}

	public int getCheckTopFrame() {
		return checkTopFrame;
	}

	public int getDirection() {
		return direction;
	}

	/**
	 * 焦点框绘制 ondraw()方法.
	 *
	 * @param canvas
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onDraw(Canvas canvas) {
		// 绘制焦点框外的暗灰色的表面
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();

		// Landscape canvas on most models: only the left three quarters is used, e.g. a 1920x1080
		// canvas draws with viewWidth 1440.
		if (viewWidth > viewHeight && !"GT-P7500".equals(Build.MODEL)
				&& !"SM-T520".equals(Build.MODEL)) {
			viewWidth = viewWidth * 3 / 4;
		}
		if (lineColor == 0) {
			paint.setColor(Color.rgb(230, 229, 229));
		} else {
			paint.setColor(lineColor);
		}

		if (fourLines.x1 == 0 && fourLines.y1 == 0 && fourLines.x2 == 0
				&& fourLines.y2 == 0 && fourLines.x3 == 0 && fourLines.y3 == 0
				&& fourLines.x4 == 0 && fourLines.y4 == 0) {

			if (!(fourLines.x1 == 0 && fourLines.y1 == 0 && fourLines.x2 == 0
					&& fourLines.y2 == 0 && fourLines.x3 == 0 && fourLines.y3 == 0
					&& fourLines.x4 == 0 && fourLines.y4 == 0)) {

			} else {

				// Guide state: stroke-only dashed outline, drawn before any corners are known.
				paint.setColor(Color.rgb(230, 229, 229));
				paint.setStrokeWidth(5);
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				// Dashes of 10 px on and 10 px off, starting 1 px into the pattern.
				DashPathEffect effects = new DashPathEffect(new float[] { 10, 10,
						10, 10 }, 1);
				paint.setPathEffect(effects);
				Path path = new Path();
				// Exact 3:4 portrait view. E.g. 720x960: left 72, right 648, top (int)153.36 -
				// (int)28.8 = 125, bottom 921 - 220 = 701.
				if (viewWidth * 4 == viewHeight * 3) {
					path.moveTo((int) (viewWidth * 0.1),
							(int) (viewHeight * 0.96 - viewWidth * 1.067)
									- (int) (viewHeight * 0.03));
					path.lineTo((int) (viewWidth * 0.9),
							(int) (viewHeight * 0.96 - viewWidth * 1.067)
									- (int) (viewHeight * 0.03));
					path.lineTo((int) (viewWidth * 0.9),
							(int) (viewHeight * 0.96) - (int) (viewHeight * 0.23));
					path.lineTo((int) (viewWidth * 0.1),
							(int) (viewHeight * 0.96) - (int) (viewHeight * 0.23));
				} else {
					// Other sizes assume a height of width*16/9, computed in integer arithmetic.
					// E.g. width 1080: height 1920, top (int)(1440 - 1152.36) - 57 = 230, bottom
					// 1440 - 57 = 1383, left 108, right 972.
					path.moveTo((int) (viewWidth * 0.1),
							(int) (viewWidth * 16 / 9 * 0.75 - viewWidth * 1.067)
									- (int) (viewWidth * 16 / 9 * 0.03));
					path.lineTo((int) (viewWidth * 0.9),
							(int) (viewWidth * 16 / 9 * 0.75 - viewWidth * 1.067)
									- (int) (viewWidth * 16 / 9 * 0.03));
					path.lineTo((int) (viewWidth * 0.9),
							(int) (viewWidth * 16 / 9 * 0.75)
									- (int) (viewWidth * 16 / 9 * 0.03));
					path.lineTo((int) (viewWidth * 0.1),
							(int) (viewWidth * 16 / 9 * 0.75)
									- (int) (viewWidth * 16 / 9 * 0.03));
				}
				path.close();
				canvas.drawPath(path, paint);
				// Clears the dash effect and stroke style so the next draw with detected corners
				// fills its polygons solidly.
				paint.reset();

			}
		} else {
			paint.setStrokeWidth(6);
			paint.setAntiAlias(true);

			// Device-specific mapping: a corner (x, y) is drawn at (y, previewHeight - x).
			if ("Nexus 5X".equals(Build.MODEL)) {
				// The preview height is taken as 4/3 of the width and replaces viewHeight for the
				// shading, e.g. width 1080 gives 1440, so corner (100, 200) lands at (200, 1340).
				int mCameraPreviewHeight = (int) (4.0f * viewWidth / 3);
				viewHeight = mCameraPreviewHeight;
				canvas.drawLine(fourLines.y1,
						mCameraPreviewHeight - fourLines.x1, fourLines.y3,
						mCameraPreviewHeight - fourLines.x3, paint);
				canvas.drawLine(fourLines.y1,
						mCameraPreviewHeight - fourLines.x1, fourLines.y2,
						mCameraPreviewHeight - fourLines.x2, paint);
				canvas.drawLine(fourLines.y2,
						mCameraPreviewHeight - fourLines.x2, fourLines.y4,
						mCameraPreviewHeight - fourLines.x4, paint);
				canvas.drawLine(fourLines.y3,
						mCameraPreviewHeight - fourLines.x3, fourLines.y4,
						mCameraPreviewHeight - fourLines.x4, paint);

				// This branch dims with translucent white; the other branch uses the same gray as
				// PreViewfinderView.
				paint.setColor(Color.argb(80, 255, 255, 255));

				Path path = new Path();
				path.moveTo(fourLines.y4, mCameraPreviewHeight - fourLines.x4);
				path.lineTo(fourLines.y2, mCameraPreviewHeight - fourLines.x2);
				path.lineTo(0, 0);
				path.lineTo(viewWidth, 0);
				path.close();
				canvas.drawPath(path, paint);

				Path path1 = new Path();
				path1.moveTo(0, 0);
				path1.lineTo(fourLines.y2, mCameraPreviewHeight - fourLines.x2);
				path1.lineTo(fourLines.y1, mCameraPreviewHeight - fourLines.x1);
				path1.lineTo(0, viewHeight);
				path1.close();
				canvas.drawPath(path1, paint);

				Path path2 = new Path();
				path2.moveTo(fourLines.y4, mCameraPreviewHeight - fourLines.x4);
				path2.lineTo(viewWidth, 0);
				path2.lineTo(viewWidth, viewHeight);
				path2.lineTo(fourLines.y3, mCameraPreviewHeight - fourLines.x3);
				path2.close();
				canvas.drawPath(path2, paint);

				Path path3 = new Path();
				path3.moveTo(fourLines.y3, mCameraPreviewHeight - fourLines.x3);
				path3.lineTo(fourLines.y1, mCameraPreviewHeight - fourLines.x1);
				path3.lineTo(0, viewHeight);
				path3.lineTo(viewWidth, viewHeight);
				path3.close();
				canvas.drawPath(path3, paint);
			} else {
				// Default mapping: a corner (x, y) is drawn at (viewWidth - y, x); e.g. with width
				// 1080, (100, 200) lands at (880, 100). After mapping, 3 is top-left, 1 top-right,
				// 2 bottom-right and 4 bottom-left.
				canvas.drawLine(viewWidth - fourLines.y1, fourLines.x1, viewWidth
						- fourLines.y3, fourLines.x3, paint);
				canvas.drawLine(viewWidth - fourLines.y1, fourLines.x1, viewWidth
						- fourLines.y2, fourLines.x2, paint);
				canvas.drawLine(viewWidth - fourLines.y2, fourLines.x2, viewWidth
						- fourLines.y4, fourLines.x4, paint);
				canvas.drawLine(viewWidth - fourLines.y3, fourLines.x3, viewWidth
						- fourLines.y4, fourLines.x4, paint);

				paint.setColor(Color.argb(80, 108, 106, 106));

				// Each polygon spans one side between the mapped outline and the canvas border, so
				// together the four cover everything outside the outline.
				Path path = new Path();
				path.moveTo(viewWidth - fourLines.y3, fourLines.x3);
				path.lineTo(viewWidth - fourLines.y1, fourLines.x1);
				path.lineTo(viewWidth, 0);
				path.lineTo(0, 0);
				path.close();
				canvas.drawPath(path, paint);

				Path path1 = new Path();
				path1.moveTo(0, 0);
				path1.lineTo(viewWidth - fourLines.y3, fourLines.x3);
				path1.lineTo(viewWidth - fourLines.y4, fourLines.x4);
				path1.lineTo(0, viewHeight);
				path1.close();
				canvas.drawPath(path1, paint);

				Path path2 = new Path();
				path2.moveTo(viewWidth - fourLines.y1, fourLines.x1);
				path2.lineTo(viewWidth, 0);
				path2.lineTo(viewWidth, viewHeight);
				path2.lineTo(viewWidth - fourLines.y2, fourLines.x2);
				path2.close();
				canvas.drawPath(path2, paint);

				Path path3 = new Path();
				path3.moveTo(viewWidth - fourLines.y4, fourLines.x4);
				path3.lineTo(viewWidth - fourLines.y2, fourLines.x2);
				path3.lineTo(viewWidth, viewHeight);
				path3.lineTo(0, viewHeight);
				path3.close();
				canvas.drawPath(path3, paint);
			}

		}
	}

	public void setCheckBottomFrame(int checkBottomFrame) {
		this.checkBottomFrame = checkBottomFrame;
	}

	public void setCheckLeftFrame(int checkLeftFrame) {
		this.checkLeftFrame = checkLeftFrame;
	}

	public void setCheckRightFrame(int checkRightFrame) {
		this.checkRightFrame = checkRightFrame;
	}

	public void setCheckTopFrame(int checkTopFrame) {
		this.checkTopFrame = checkTopFrame;
	}

	public void setDirection(int direction) {
		ViewfinderView.direction = direction;
	}

	/**
	 * 绘制器得到四个角的位置后所作的四条线.
	 *
	 * @param fourLines
	 */
	public void setFourLines(CornerPoints fourLines) {
		this.fourLines = fourLines;

		// Invalidates the area measured in the last onDraw, which may be the trimmed width or the
		// 4:3 preview height.
		this.postInvalidateDelayed(50L, 0, 0, viewWidth, viewHeight);
	}

}

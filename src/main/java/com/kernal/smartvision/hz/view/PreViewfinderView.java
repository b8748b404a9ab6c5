/*
 * Draws a four-sided outline over a shown image and dims everything outside it. setFourLines
 * stores a CornerPoints and schedules a redraw 50 ms later. onDraw then takes its size from the
 * canvas and draws the four edges in lineColor, or light gray when lineColor is 0. It fills the
 * four gaps between the outline and the canvas borders with translucent gray. Nothing is drawn
 * while fourLines is null or all eight coordinates are zero. On one device model, matched by
 * Build.MODEL, the corners are placed rotated by half a turn.
 */
package com.kernal.smartvision.hz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.kernal.smartvision.hz.model.CornerPoints;

/**
 * 自定义现在拍照所获的照片放大缩小框.
 */
public final class PreViewfinderView extends View {

	private static final int[] SINE_ALPHAS = { 0, 64, 128, 192, 255, 192, 128,
			64 };
	/**
	 * Static, so a color set here applies to every instance; 0 selects the default gray rather
	 * than transparent black.
	 */
	public static int lineColor = 0;

	/**
	 * Refreshed from the canvas on each draw; setFourLines uses the last values as the bounds of
	 * its redraw request.
	 */
	private int viewWidth;// 框宽
	private int viewHeight;// 框高

	// 检测初始点和图片边界的距离
	private int checkLeftFrame = 0;// 左边检测距离
	private int checkTopFrame = 0;// 上面检测距离
	private int checkRightFrame = 0;// 右边检测距离
	private int checkBottomFrame = 0;// 底部检测距离

	/**
	 * Starts with all coordinates zero, so the view stays empty until setFourLines supplies
	 * corners.
	 */
	private CornerPoints fourLines = new CornerPoints();
	private final Paint paint;

	public PreViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paint = new Paint();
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

		if (lineColor == 0) {
			paint.setColor(Color.rgb(230, 229, 229));
		} else {
			paint.setColor(lineColor);

		}

		if (fourLines != null
				&& (fourLines.x1 != 0 || fourLines.y1 != 0 || fourLines.x2 != 0
						|| fourLines.y2 != 0 || fourLines.x3 != 0
						|| fourLines.y3 != 0 || fourLines.x4 != 0 || fourLines.y4 != 0)) {

			paint.setStrokeWidth(6);
			paint.setAntiAlias(true);

			// Edges join 1-3, 1-2, 2-4 and 3-4, so corners 1 and 4 are opposite each other, as are
			// 2 and 3.
			canvas.drawLine(fourLines.x1, fourLines.y1, fourLines.x3, fourLines.y3,
					paint);
			canvas.drawLine(fourLines.x1, fourLines.y1, fourLines.x2, fourLines.y2,
					paint);
			canvas.drawLine(fourLines.x2, fourLines.y2, fourLines.x4, fourLines.y4,
					paint);
			canvas.drawLine(fourLines.x3, fourLines.y3, fourLines.x4, fourLines.y4,
					paint);

			// Alpha 80 of 255 lets the image show through the dimmed area; stroke width and
			// antialiasing carry over because the paint is never reset.
			paint.setColor(Color.argb(80, 108, 106, 106));

			Path path = new Path();

			// In this branch the polygons treat corner 4 as top-left, 3 as top-right, 1 as
			// bottom-right and 2 as bottom-left, a half-turn from the other branch.
			if ("Nexus 5X".equals(Build.MODEL)) {

				path.moveTo(0, 0);
				path.lineTo(viewWidth, 0);
				path.lineTo(fourLines.x3, fourLines.y3);
				path.lineTo(fourLines.x4, fourLines.y4);
				path.close();
				canvas.drawPath(path, paint);

				Path path1 = new Path();
				path1.moveTo(0, 0);
				path1.lineTo(fourLines.x4, fourLines.y4);
				path1.lineTo(fourLines.x2, fourLines.y2);
				path1.lineTo(0, viewHeight);
				path1.close();
				canvas.drawPath(path1, paint);

				Path path2 = new Path();
				path2.moveTo(0, viewHeight);
				path2.lineTo(viewWidth, viewHeight);
				path2.lineTo(fourLines.x1, fourLines.y1);
				path2.lineTo(fourLines.x2, fourLines.y2);
				path2.close();
				canvas.drawPath(path2, paint);

				Path path3 = new Path();
				path3.moveTo(viewWidth, viewHeight);
				path3.lineTo(viewWidth, 0);
				path3.lineTo(fourLines.x3, fourLines.y3);
				path3.lineTo(fourLines.x1, fourLines.y1);
				path3.close();
				canvas.drawPath(path3, paint);

			} else {
				// Default corner layout: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right;
				// each path joins one canvas edge to the matching outline edge.
				path.moveTo(0, 0);
				path.lineTo(viewWidth, 0);
				path.lineTo(fourLines.x2, fourLines.y2);
				path.lineTo(fourLines.x1, fourLines.y1);
				path.close();
				canvas.drawPath(path, paint);

				Path path1 = new Path();
				path1.moveTo(0, 0);
				path1.lineTo(fourLines.x1, fourLines.y1);
				path1.lineTo(fourLines.x3, fourLines.y3);
				path1.lineTo(0, viewHeight);
				path1.close();
				canvas.drawPath(path1, paint);

				Path path2 = new Path();
				path2.moveTo(fourLines.x2, fourLines.y2);
				path2.lineTo(viewWidth, 0);
				path2.lineTo(viewWidth, viewHeight);
				path2.lineTo(fourLines.x4, fourLines.y4);
				path2.close();
				canvas.drawPath(path2, paint);

				Path path3 = new Path();
				path3.moveTo(fourLines.x3, fourLines.y3);
				path3.lineTo(fourLines.x4, fourLines.y4);
				path3.lineTo(viewWidth, viewHeight);
				path3.lineTo(0, viewHeight);
				path3.close();
				canvas.drawPath(path3, paint);
			}
		}
	}

	/**
	 * 绘制器得到四个角的位置后所作的四条线.
	 *
	 * @param fourLines
	 */
	public void setFourLines(CornerPoints fourLines) {
		this.fourLines = fourLines;
		// Only the region from the previous draw's size is invalidated, and the redraw runs after
		// 50 ms; postInvalidateDelayed may be called from any thread.
		this.postInvalidateDelayed(50L, 0, 0, viewWidth, viewHeight);
	}

}

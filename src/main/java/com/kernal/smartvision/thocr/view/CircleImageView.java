/*
 * Draws the image file at imagePath as a round picture with a faint white ring. Each onDraw
 * decodes the file again, scales it to a width-by-width square, paints it through a clamped bitmap
 * shader inside a circle, then recycles the decoded bitmap. imagePath must be set before the view
 * draws. If decoding fails, only the ImageView's own drawing happens and no circle is drawn.
 */
package com.kernal.smartvision.thocr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView{
    public Bitmap image;
    private BitmapShader shader;
    private Paint fillPaint;
    private Paint strokePaint;
    public String imagePath;

    public CircleImageView(Context context) {
        super(context);
        fillPaint = new Paint();
        strokePaint = new Paint();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint();
        strokePaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        image =BitmapFactory.decodeFile(imagePath);
        if (image == null){
            return;
        }
        // Both sides use the width, so the image is squared to the view width whatever the view
        // height is.
        Bitmap scaled = Bitmap.createScaledBitmap(image,getWidth(),getWidth(),false);

        fillPaint.setAntiAlias(true);
        shader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
        float centerX = (float) this.getWidth()/2;
        float centerY = (float) this.getHeight()/2;
        // The radius is 5/6 of half the width. For example, width 120 gives centerX 60 and radius
        // 30 + 20 = 50, leaving room inside the ring.
        float radius = centerX / 2.0F + centerX / 3.0F;
        canvas.drawCircle(centerX,centerY,radius,fillPaint);

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6);
        strokePaint.setAlpha(65);
        // With radius centerX - 3 and a 6-pixel stroke, the ring's outer edge lies on the view
        // edge (57 + 3 = 60 for width 120).
        canvas.drawCircle(centerX,centerY,centerX - 3,strokePaint);
        // The decoded bitmap is dropped after every draw because the next draw decodes the file
        // again.
        if (!image.isRecycled())
        {
            image.recycle();
            image = null;
        }


    }

}

package com.kernal.smartvision.thocr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class GuideLineView extends View {
    public Paint paint = new Paint();
    float size = 0;
    public GuideLineView(Context context,float size) {
        super(context);
        this.size = size ;
    }

    /**
     * The zero argument picks the direction. Zero endY draws horizontally at y = size/2; zero
     * endX draws vertically at x = size/2. If neither is zero, nothing is drawn.
     */
    public void drawGuideLine(Canvas canvas,Paint paint,float endX,float endY){
        int shadeColor = Color.argb(200,200,200,200); //半透明的颜色值
        if(endY == 0.0){
            paint.setStrokeWidth(5);
            paint.setColor(shadeColor);
            canvas.drawLine(0,size/2,endX,size/2,paint);
        }else if(endX == 0.0) {
            paint.setStrokeWidth(5);
            paint.setColor(shadeColor);
            canvas.drawLine(size/2,0,size/2,endY,paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Together these draw a cross through (size/2, size/2), each arm spanning 0 to size.
        drawGuideLine(canvas,paint,size,0);
        drawGuideLine(canvas,paint,0,size);
    }
}

/*
 * Sizes a SurfaceView to a fixed 3:4 (portrait) or 4:3 (landscape) shape, taking the width from
 * the parent's measure spec and deriving the height from it.
 */
package com.kernal.smartvision.thocr.view;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

public class AspectSurfaceView extends SurfaceView {
    Context context;
    private final boolean portrait;
    public AspectSurfaceView(Context context, boolean portrait) {
        super(context);
        this.context = context ;
        this.portrait = portrait;
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        super.onMeasure(wSpec, hSpec);
        Log.i("SurfaceView","获取显示区域参数");
        //获取显示区域参数
        int width = portrait ? 960 : 1280;
        int height = portrait ? 1280 : 960;
        float ratio = (float)width/height ;
        Log.i("SurfaceView","获取显示区域参数 radio:"+ratio);

        // 根据宽度的测量模式确定宽度
        int mode = View.MeasureSpec.getMode(wSpec);
        // EXACTLY takes the given width and AT_MOST caps the default at the limit; UNSPECIFIED
        // falls through and keeps 960 or 1280.
        switch (mode) {
            case View.MeasureSpec.EXACTLY:
                width = View.MeasureSpec.getSize(wSpec);
                break;
            case View.MeasureSpec.AT_MOST:
                width = Math.min(width, View.MeasureSpec.getSize(wSpec));
                break;
        }

        int realWidth = width;
        //根据surfaceview的窗口宽度和视频输出比例调整控件显示的高度
        int realHeight = (int) (width / ratio);
        setMeasuredDimension(realWidth, realHeight);
        Log.i("SurfaceView","CSV实际宽度:" + realWidth + "  实际高度:"+realHeight);
    }
}

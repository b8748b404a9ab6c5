package com.kernal.smartvision.photopick.listeners;

import android.view.View;

/** 选中事件接口。 */
public interface OnItemSelectListener {
    /**
     * 选中事件。
     */
    void onItemSelect(View view, int position);
}

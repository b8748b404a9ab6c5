package com.kernal.smartvision.photopick.listeners;

import android.view.View;

/** 事件接口。 */
public interface OnItemClickListener {
    /**
     * 单击事件。
     * @param position 当前的索引。
     */
    void onItemClick(View view, int position);
}

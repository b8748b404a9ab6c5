package com.kernal.smartvision.photopick.listeners;

/** 各种加载事件的接口。 */
public interface LoadListener {
    /** 加载开始。*/
    void onLoadStart();
    /** 加载结束。*/
    void onLoadFinish();
}

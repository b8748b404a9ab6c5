/*
 * Serializable holder pairing a display name with an image resource id for one enhancement option;
 * the name stays null and the id 0 until they are set.
 */
package com.kernal.smartvision.hz.model;

import java.io.Serializable;

public class EnhanceItem implements Serializable {
    private int imageRes;

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    private String name;

    /**
     * 设置名字
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取名字
     */
    public String getName() {
        return name;
    }

}

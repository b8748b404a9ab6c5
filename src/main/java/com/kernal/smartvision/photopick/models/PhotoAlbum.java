/*
 * Plain holder for one album entry: a display name, an image count and a cover path, plus a
 * selected flag that only the four-argument constructor sets. MediaRepository.queryAlbums builds
 * these entries and calls increaseCount as it groups image rows.
 */
package com.kernal.smartvision.photopick.models;

/** 相册模型。 */
public class PhotoAlbum {

    /** 相册名称。*/
    private String name;

    /** 相册内图片数量。*/
    private int count;

    /** 相册的封面路径。*/
    private String path;

    private boolean selected;

    /** 无参数的构造函数。*/
    public PhotoAlbum() {
    }

    public PhotoAlbum(String name, int count, String path) {
        this.name = name;
        this.count = count;
        this.path = path;
    }

    public PhotoAlbum(String name, int count, String path, boolean selected) {
        this.name = name;
        this.count = count;
        this.path = path;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void increaseCount() {
        count ++;
    }
}

/*
 * Reads PNG and JPEG entries from the external image MediaStore through the ContentResolver taken
 * at construction. queryAllImages and queryImagesInFolder turn rows into Doc objects holding only
 * the file path, newest first, skipping files of 10240 bytes or less. queryAlbums groups rows by
 * bucket name into PhotoAlbum entries behind a leading all-images entry. Each method opens its own
 * cursor, closes it before returning, and returns a list rather than null.
 */
package com.kernal.smartvision.photopick.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.photopick.models.PhotoAlbum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 媒体文件读取类。 */
public class MediaRepository {

    /** 内容解析者对象。*/
    private ContentResolver resolver;

    /**
     * 获取内容解析者。
     * @param context 支持当前存储库的上下文。
     */
    public MediaRepository(Context context) {
        // The repository keeps only the resolver, not the Context itself.
        resolver = context.getContentResolver();
    }

    /**
     * 返回图片文件的路径。
     */
    public List<Doc> queryAllImages() {
        // 得到游标。
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED ,
                        MediaStore.Images.Media.SIZE},
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[] {"image/png", "image/jpeg"},
                MediaStore.Images.Media.DATE_ADDED);

        // Rows are sorted by DATE_ADDED ascending and walked from the last row back, so the list
        // is newest first. Only files above 10240 bytes are kept, and the file path is stored as
        // originalPath. A missing or empty cursor gives an empty list, never null.
        List<Doc> result = null;
        if (cursor != null && cursor.moveToNext()) {
            result = new ArrayList<Doc>();
            // 从游标中获取值。
            cursor.moveToLast();
            do {
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                if(size > 1024 * 10){
                    Doc doc = new Doc();
                    doc.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    result.add(doc);
                }
            } while (cursor.moveToPrevious());
        } else {
            result = new ArrayList<Doc>();
        }
        if (cursor != null) cursor.close();
        return result;
    }

    /**
     * 返回指定图集的文件路径。
     * @param name 图集名称。
     */
    public List<Doc> queryImagesInFolder(String name) {
        // 得到游标。
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.SIZE},
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =? and (" + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?)",
                new String[] {name , "image/png", "image/jpeg"},
                MediaStore.Images.Media.DATE_ADDED);

        // Same backward walk as queryAllImages, but the selection also requires an exact
        // BUCKET_DISPLAY_NAME match.
        List<Doc> result = null;
        if (cursor != null && cursor.moveToNext()) {
            result = new ArrayList<Doc>();
            // 从游标中获取值。
            cursor.moveToLast();
            do {
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                String file = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // A row passes only if it is larger than 10240 bytes and its DATA path also
                // contains name. For example, with name "Camera", a 50000-byte file whose path
                // contains "/Camera/" is kept, while a 9000-byte one is dropped.
                if(size > 1024 * 10 && file.contains(name)){
                    Doc doc = new Doc();
                    doc.setOriginalPath(file);
                    result.add(doc);
                }
            } while (cursor.moveToPrevious());
        } else {
            result = new ArrayList<Doc>();
        }
        if (cursor != null) cursor.close();
        return result;
    }

    /** 返回所有图集列表。*/
    public List<PhotoAlbum> queryAlbums() {
        // result gets the all-images entry first, then one album per bucket, in the order buckets
        // are first met while walking backward. albums maps each bucket name to the same
        // PhotoAlbum object, so repeated rows only bump its count.
        ArrayList<PhotoAlbum> result = new ArrayList<PhotoAlbum>();
        Map<String, PhotoAlbum> albums = new HashMap<String, PhotoAlbum>();

        // No sort order is requested, so which row comes last, and therefore each album's cover,
        // follows the provider's default order.
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.SIZE},
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[] {"image/png", "image/jpeg"},
                null);

        if (cursor != null && cursor.moveToNext()) {
            cursor.moveToLast(); // 跳到最后一张。
            // This entry is built before the size filter runs. Its cover is therefore the last row
            // even when that file is under 102400 bytes, and it stays in the list with count 0 if
            // no row passes the filter.
            PhotoAlbum allAlbum = new PhotoAlbum("所有图片", 0, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)), true);
            result.add(allAlbum); // 添加至结果中。
            do {
                int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                // Albums count only files of at least 102400 bytes, ten times the 10240 threshold
                // used by the image queries, so an album's count can be lower than what
                // queryImagesInFolder lists for it. In this do-while, continue still runs
                // moveToPrevious in the condition, so a skipped row does not stall the walk.
                if (size < 1024 * 100) continue;
                allAlbum.increaseCount(); // 递增。
                String key = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                if (albums.keySet().contains(key)) {
                    albums.get(key).increaseCount();
                } else {
                     // A new bucket starts at count 1 with the current row as its cover; because
                     // the walk runs backward, that is the bucket's last row in cursor order.
                     PhotoAlbum album = new PhotoAlbum(
                             key, 1,
                             cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                     );
                    albums.put(key, album);
                    result.add(album);
                }
            } while (cursor.moveToPrevious());
        } else {
            // A missing or empty cursor gives an empty list, without the all-images entry.
            result = new ArrayList<PhotoAlbum>();
        }
        if (cursor != null) cursor.close();
        return result;
    }
}

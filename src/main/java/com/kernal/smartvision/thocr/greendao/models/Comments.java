package com.kernal.smartvision.thocr.greendao.models;

import com.kernal.smartvision.thocr.greendao.GreenDaoSession;

/**
 * A row of table COMMENTS, mapped by CommentsDao: content is bound to CREATE_TIME, time to
 * COMMENTS, location to PICTURE_PATH and docId to DOC_ID_DOC (the Doc it belongs to).
 */
public class Comments {
    private Long commentId;
    private String content;
    private String time;
    private String location;
    private long docId;

    private transient GreenDaoSession daoSession;

    public Comments(Long commentId, String content, String time, String location, long docId) {
        this.commentId = commentId;
        this.content = content;
        this.time = time;
        this.location = location;
        this.docId = docId;
    }

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getDocId() {
        return docId;
    }

    public void setDocId(long docId) {
        this.docId = docId;
    }

    /**
     * Called by CommentsDao when the entity is attached.
     */
    public void attach(GreenDaoSession daoSession) {
        this.daoSession = daoSession;
    }
}

package com.kernal.smartvision.thocr.greendao.models;

import com.kernal.smartvision.thocr.greendao.GreenDaoSession;

/**
 * A row of table COMMENTS, mapped by CommentsDao: createTime is bound to CREATE_TIME, comments to
 * COMMENTS, picturePath to PICTURE_PATH and docId to DOC_ID_DOC (the Doc it belongs to).
 */
public class Comments {
    private Long commentId;
    private String createTime;
    private String comments;
    private String picturePath;
    private long docId;

    private transient GreenDaoSession daoSession;

    public Comments(Long commentId, String createTime, String comments, String picturePath, long docId) {
        this.commentId = commentId;
        this.createTime = createTime;
        this.comments = comments;
        this.picturePath = picturePath;
        this.docId = docId;
    }

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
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

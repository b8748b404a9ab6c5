package com.kernal.smartvision.thocr.greendao.models;

import java.io.Serializable;

/**
 * One page of a document (table DOC, mapped by DocDao). The field names are the ones the code
 * calls; what each field holds:
 * createTime - the source image path (DOC_ORIGINAL_PATH),
 * thumbnailPath - the date (DOC_CREATE_TIME),
 * pages - the page number, the sort key (DOC_SEQUENCE),
 * filePath - the OCR text (OCR_RESULT),
 * content - the cropped image path (DOC_THUMBNAIL_PATH),
 * sortOrder - 1 once the page is recognised (IS_RECOGED).
 * checked is a selection flag of the lists and is not stored.
 */
public class Doc implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long docId;
    private String name;
    private String createTime;
    private String thumbnailPath;
    private int pages;
    private String filePath;
    private String content;
    private long groupId;
    private int sortOrder;

    private boolean checked;

    public Doc(Long docId, String name, String createTime, String thumbnailPath, int pages,
               String filePath, String content, long groupId, int sortOrder) {
        this.docId = docId;
        this.name = name;
        this.createTime = createTime;
        this.thumbnailPath = thumbnailPath;
        this.pages = pages;
        this.filePath = filePath;
        this.content = content;
        this.groupId = groupId;
        this.sortOrder = sortOrder;
    }

    public Doc() {
    }

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

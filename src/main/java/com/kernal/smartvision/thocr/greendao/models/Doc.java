package com.kernal.smartvision.thocr.greendao.models;

import java.io.Serializable;

/**
 * One page of a document (table DOC, mapped by DocDao). What each field holds:
 * originalPath - the source image path (DOC_ORIGINAL_PATH),
 * createDate - the date (DOC_CREATE_TIME),
 * pages - the page number, the sort key (DOC_SEQUENCE),
 * ocrResult - the OCR text (OCR_RESULT),
 * croppedPath - the cropped image path (DOC_THUMBNAIL_PATH),
 * recognized - 1 once the page is recognised (IS_RECOGED).
 * checked is a selection flag of the lists and is not stored.
 */
public class Doc implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long docId;
    private String name;
    private String originalPath;
    private String createDate;
    private int pages;
    private String ocrResult;
    private String croppedPath;
    private long groupId;
    private int recognized;

    private boolean checked;

    public Doc(Long docId, String name, String originalPath, String createDate, int pages,
               String ocrResult, String croppedPath, long groupId, int recognized) {
        this.docId = docId;
        this.name = name;
        this.originalPath = originalPath;
        this.createDate = createDate;
        this.pages = pages;
        this.ocrResult = ocrResult;
        this.croppedPath = croppedPath;
        this.groupId = groupId;
        this.recognized = recognized;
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

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public String getOcrResult() {
        return ocrResult;
    }

    public void setOcrResult(String ocrResult) {
        this.ocrResult = ocrResult;
    }

    public String getCroppedPath() {
        return croppedPath;
    }

    public void setCroppedPath(String croppedPath) {
        this.croppedPath = croppedPath;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getRecognized() {
        return recognized;
    }

    public void setRecognized(int recognized) {
        this.recognized = recognized;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

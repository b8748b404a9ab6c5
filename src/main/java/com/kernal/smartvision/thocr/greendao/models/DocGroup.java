package com.kernal.smartvision.thocr.greendao.models;

import com.kernal.smartvision.thocr.greendao.DocDao;
import com.kernal.smartvision.thocr.greendao.GreenDaoSession;

import org.greenrobot.greendao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * A folder of pages (table DOC_GROUP, mapped by DocGroupDao). createTime holds the date and
 * thumbnailPath the cover image (a page's cropped image). Its docs are the Doc rows whose groupId
 * is this groupId; they are loaded on first use and kept until resetDocs.
 * selected is the grid's selection flag and is not stored.
 */
public class DocGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long groupId;
    private String groupName;
    private String createTime;
    private String thumbnailPath;

    public boolean selected;

    private List<Doc> docs;

    /**
     * The session is not serialized: a group read back from an Intent gets it again through
     * setDaoSession.
     */
    private transient GreenDaoSession daoSession;

    public DocGroup(Long groupId, String groupName, String createTime, String thumbnailPath) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.createTime = createTime;
        this.thumbnailPath = thumbnailPath;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Called by DocGroupDao when the entity is attached, and by callers for a deserialized group.
     */
    public void setDaoSession(GreenDaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Loads the docs through DocDao on first use and keeps them; resetDocs drops the kept list.
     */
    public List<Doc> getDocs() {
        if (docs == null) {
            final GreenDaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DocDao targetDao = daoSession.getDocDao();
            List<Doc> docsNew = targetDao.findByGroupId(groupId);
            synchronized (this) {
                if (docs == null) {
                    docs = docsNew;
                }
            }
        }
        return docs;
    }

    public synchronized void resetDocs() {
        docs = null;
    }
}

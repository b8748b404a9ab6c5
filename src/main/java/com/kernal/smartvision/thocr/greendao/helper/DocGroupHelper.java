package com.kernal.smartvision.thocr.greendao.helper;

import com.kernal.smartvision.thocr.aplication.RecycleApplication;
import com.kernal.smartvision.thocr.greendao.DocGroupDao;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;

import java.util.List;

/**
 * DocGroup rows through the application's session.
 */
public class DocGroupHelper {

    private static DocGroupDao getDao() {
        return RecycleApplication.daoSession.getDocGroupDao();
    }

    /** Inserts the group and sets its new groupId. */
    public static void insertGroup(DocGroup group) {
        getDao().insert(group);
    }

    public static void updateGroup(DocGroup group) {
        getDao().update(group);
    }

    public static List<DocGroup> loadAllGroups() {
        return getDao().loadAll();
    }

    /** Newest group first: get(0) is the last one inserted. */
    public static List<DocGroup> loadGroupsDescending() {
        return getDao().queryBuilder().orderDesc(DocGroupDao.Properties.groupId).list();
    }

    /** null when there is no such group. */
    public static DocGroup loadGroup(Long groupId) {
        return getDao().load(groupId);
    }

    public static void deleteGroups(List<DocGroup> groups) {
        getDao().deleteInTx(groups);
    }

    public static void deleteGroupById(Long groupId) {
        getDao().deleteByKey(groupId);
    }
}

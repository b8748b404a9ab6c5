package com.kernal.smartvision.thocr.greendao.helper;

import com.kernal.smartvision.thocr.aplication.RecycleApplication;
import com.kernal.smartvision.thocr.greendao.DocDao;
import com.kernal.smartvision.thocr.greendao.models.Doc;

import java.util.List;

/**
 * Doc rows through the application's session.
 */
public class DocHelper {

    private static DocDao getDao() {
        return RecycleApplication.daoSession.getDocDao();
    }

    /** Inserts the doc and sets its new docId. */
    public static void insertDoc(Doc doc) {
        getDao().insert(doc);
    }

    public static void updateDoc(Doc doc) {
        getDao().update(doc);
    }

    /** Updates the docs in one transaction. */
    public static void updateDocs(List<Doc> docs) {
        getDao().updateInTx(docs);
    }

    public static void updateDocs(Doc... docs) {
        getDao().updateInTx(docs);
    }

    public static void deleteDocs(List<Doc> docs) {
        getDao().deleteInTx(docs);
    }

    public static void deleteDocById(Long docId) {
        getDao().deleteByKey(docId);
    }

    /** The docs of one group, in insertion order; callers sort them by getPages. */
    public static List<Doc> queryByGroupId(long groupId) {
        return getDao().findByGroupId(groupId);
    }
}

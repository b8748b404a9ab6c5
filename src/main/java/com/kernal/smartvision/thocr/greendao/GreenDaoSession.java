/*
 * Builds one DAO per entity over a shared database. Each DAO is made from a clone of the master's
 * DaoConfig, with its own identity scope of the given type. Each DAO is registered by entity class
 * so that generic session calls find the right one. The three getters return these same instances
 * for the session's lifetime.
 */
package com.kernal.smartvision.thocr.greendao;

import com.kernal.smartvision.thocr.greendao.models.Comments;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The session: one DAO per entity, each with its own copy of the master's DaoConfig.
 */
public class GreenDaoSession extends AbstractDaoSession {

    private final DaoConfig docDaoConfig;
    private final DaoConfig docGroupDaoConfig;
    private final DaoConfig commentsDaoConfig;

    private final DocDao docDao;
    private final DocGroupDao docGroupDao;
    private final CommentsDao commentsDao;

    public GreenDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity cache, so cached entities are not shared
        // with other sessions from the same master. initIdentityScope runs before the DAO is made,
        // since the DAO takes its cache from the config.
        docDaoConfig = daoConfigMap.get(DocDao.class).clone();
        docDaoConfig.initIdentityScope(type);

        docGroupDaoConfig = daoConfigMap.get(DocGroupDao.class).clone();
        docGroupDaoConfig.initIdentityScope(type);

        commentsDaoConfig = daoConfigMap.get(CommentsDao.class).clone();
        commentsDaoConfig.initIdentityScope(type);

        // Each DAO gets this session so the entities it attaches can load their related rows.
        docDao = new DocDao(docDaoConfig, this);
        docGroupDao = new DocGroupDao(docGroupDaoConfig, this);
        commentsDao = new CommentsDao(commentsDaoConfig, this);

        // Maps each entity class to its DAO; generic calls such as insert(entity) look the DAO up
        // here.
        registerDao(Doc.class, docDao);
        registerDao(DocGroup.class, docGroupDao);
        registerDao(Comments.class, commentsDao);
    }

    public DocDao getDocDao() {
        return docDao;
    }

    public DocGroupDao getDocGroupDao() {
        return docGroupDao;
    }

    public CommentsDao getCommentsDao() {
        return commentsDao;
    }
}

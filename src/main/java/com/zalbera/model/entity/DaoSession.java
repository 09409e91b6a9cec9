/*
 * Holds one DAO per entity for a single session, built from the configs that DaoMaster registered.
 * Each config is cloned before its identity scope is set, so sessions never share cached entities.
 * registerDao lets the session's generic insert, update and load calls find the DAO by entity
 * class.
 */
package com.zalbera.model.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final PhotoEntityDao photoEntityDao;
    private final UploadParamDao uploadParamDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Both classes must be in daoConfigMap, which DaoMaster's constructor ensures; a missing
        // one fails here.
        DaoConfig photoEntityDaoConfig = daoConfigMap.get(PhotoEntityDao.class).clone();
        photoEntityDaoConfig.initIdentityScope(type);

        DaoConfig uploadParamDaoConfig = daoConfigMap.get(UploadParamDao.class).clone();
        uploadParamDaoConfig.initIdentityScope(type);

        photoEntityDao = new PhotoEntityDao(photoEntityDaoConfig, this);
        uploadParamDao = new UploadParamDao(uploadParamDaoConfig, this);

        registerDao(PhotoEntity.class, photoEntityDao);
        registerDao(UploadParam.class, uploadParamDao);
    }

    public PhotoEntityDao getPhotoEntityDao() {
        return photoEntityDao;
    }

    public UploadParamDao getUploadParamDao() {
        return uploadParamDao;
    }
}

/*
 * Builds a greenDAO session over one SQLiteDatabase that holds the DAOs for UploadVideoInfo and
 * User. For each DAO, the constructor clones its config from the map, attaches an identity scope
 * of the given type, then creates and registers the DAO so the session's generic entity calls
 * reach it.
 */
package cn.galrotro.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig uploadVideoInfoDaoConfig;
    private final DaoConfig userDaoConfig;

    private final UploadVideoInfoDao uploadVideoInfoDao;
    private final UserDao userDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope instead of sharing the map's config; a
        // missing map entry makes this line throw a NullPointerException.
        uploadVideoInfoDaoConfig = daoConfigMap.get(UploadVideoInfoDao.class).clone();
        uploadVideoInfoDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        uploadVideoInfoDao = new UploadVideoInfoDao(uploadVideoInfoDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(UploadVideoInfo.class, uploadVideoInfoDao);
        registerDao(User.class, userDao);
    }
    
    public void clear() {
        uploadVideoInfoDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
    }

    public UploadVideoInfoDao getUploadVideoInfoDao() {
        return uploadVideoInfoDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}

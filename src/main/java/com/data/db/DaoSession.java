/*
 * Holds one DAO per entity type for a single greenDAO session. The constructor copies each
 * registered DaoConfig from the map DaoMaster passes in and gives the copy an identity scope of
 * the requested type. It then builds the DAO on that copy with this session as owner and registers
 * the DAO under its entity class, so generic session calls can find it. The getters return those
 * DAOs, and clear() empties their caches.
 */
package com.data.db;

import com.vallarex.SrcName2Oth;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session config copies; their identity scopes hold the entities cached by this
     * session.
     */
    public final DaoConfig srcName2OthDaoConfig;
    public final DaoConfig vODKindDaoConfig;
    public final DaoConfig vODMovieDaoConfig;
    public final DaoConfig vODMovieDetailDaoConfig;
    public final DaoConfig vODMovieUrlDaoConfig;

    public final SrcName2OthDao srcName2OthDao;
    public final VODKindDao vODKindDao;
    public final VODMovieDao vODMovieDao;
    public final VODMovieDetailDao vODMovieDetailDao;
    public final VODMovieUrlDao vODMovieUrlDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // each session works on its own copy of the DAO configs
        srcName2OthDaoConfig = new DaoConfig(daoConfigMap.get(SrcName2OthDao.class));
        // The scope type comes from the caller, for example IdentityScopeType.Session from
        // DaoMaster.newSession().
        srcName2OthDaoConfig.initIdentityScope(type);
        vODKindDaoConfig = new DaoConfig(daoConfigMap.get(VODKindDao.class));
        vODKindDaoConfig.initIdentityScope(type);
        vODMovieDaoConfig = new DaoConfig(daoConfigMap.get(VODMovieDao.class));
        vODMovieDaoConfig.initIdentityScope(type);
        vODMovieDetailDaoConfig = new DaoConfig(daoConfigMap.get(VODMovieDetailDao.class));
        vODMovieDetailDaoConfig.initIdentityScope(type);
        vODMovieUrlDaoConfig = new DaoConfig(daoConfigMap.get(VODMovieUrlDao.class));
        vODMovieUrlDaoConfig.initIdentityScope(type);
        // The DAOs are built only after their configs have identity scopes, because each DAO takes
        // its scope from its config.
        srcName2OthDao = new SrcName2OthDao(srcName2OthDaoConfig,this);
        vODKindDao = new VODKindDao(vODKindDaoConfig,this);
        vODMovieDao = new VODMovieDao(vODMovieDaoConfig,this);
        vODMovieDetailDao = new VODMovieDetailDao(vODMovieDetailDaoConfig,this);
        vODMovieUrlDao = new VODMovieUrlDao(vODMovieUrlDaoConfig,this);

        // Registration maps each entity class to its DAO, which lets session-level calls such as
        // insert or load pick the DAO from the entity's class.
        registerDao(SrcName2Oth.class, srcName2OthDao);
        registerDao(VODKind.class, vODKindDao);
        registerDao(VODMovie.class, vODMovieDao);
        registerDao(VODMovieDetail.class, vODMovieDetailDao);
        registerDao(VODMovieUrl.class, vODMovieUrlDao);
    }
    
    /**
     * Calls clearIdentityScope() on each config, which affects only this session's copies.
     */
    public void clear() {
        srcName2OthDaoConfig.clearIdentityScope();
        vODKindDaoConfig.clearIdentityScope();
        vODMovieDaoConfig.clearIdentityScope();
        vODMovieDetailDaoConfig.clearIdentityScope();
        vODMovieUrlDaoConfig.clearIdentityScope();
    }

    public SrcName2OthDao getSrcName2OthDao() {
        return srcName2OthDao;
    }

    public VODKindDao getVODKindDao() {
        return vODKindDao;
    }

    public VODMovieDao getVODMovieDao() {
        return vODMovieDao;
    }

    public VODMovieDetailDao getVODMovieDetailDao() {
        return vODMovieDetailDao;
    }

    public VODMovieUrlDao getVODMovieUrlDao() {
        return vODMovieUrlDao;
    }

}

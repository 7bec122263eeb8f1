package com.data.db;

import com.vallarex.SrcName2Oth;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;

import j.a.a.c;
import j.a.a.i.d_2;
import j.a.a.j.a;

import java.util.Map;

/**
 * Holds one DAO for each entity, all sharing this session's database.
 */
public class DaoSession extends c {

    public final a srcName2OthDaoConfig;
    public final a vODKindDaoConfig;
    public final a vODMovieDaoConfig;
    public final a vODMovieDetailDaoConfig;
    public final a vODMovieUrlDaoConfig;

    public final SrcName2OthDao srcName2OthDao;
    public final VODKindDao vODKindDao;
    public final VODMovieDao vODMovieDao;
    public final VODMovieDetailDao vODMovieDetailDao;
    public final VODMovieUrlDao vODMovieUrlDao;

    public DaoSession(j.a.a.h.a db, d_2 type, Map<Class<? extends j.a.a.a<?, ?>>, a>
            daoConfigMap) {
        super(db);
        // each session works on its own copy of the DAO configs
        srcName2OthDaoConfig = new a(daoConfigMap.get(SrcName2OthDao.class));
        srcName2OthDaoConfig.a(type);
        vODKindDaoConfig = new a(daoConfigMap.get(VODKindDao.class));
        vODKindDaoConfig.a(type);
        vODMovieDaoConfig = new a(daoConfigMap.get(VODMovieDao.class));
        vODMovieDaoConfig.a(type);
        vODMovieDetailDaoConfig = new a(daoConfigMap.get(VODMovieDetailDao.class));
        vODMovieDetailDaoConfig.a(type);
        vODMovieUrlDaoConfig = new a(daoConfigMap.get(VODMovieUrlDao.class));
        vODMovieUrlDaoConfig.a(type);
        // The configs must be fully prepared before the DAOs that use them are built.
        srcName2OthDao = new SrcName2OthDao(srcName2OthDaoConfig,this);
        vODKindDao = new VODKindDao(vODKindDaoConfig,this);
        vODMovieDao = new VODMovieDao(vODMovieDaoConfig,this);
        vODMovieDetailDao = new VODMovieDetailDao(vODMovieDetailDaoConfig,this);
        vODMovieUrlDao = new VODMovieUrlDao(vODMovieUrlDaoConfig,this);

        registerDao(SrcName2Oth.class, srcName2OthDao);
        registerDao(VODKind.class, vODKindDao);
        registerDao(VODMovie.class, vODMovieDao);
        registerDao(VODMovieDetail.class, vODMovieDetailDao);
        registerDao(VODMovieUrl.class, vODMovieUrlDao);
    }
    
    /**
     * Calls a() on each config, which affects only this session's copies.
     */
    public void clear() {
        srcName2OthDaoConfig.a();
        vODKindDaoConfig.a();
        vODMovieDaoConfig.a();
        vODMovieDetailDaoConfig.a();
        vODMovieUrlDaoConfig.a();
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

/*
 * Keeps two greenDAO databases behind one shared object: data.db holds the catalog of kinds,
 * movies, a movie detail and movie URLs, while oth.db holds favorites, watch history, per-URL play
 * progress and source-name mappings. Every query and write goes through the write session of one
 * of the two stores. Favorites and history share a single movie row in oth.db, matched by kid, pid
 * and mid and carrying two flags; the row and its played URLs are deleted only when neither flag
 * is left. Most writes end by detaching the affected DAO's cached entities so later queries read
 * fresh rows.
 */
package com.data.db.cls;

import com.data.db.SrcName2OthDao;
import com.data.db.VODKindDao;
import com.data.db.VODMovieDao;
import com.data.db.VODMovieUrlDao;
import com.vallarex.SrcName2Oth;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;
import com.rendara.utils.MLog;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DBMgr {
	public final static String TAG = DBMgr.class.getSimpleName();
	/**
	 * Shared instance, created on the first Ins() call and reset to null by release().
	 */
	public static DBMgr ins;

	/**
	 * Lazily builds the shared instance, checking again inside the class lock so two threads
	 * arriving together create only one; after release() the next call builds a new one and
	 * reopens both files.
	 */
	public static DBMgr Ins() {
		if (ins == null)
			synchronized (DBMgr.class) {
				if (ins == null)
					ins = new DBMgr();
			}
		return ins;
	}

	/**
	 * Catalog store (data.db): kinds, movies, movie detail and movie URLs.
	 */
	public GreenDaoMovieOpCls vodDataDB;
	/**
	 * User store (oth.db): favorite and history movies, played URLs with their progress, and
	 * SrcName2Oth rows.
	 */
	public GreenDaoMovieOpCls othDB;

	/**
	 * Each GreenDaoDB opens its database file at once, so building this object touches disk for
	 * both stores.
	 */
	public DBMgr() {
		vodDataDB = new GreenDaoDB("data.db");
		othDB = new GreenDaoDB("oth.db");
	}

	/**
	 * Closes both stores and clears the shared instance; this object's fields are null afterwards,
	 * so its other methods must not be called again, only a fresh Ins().
	 */
	public void release() {
		if (vodDataDB != null) {
			vodDataDB.release();
			vodDataDB = null;
		}
		if (othDB != null) {
			othDB.release();
			othDB = null;
		}
		ins = null;
	}

	/**
	 * Cache methods only detach the entities the DAO keeps in its identity scope, so later loads
	 * come from disk; the matching Datas methods delete every row of the table.
	 */
	public void clearVodKindCache() {
		vodDataDB.getWDaoSession().getVODKindDao().detachAll();
	}

	public void clearVodKindDatas() {
		vodDataDB.getWDaoSession().getVODKindDao().deleteAll();
	}

	public void clearVodMovieCache() {
		vodDataDB.getWDaoSession().getVODMovieDao().detachAll();
	}

	public void clearVodMovieDatas() {
		vodDataDB.getWDaoSession().getVODMovieDao().deleteAll();
	}

	public void clearVodMovieDetailCache() {
		vodDataDB.getWDaoSession().getVODMovieDetailDao().detachAll();
	}

	public void clearVodMovieDetailDatas() {
		vodDataDB.getWDaoSession().getVODMovieDetailDao().deleteAll();
	}

	public void clearVodMovieUrlsCache() {
		vodDataDB.getWDaoSession().getVODMovieUrlDao().detachAll();
	}

	public void clearVodMovieUrlsDatas() {
		vodDataDB.getWDaoSession().getVODMovieUrlDao().deleteAll();
	}

	public void clearOthVodMovieCache() {
		othDB.getWDaoSession().getVODMovieDao().detachAll();
	}

	public void clearOthVodMovieDatas() {
		othDB.getWDaoSession().getVODMovieDao().deleteAll();
	}
	
	public void clearOthPlayedMovieUrlCache() {
		othDB.getWDaoSession().getVODMovieUrlDao().detachAll();
	}

	public void clearOthPlayedMovieUrlDatas() {
		othDB.getWDaoSession().getVODMovieUrlDao().deleteAll();
	}
	
	public void clearSrcName2OthCache() {
		othDB.getWDaoSession().getSrcName2OthDao().detachAll();
	}

	public void clearSrcName2OthDatas() {
		othDB.getWDaoSession().getSrcName2OthDao().deleteAll();
	}

	/**
	 * Returns the built query rather than its result, so the caller decides whether to run list()
	 * or unique() or to reuse it.
	 */
	public Query<SrcName2Oth> getQueryForSrcName2Oth(String srcName){
		QueryBuilder<SrcName2Oth> qb = othDB.getWDaoSession().getSrcName2OthDao().queryBuilder();
		qb.where(SrcName2OthDao.Properties.SrcName.eq(srcName));
		return qb.build();
	}

	public SrcName2Oth querySrcName2OthForName(String srcName){
		QueryBuilder<SrcName2Oth> qb = othDB.getWDaoSession().getSrcName2OthDao().queryBuilder();
		qb.where(SrcName2OthDao.Properties.SrcName.eq(srcName));
		// greenDAO's unique() gives null when no row matches and throws when several do.
		return qb.unique();
	}
	
	public Query<SrcName2Oth> getQueryForSrcName2OthForEnName(String enName){
		QueryBuilder<SrcName2Oth> qb = othDB.getWDaoSession().getSrcName2OthDao().queryBuilder();
		qb.where(SrcName2OthDao.Properties.EnName.eq(enName));
		// Caps the result at one row, so unique() on this query cannot fail when several rows
		// share an English name.
		qb.limit(1);
		return qb.build();
	}

	public void insertSrcName2Oths(List<SrcName2Oth> srcName2Oths) {
		// Tries the whole list in one transaction first; if that throws, each item goes through
		// insertSrcName2Oth, which updates an existing row with the same SrcName instead of
		// inserting a second one.
		try {
			othDB.getWDaoSession().getSrcName2OthDao().insertInTx(srcName2Oths);
		} catch (Exception e) {
			int len = srcName2Oths.size();
			for (int i = 0; i < len; i++) {
				insertSrcName2Oth(srcName2Oths.get(i));
			}
		}
		clearSrcName2OthCache();
	}
	
	public void insertSrcName2Oth(SrcName2Oth srcName2Oth) {
		try {
			// A lookup that finds several rows with this name throws; the empty catch then leaves
			// the table unchanged.
			SrcName2Oth record = querySrcName2OthForName(srcName2Oth.getSrcName());
			if (record == null) othDB.getWDaoSession().getSrcName2OthDao().insert(srcName2Oth);
			else {
				// Only the English name is copied onto the stored row; other fields of the
				// argument are ignored.
				record.setEnName(srcName2Oth.getEnName());
				othDB.getWDaoSession().getSrcName2OthDao().update(record);
			}
		} catch (Exception e) {
		}
		clearSrcName2OthCache();
	}
	
	public void insertVodMovies(List<VODMovie> movies) {
		// Bulk insert in one transaction; when it fails, each movie is retried alone and any that
		// still throws is skipped, so the others are still stored.
		try {
			vodDataDB.getWDaoSession().getVODMovieDao().insertInTx(movies);
		} catch (Exception e) {
			e.printStackTrace();
			int len = movies.size();
			for (int i = 0; i < len; i++) {
				VODMovie movie = movies.get(i);
				MLog.d(TAG, "insertVodMovies " + movie);
				try {
					vodDataDB.getWDaoSession().getVODMovieDao().insert(movie);
				} catch (Exception ee) {
				}
			}
		}
		clearVodMovieCache();
	}

	/**
	 * This and the next three inserts let exceptions reach the caller and do not detach cached
	 * entities.
	 */
	public void insertVodKinds(List<VODKind> kinds) {
		vodDataDB.getWDaoSession().getVODKindDao().insertInTx(kinds);
	}
	
	public void insertVodKind(VODKind kind) {
		vodDataDB.getWDaoSession().getVODKindDao().insert(kind);
	}

	public void insertVodMovieUrls(List<VODMovieUrl> urls) {
		vodDataDB.getWDaoSession().getVODMovieUrlDao().insertInTx(urls);
	}
	
	public void insertVodMovieDetail(VODMovieDetail detail) {
		vodDataDB.getWDaoSession().getVODMovieDetailDao().insert(detail);
	}
	
	public ArrayList<VODKind> queryVodKindsForPid(int pid) {
		QueryBuilder<VODKind> qb = vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
		qb.where(VODKindDao.Properties.Pid.eq(pid));
		return (ArrayList<VODKind>) qb.list();
	}

	public ArrayList<VODKind> queryVodKindsForPidKid(int pid, int kid) {
		QueryBuilder<VODKind> qb = vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
		qb.where(VODKindDao.Properties.Pid.eq(pid), VODKindDao.Properties.Kid.eq(kid));
		return (ArrayList<VODKind>) qb.list();
	}
	
	public VODKind queryVodKind(int pid, int kid, String name) {
		QueryBuilder<VODKind> qb = vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
		qb.where(VODKindDao.Properties.Pid.eq(pid), VODKindDao.Properties.Kid.eq(kid), VODKindDao.Properties.Name.eq(name));
		return qb.unique();
	}
	
	public void updateVodKind(VODKind update) {
		try {
			// Looks the kind up by kid alone; when no row has that kid the lookup returns null,
			// when several do it throws, and in both cases the catch absorbs the failure and
			// nothing is written.
			VODKind kind = queryVodKind(update.getKid());
			// Copies the paging counters and name onto the stored row, leaving its id, pid and kid
			// as they are.
			kind.setUiPageIndex(update.getUiPageIndex());
			kind.setCachePageIndex(update.getCachePageIndex());
			kind.setTotalMovieNum(update.getTotalMovieNum());
			kind.setUiPageTotalNum(update.getUiPageTotalNum());
			kind.setCachePageTotalNum(update.getCachePageTotalNum());
			kind.setName(update.getName());
			vodDataDB.getWDaoSession().getVODKindDao().update(kind);
			clearVodKindCache();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Argument order differs from queryVodKind(pid, kid, name): here the first int is the row id.
	 */
	public VODKind queryVodKind(int id, int pid, int kid) {
		QueryBuilder<VODKind> qb = vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
		qb.where(VODKindDao.Properties.Pid.eq(pid), VODKindDao.Properties.Kid.eq(kid), VODKindDao.Properties.Id.eq(id));
		return qb.unique();
	}
	
	public VODKind queryVodKind(int kid) {
		QueryBuilder<VODKind> qb = vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
		qb.where(VODKindDao.Properties.Kid.eq(kid));
		return qb.unique();
	}
	
	public List<VODKind> queryVodKinds() {
		return vodDataDB.getWDaoSession().getVODKindDao().queryBuilder().list();
	}

	public List<VODMovie> queryVodMoviesForKind(int kid, int page) {
		// A kid of -1 pages by 8, any other kid by 12; for kid 5 and page 2 the query skips 24
		// rows and returns up to 12.
		int pageSize = (kid == -1) ? 8 : 12;
		QueryBuilder<VODMovie> qb = vodDataDB.getWDaoSession().getVODMovieDao().queryBuilder();
		qb.where(VODMovieDao.Properties.Kid.eq(kid));
		qb.offset(page * pageSize);
		qb.limit(pageSize);
		return qb.list();
	}

	public int queryFavMovieNum() {
		QueryBuilder<VODMovie> qb = othDB.getWDaoSession().getVODMovieDao().queryBuilder();
		qb.where(VODMovieDao.Properties.IsFav.eq(true));
		// count() returns a long, narrowed to int here.
		return (int) qb.count();
	}

	public List<VODMovie> queryFavVodMovies() {
		QueryBuilder<VODMovie> qb = othDB.getWDaoSession().getVODMovieDao().queryBuilder();
		qb.where(VODMovieDao.Properties.IsFav.eq(true));
		return qb.list();
	}

	public List<VODMovie> queryFavVodMovies(int page) {
		QueryBuilder<VODMovie> qb = othDB.getWDaoSession().getVODMovieDao().queryBuilder();
		qb.where(VODMovieDao.Properties.IsFav.eq(true));
		// Pages of 12: page 0 covers rows 0 to 11, page 1 rows 12 to 23.
		qb.offset(page * 12);
		qb.limit(12);
		return qb.list();
	}

	public int queryHistoryMovieNum() {
		QueryBuilder<VODMovie> qb = othDB.getWDaoSession().getVODMovieDao().queryBuilder();
		qb.where(VODMovieDao.Properties.IsHistory.eq(true));
		return (int) qb.count();
	}

	public List<VODMovie> queryHistoryVodMovies() {
		QueryBuilder<VODMovie> qb = othDB.getWDaoSession().getVODMovieDao().queryBuilder();
		qb.where(VODMovieDao.Properties.IsHistory.eq(true));
		return qb.list();
	}

	public List<VODMovie> queryHistoryVodMovies(int page) {
		QueryBuilder<VODMovie> qb = othDB.getWDaoSession().getVODMovieDao().queryBuilder();
		qb.where(VODMovieDao.Properties.IsHistory.eq(true));
		qb.offset(page * 12);
		qb.limit(12);
		return qb.list();
	}

	/**
	 * Finds the oth.db copy of a catalog movie by kid, pid and mid; unique() throws if several
	 * rows share that triple.
	 */
	public VODMovie queryVodMovieForOthDB(VODMovie movie) {
		QueryBuilder<VODMovie> qb = othDB.getWDaoSession().getVODMovieDao().queryBuilder();
		qb.where(VODMovieDao.Properties.Kid.eq(movie.getKid()), VODMovieDao.Properties.Pid.eq(movie.getPid()),
				VODMovieDao.Properties.Mid.eq(movie.getMid()));
		return qb.unique();
	}

	/**
	 * Returns the first row listed, or null when the table is empty; no filter is applied, so the
	 * result depends only on what the table holds.
	 */
	public VODMovieDetail queryVodMovieDetail() {
		List<VODMovieDetail> details = vodDataDB.getWDaoSession().getVODMovieDetailDao().queryBuilder().list();
		if (details != null && details.size() > 0)
			return details.get(0);
		return null;
	}

	public VODMovieUrl queryVodMovieUrl(VODMovie movie) {
		MLog.d(TAG, String.format("queryVodMovieUrl playPos=%d", movie.getPlayPos()));
		QueryBuilder<VODMovieUrl> qb = vodDataDB.getWDaoSession().getVODMovieUrlDao().queryBuilder();
		qb.where(VODMovieUrlDao.Properties.Kid.eq(movie.getKid()), VODMovieUrlDao.Properties.Pid.eq(movie.getPid()),
				VODMovieUrlDao.Properties.Mid.eq(movie.getMid()));
		// playPos serves as a zero-based row offset among the movie's URLs: playPos 3 skips three
		// matching rows and returns the fourth, or null when fewer exist.
		qb.offset(movie.getPlayPos());
		qb.limit(1);
		List<VODMovieUrl> urls = qb.list();
		if (urls != null && urls.size() > 0)
			return urls.get(0);
		return null;
	}
	
	/**
	 * A played URL is identified by kid, pid, mid, the URL string and its index together.
	 */
	public VODMovieUrl queryPlayedMovieUrl(VODMovieUrl movieUrl) {
		QueryBuilder<VODMovieUrl> qb = othDB.getWDaoSession().getVODMovieUrlDao().queryBuilder();
		qb.where(VODMovieUrlDao.Properties.Kid.eq(movieUrl.getKid()), VODMovieUrlDao.Properties.Pid.eq(movieUrl.getPid()),
				VODMovieUrlDao.Properties.Mid.eq(movieUrl.getMid()),
				VODMovieUrlDao.Properties.Url.eq(movieUrl.getUrl()),
				VODMovieUrlDao.Properties.UrlIndex.eq(movieUrl.getUrlIndex()));
		return qb.unique();
	}

	public List<VODMovieUrl> queryPlayedMovieUrlsForVodMovie(VODMovie movie) {
		QueryBuilder<VODMovieUrl> qb = othDB.getWDaoSession().getVODMovieUrlDao().queryBuilder();
		qb.where(VODMovieUrlDao.Properties.Kid.eq(movie.getKid()), VODMovieUrlDao.Properties.Pid.eq(movie.getPid()),
				VODMovieUrlDao.Properties.Mid.eq(movie.getMid()));
		return qb.list();
	}

	public void insertFavMovie(VODMovie movie) {
		// Updating the existing row keeps its history flag; otherwise the caller's own object is
		// marked and inserted.
		VODMovie dbMovie = queryVodMovieForOthDB(movie);
		if (dbMovie != null) {
			dbMovie.setIsFav(true);
			othDB.getWDaoSession().getVODMovieDao().update(dbMovie);
		} else {
			movie.setIsFav(true);
			othDB.getWDaoSession().getVODMovieDao().insert(movie);
		}
		clearOthVodMovieCache();
	}

	public void delFavMovie(VODMovie movie) {
		VODMovie dbMovie = queryVodMovieForOthDB(movie);
		if (dbMovie != null) {
			// A movie still in history keeps its row with only the favorite flag cleared;
			// otherwise the row and its played-URL progress are removed.
			if (dbMovie.getIsHistory()) {
				dbMovie.setIsFav(false);
				othDB.getWDaoSession().getVODMovieDao().update(dbMovie);
			} else {
				othDB.getWDaoSession().getVODMovieDao().delete(dbMovie);
				List<VODMovieUrl> urls = queryPlayedMovieUrlsForVodMovie(dbMovie);
				delPlayedMovieUrl(urls);
			}
			clearOthVodMovieCache();
			clearOthPlayedMovieUrlCache();
		}
	}

	public void emptyFavMovies() {
		// Each listed favorite goes through delFavMovie, which decides from the stored row whether
		// to keep it for history.
		List<VODMovie> favs = queryFavVodMovies();
		int len = (favs == null) ? 0 : favs.size();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				VODMovie movie = favs.get(i);
				delFavMovie(movie);
				if (!movie.getIsHistory()) {
					List<VODMovieUrl> urls = queryPlayedMovieUrlsForVodMovie(movie);
					delPlayedMovieUrl(urls);
				}
			}
			clearOthPlayedMovieUrlCache();
		}
	}

	public void insertHistoryMovie(VODMovie movie) {
		VODMovie dbMovie = queryVodMovieForOthDB(movie);
		if (dbMovie != null) {
			// The caller's play position replaces the stored one; the favorite flag is left
			// untouched.
			int playPos = movie.getPlayPos();
			dbMovie.setPlayPos(playPos);
			dbMovie.setIsHistory(true);
			othDB.getWDaoSession().getVODMovieDao().update(dbMovie);
		} else {
			movie.setIsHistory(true);
			othDB.getWDaoSession().getVODMovieDao().insert(movie);
		}
		clearOthVodMovieCache();
	}

	public void delHistoryMovie(VODMovie movie) {
		VODMovie dbMovie = queryVodMovieForOthDB(movie);
		if (dbMovie != null) {
			// Mirror of delFavMovie: a favorite keeps its row with only the history flag cleared.
			if (dbMovie.getIsFav()) {
				dbMovie.setIsHistory(false);
				othDB.getWDaoSession().getVODMovieDao().update(dbMovie);
			} else {
				othDB.getWDaoSession().getVODMovieDao().delete(dbMovie);
				List<VODMovieUrl> urls = queryPlayedMovieUrlsForVodMovie(dbMovie);
				delPlayedMovieUrl(urls);
			}
			clearOthVodMovieCache();
			clearOthPlayedMovieUrlCache();
		}
	}

	public void emptyHistoryMovies() {
		// Each history movie goes through delHistoryMovie, which checks the stored row's favorite
		// flag.
		List<VODMovie> historys = queryHistoryVodMovies();
		int len = (historys == null) ? 0 : historys.size();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				VODMovie movie = historys.get(i);
				delHistoryMovie(movie);
				if (!movie.getIsFav()) {
					List<VODMovieUrl> urls = queryPlayedMovieUrlsForVodMovie(movie);
					delPlayedMovieUrl(urls);
				}
			}
			clearOthPlayedMovieUrlCache();
		}
	}

	/**
	 * Upsert of play progress. An existing match gets the new progress, and the new total when it
	 * is known (above 0); anything else is inserted as a new row.
	 */
	public void insertPlayedMovieUrl(VODMovieUrl playMovieUrl) {
		VODMovieUrl dbPlayMovieUrl = queryPlayedMovieUrl(playMovieUrl);
		if (dbPlayMovieUrl != null) {
			dbPlayMovieUrl.setPlayProgress(playMovieUrl.getPlayProgress());
			if (playMovieUrl.getPlayTotalProgress() > 0) dbPlayMovieUrl.setPlayTotalProgress(playMovieUrl.getPlayTotalProgress());
			othDB.getWDaoSession().getVODMovieUrlDao().update(dbPlayMovieUrl);
		} else {
			othDB.getWDaoSession().getVODMovieUrlDao().insert(playMovieUrl);
		}
		clearOthPlayedMovieUrlCache();
	}

	public void delPlayedMovieUrl(List<VODMovieUrl> urls) {
		// Deletes the given rows in one transaction.
		othDB.getWDaoSession().getVODMovieUrlDao().deleteInTx(urls);
		clearOthPlayedMovieUrlCache();
	}

	public void delVodMoviesForKind(int kid) {
		// Loads every movie of the kind, unpaged, then deletes them all in one transaction.
		List<VODMovie> movies = queryAllVodMoviesForKind(kid);
		if (movies != null) {
			vodDataDB.getWDaoSession().getVODMovieDao().deleteInTx(movies);
			clearVodMovieCache();
		}
	}

	public List<VODMovie> queryAllVodMoviesForKind(int kid) {
		QueryBuilder<VODMovie> qb = vodDataDB.getWDaoSession().getVODMovieDao().queryBuilder();
		qb.where(VODMovieDao.Properties.Kid.eq(kid));
		return qb.list();
	}
}

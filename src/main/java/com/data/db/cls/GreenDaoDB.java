/*
 * Opens one named SQLite file in the app context through greenDAO's DevOpenHelper and wraps it in
 * a writing and a reading DaoMaster, each with its own session. DBMgr builds one per store;
 * release() closes both handles and nulls masters and sessions.
 */
package com.data.db.cls;

import android.database.sqlite.SQLiteOpenHelper;

import com.data.db.DaoMaster;
import com.data.db.DaoSession;

import utils.AppMain;

public class GreenDaoDB implements GreenDaoMovieOpCls {
	public final static String TAG = GreenDaoDB.class.getSimpleName();
	public String dbName;
	public DaoMaster mWDaoMaster;
	public DaoMaster mRDaoMaster;
	public DaoSession mWDaoSession;
	public DaoSession mRDaoSession;

	public GreenDaoDB(String dbName) {
		this.dbName = dbName;
		// Opening happens here, in the constructor, on the calling thread.
		SQLiteOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(AppMain.ctx(), this.dbName, null);
		mWDaoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
		mRDaoMaster = new DaoMaster(devOpenHelper.getReadableDatabase());
		mWDaoSession = mWDaoMaster.newSession();
		mRDaoSession = mRDaoMaster.newSession();
	}

	@Override
	public DaoMaster getWDaoMaster() {
		return mWDaoMaster;
	}

	@Override
	public DaoMaster getRDaoMaster() {
		return mRDaoMaster;
	}

	@Override
	public DaoSession getWDaoSession() {
		return mWDaoSession;
	}

	@Override
	public DaoSession getRDaoSession() {
		return mRDaoSession;
	}

	@Override
	public void release() {
		if (mRDaoMaster != null)
			mRDaoMaster.getDatabase().close();
		if (mWDaoMaster != null)
			mWDaoMaster.getDatabase().close();
		// After release the getters return null, so the object cannot be reused.
		mWDaoMaster = mRDaoMaster = null;
		mWDaoSession = mRDaoSession = null;
	}

	@Override
	public String toString() {
		return String.format("GreenDaoDB[%s]", dbName);
	}
}

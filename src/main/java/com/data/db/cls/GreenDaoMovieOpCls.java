package com.data.db.cls;

import com.data.db.DaoMaster;
import com.data.db.DaoSession;

/**
 * One database file with its writable and readable masters and sessions.
 */
public interface GreenDaoMovieOpCls {
	DaoMaster getWDaoMaster();

	DaoMaster getRDaoMaster();

	DaoSession getWDaoSession();

	DaoSession getRDaoSession();

	/**
	 * Closes the databases. Afterwards the masters and sessions are no longer usable.
	 */
	void release();
}

/*
 * Sets up a greenDAO schema of five tables at version 13. The static helpers create or drop every
 * table, and the open helpers run them when the database file is created or upgraded. Each
 * DaoMaster registers the five DAO classes so that newSession can hand their configs to a
 * DaoSession.
 */
package com.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster{
    /**
     * Passed to the open helpers and to AbstractDaoMaster; raising it makes an existing database
     * go through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 13;

    public static void createAllTables(Database db, boolean ifNotExists) {
        SrcName2OthDao.createTable(db, ifNotExists);
        VODKindDao.createTable(db, ifNotExists);
        VODMovieDao.createTable(db, ifNotExists);
        VODMovieDetailDao.createTable(db, ifNotExists);
        VODMovieUrlDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        SrcName2OthDao.dropTable(db, ifExists);
        VODKindDao.dropTable(db, ifExists);
        VODMovieDao.dropTable(db, ifExists);
        VODMovieDetailDao.dropTable(db, ifExists);
        VODMovieUrlDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate runs only for a new database, where none of
            // the tables exist yet.
            createAllTables(db, false);
        }
    }
    
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Any version change drops all five tables together with their data and rebuilds them
            // empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SrcName2OthDao.class);
        registerDaoClass(VODKindDao.class);
        registerDaoClass(VODMovieDao.class);
        registerDaoClass(VODMovieDetailDao.class);
        registerDaoClass(VODMovieUrlDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Default sessions use a Session identity scope, so loading the same row twice within one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static DaoSession newDevSession(Context context,String name) {
        // Opens a writable database through DevOpenHelper, which creates or upgrades the schema as
        // needed, and returns a new session on it.
        Database db = new DevOpenHelper(context,name).getWritableDb();
        return new DaoMaster(db).newSession();
    }

}

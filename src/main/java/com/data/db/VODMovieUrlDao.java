/*
 * Maps VODMovieUrl entities to rows of the VODMOVIE_URL table for greenDAO. Each row holds one
 * address with its index and the mid, kid and pid it belongs to, plus two progress counters.
 * createTable adds a non-unique index on (KID, PID, MID), so several rows may share the same three
 * values. bindValues writes slots 1 to 8 in column order, and readEntity reads them back in the
 * same order. The key is the nullable _id, set after insert by updateKeyAfterInsert.
 */
package com.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.vallarex.VODMovieUrl;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "VODMOVIE_URL".
*/
public class VODMovieUrlDao extends AbstractDao<VODMovieUrl, Long> {

    public static final String TABLENAME = "VODMOVIE_URL";

    /**
     * Properties of entity VODMovieUrl, one per column.
    */
    public static class Properties {
        /**
         * The ordinal is both the cursor offset and, plus one, the statement slot.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property UrlIndex = new Property(2, int.class, "urlIndex", false, "URL_INDEX");
        public final static Property Mid = new Property(3, int.class, "mid", false, "MID");
        public final static Property Kid = new Property(4, int.class, "kid", false, "KID");
        public final static Property Pid = new Property(5, int.class, "pid", false, "PID");
        /**
         * The progress fields are NOT NULL integers and are always bound.
         */
        public final static Property PlayProgress = new Property(6, int.class, "playProgress", false, "PLAY_PROGRESS");
        public final static Property PlayTotalProgress = new Property(7, int.class, "playTotalProgress", false, "PLAY_TOTAL_PROGRESS");
    }


    public VODMovieUrlDao(DaoConfig config) {
        super(config);
    }
    
    public VODMovieUrlDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is used for the table and the index, so both are created conditionally
        // or neither is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint +"\"VODMOVIE_URL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"URL_INDEX\" INTEGER NOT NULL ," + // 2: urlIndex
                "\"MID\" INTEGER NOT NULL ," + // 3: mid
                "\"KID\" INTEGER NOT NULL ," + // 4: kid
                "\"PID\" INTEGER NOT NULL ," + // 5: pid
                "\"PLAY_PROGRESS\" INTEGER NOT NULL ," + // 6: playProgress
                "\"PLAY_TOTAL_PROGRESS\" INTEGER NOT NULL );"); // 7: playTotalProgress
        // The URLs of one movie are looked up by (kid, pid, mid).
        db.execSQL("CREATE INDEX " + constraint + "IDX_VODMOVIE_URL_KID_PID_MID ON \"VODMOVIE_URL\"" +
                " (\"KID\" ASC,\"PID\" ASC,\"MID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = new StringBuilder("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"VODMOVIE_URL\"").toString();
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, VODMovieUrl entity) {
        // Statements are reused. Clearing first makes a null URL bind as NULL instead of keeping
        // the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With no id, slot 1 stays NULL and SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        // Slot numbers are the column ordinal plus one, so URL_INDEX, ordinal 2, goes into slot 3.
        stmt.bindLong(3, entity.getUrlIndex());
        stmt.bindLong(4, entity.getMid());
        stmt.bindLong(5, entity.getKid());
        stmt.bindLong(6, entity.getPid());
        stmt.bindLong(7, entity.getPlayProgress());
        stmt.bindLong(8, entity.getPlayTotalProgress());
    }

    @Override
    public Long getKey(VODMovieUrl entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(VODMovieUrl entity) {
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh these entities in place.
        return true;
    }
    
    @Override
    public VODMovieUrl readEntity(Cursor cursor, int offset) {
        VODMovieUrl entity = new VODMovieUrl();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VODMovieUrl entity, int offset) {
        // Only the id and URL columns can be NULL. The six integer columns are read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrlIndex(cursor.getInt(offset + 2));
        entity.setMid(cursor.getInt(offset + 3));
        entity.setKid(cursor.getInt(offset + 4));
        entity.setPid(cursor.getInt(offset + 5));
        entity.setPlayProgress(cursor.getInt(offset + 6));
        entity.setPlayTotalProgress(cursor.getInt(offset + 7));
     }
    
    @Override
    public final Long updateKeyAfterInsert(VODMovieUrl entity, long rowId) {
        // The inserted row id becomes the entity's id and is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public final void bindValues(SQLiteStatement stmt, VODMovieUrl entity) {
        // Wraps the Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

}

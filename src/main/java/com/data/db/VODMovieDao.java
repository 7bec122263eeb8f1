/*
 * Maps VODMovie entities to rows of the VODMOVIE table for greenDAO. Properties gives each
 * column's ordinal, which is the cursor offset and, plus one, the statement slot. createTable and
 * dropTable manage the schema. bindValues writes an entity's fields into slots 1 to 9 in column
 * order, and readEntity reads them back in the same order. The key is the nullable _id: an entity
 * without one gets a new row id on insert, and updateKeyAfterInsert stores that id on the entity.
 */
package com.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.vallarex.VODMovie;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "VODMOVIE".
*/
public class VODMovieDao extends AbstractDao<VODMovie, Long> {

    public static final String TABLENAME = "VODMOVIE";

    /**
     * Properties of entity VODMovie, one per column. The flags are boolean typed, so eq(true)
     * compares with 1.
    */
    public static class Properties {
        /**
         * Ordinal 0 is cursor offset 0 and statement slot 1. The true flag makes this the primary
         * key, stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, int.class, "mid", false, "MID");
        public final static Property Kid = new Property(2, int.class, "kid", false, "KID");
        public final static Property Pid = new Property(3, int.class, "pid", false, "PID");
        public final static Property PlayPos = new Property(4, int.class, "playPos", false, "PLAY_POS");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Img = new Property(6, String.class, "img", false, "IMG");
        /**
         * The two flags are kept as NOT NULL INTEGER columns holding 1 or 0.
         */
        public final static Property IsFav = new Property(7, boolean.class, "isFav", false, "IS_FAV");
        public final static Property IsHistory = new Property(8, boolean.class, "isHistory", false, "IS_HISTORY");
    }


    public VODMovieDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is handed to AbstractDao along with the config.
     */
    public VODMovieDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space matters because the text is joined straight onto the quoted table
        // name. The same prefix is used for the index, so with ifNotExists true neither statement
        // fails when the table and index already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint +"\"VODMOVIE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MID\" INTEGER NOT NULL ," + // 1: mid
                "\"KID\" INTEGER NOT NULL ," + // 2: kid
                "\"PID\" INTEGER NOT NULL ," + // 3: pid
                "\"PLAY_POS\" INTEGER NOT NULL ," + // 4: playPos
                "\"TITLE\" TEXT," + // 5: title
                "\"IMG\" TEXT," + // 6: img
                "\"IS_FAV\" INTEGER NOT NULL ," + // 7: isFav
                "\"IS_HISTORY\" INTEGER NOT NULL );"); // 8: isHistory
        // One row per (mid, kid, pid). MID leads, so the per-kind pages keep the server's order.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_VODMOVIE_MID_KID_PID ON \"VODMOVIE\"" +
                " (\"MID\" ASC,\"KID\" ASC,\"PID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = new StringBuilder("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"VODMOVIE\"").toString();
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, VODMovie entity) {
        // Statements are reused between entities. Clearing first means a null title or image ends
        // up as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id, slot 1 stays NULL and SQLite picks the next row id for the AUTOINCREMENT
        // key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each slot is its column ordinal plus one; for example, mid is ordinal 1 and goes into
        // slot 2.
        stmt.bindLong(2, entity.getMid());
        stmt.bindLong(3, entity.getKid());
        stmt.bindLong(4, entity.getPid());
        stmt.bindLong(5, entity.getPlayPos());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(7, img);
        }
        // The 1 or 0 written here is read back by readEntity as getShort(...) != 0.
        stmt.bindLong(8, entity.getIsFav() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsHistory() ? 1L: 0L);
    }

    @Override
    public Long getKey(VODMovie entity) {
        // A null entity gives a null key instead of throwing. hasKey has no such check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(VODMovie entity) {
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh these entities in place.
        return true;
    }
    
    @Override
    public VODMovie readEntity(Cursor cursor, int offset) {
        VODMovie entity = new VODMovie();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VODMovie entity, int offset) {
        // offset is where this table's columns start in the cursor row. Only the id, title and
        // image columns can be NULL, so only they are null-checked.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.getInt(offset + 1));
        entity.setKid(cursor.getInt(offset + 2));
        entity.setPid(cursor.getInt(offset + 3));
        entity.setPlayPos(cursor.getInt(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any nonzero stored value reads as true.
        entity.setIsFav(cursor.getShort(offset + 7) != 0);
        entity.setIsHistory(cursor.getShort(offset + 8) != 0);
     }
    
    @Override
    public final Long updateKeyAfterInsert(VODMovie entity, long rowId) {
        // The row id returned by the insert becomes the entity's id and its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public final void bindValues(SQLiteStatement stmt, VODMovie entity) {
        // Wraps the Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

}

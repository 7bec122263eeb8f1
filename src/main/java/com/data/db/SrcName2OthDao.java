/*
 * Maps SrcName2Oth entities to rows of the SRC_NAME2_OTH table for greenDAO. The Properties
 * ordinals fix each column's position, and bindValues writes an entity into an insert or update
 * statement at position ordinal plus one. The readEntity and readKey methods read the same
 * positions back from a cursor, starting at a given offset. The id is an autoincremented key that
 * updateKeyAfterInsert copies back into the entity.
 */
package com.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.vallarex.SrcName2Oth;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SRC_NAME2_OTH".
*/
public class SrcName2OthDao extends AbstractDao<SrcName2Oth, Long> {

    public static final String TABLENAME = "SRC_NAME2_OTH";

    /**
     * Properties of entity SrcName2Oth, one per column.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SrcName = new Property(1, String.class, "srcName", false, "SRC_NAME");
        public final static Property EnName = new Property(2, String.class, "enName", false, "EN_NAME");
    }


    public SrcName2OthDao(DaoConfig config) {
        super(config);
    }
    
    public SrcName2OthDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // constraint is empty when ifNotExists is false, so creating a table that already exists
        // then fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SRC_NAME is NOT NULL and UNIQUE, so inserting a second row with the same source name
        // violates the constraint.
        db.execSQL("CREATE TABLE " + constraint +"\"SRC_NAME2_OTH\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SRC_NAME\" TEXT NOT NULL UNIQUE ," + // 1: srcName
                "\"EN_NAME\" TEXT);"); // 2: enName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = new StringBuilder("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"SRC_NAME2_OTH\"").toString();
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, SrcName2Oth entity) {
        // Clearing first resets every position to NULL, so a reused statement never carries a
        // value from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves position 1 NULL, which lets SQLite assign the next autoincrement value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // srcName is bound without a null check, matching its NOT NULL column.
        stmt.bindString(2, entity.getSrcName());
 
        String enName = entity.getEnName();
        if (enName != null) {
            stmt.bindString(3, enName);
        }
    }

    @Override
    public Long getKey(SrcName2Oth entity) {
        // getKey accepts a null entity and returns null; hasKey below reads the id directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(SrcName2Oth entity) {
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public SrcName2Oth readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; for example, offset 4 reads
        // id from column 4, srcName from 5 and enName from 6.
        SrcName2Oth entity = new SrcName2Oth( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // srcName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // enName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SrcName2Oth entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrcName(cursor.getString(offset + 1));
        entity.setEnName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    public final Long updateKeyAfterInsert(SrcName2Oth entity, long rowId) {
        // rowId is the id SQLite assigned on insert; storing it makes the entity match its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public final void bindValues(SQLiteStatement stmt, SrcName2Oth entity) {
        // This is the same binding as the DatabaseStatement overload, but for a raw
        // SQLiteStatement; both must list the columns in the same order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getSrcName());
 
        String enName = entity.getEnName();
        if (enName != null) {
            stmt.bindString(3, enName);
        }
    }

}

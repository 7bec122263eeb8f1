/*
 * Maps VODMovieDetail entities to rows of the VODMOVIE_DETAIL table for greenDAO. The page title
 * list is kept as one text column. PageTitlesConverter joins the list with newlines on write and
 * splits it on read. bindValues fills the nine text columns from an array in column order, then
 * binds the count and the joined titles. readEntity reads the columns back in the same order,
 * using the same converter. The key is the nullable _id, filled in after insert by
 * updateKeyAfterInsert.
 */
package com.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.vallarex.VODMovieDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.converter.PropertyConverter;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;

/** 
 * DAO for table "VODMOVIE_DETAIL".
*/
public class VODMovieDetailDao extends AbstractDao<VODMovieDetail, Long> {

    public static final String TABLENAME = "VODMOVIE_DETAIL";

    /**
     * Properties of entity VODMovieDetail, one per column.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Area = new Property(2, String.class, "area", false, "AREA");
        public final static Property Language = new Property(3, String.class, "language", false, "LANGUAGE");
        public final static Property Year = new Property(4, String.class, "year", false, "YEAR");
        public final static Property Duration = new Property(5, String.class, "duration", false, "DURATION");
        public final static Property Director = new Property(6, String.class, "director", false, "DIRECTOR");
        public final static Property Actor = new Property(7, String.class, "actor", false, "ACTOR");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property ImgUrl = new Property(9, String.class, "imgUrl", false, "IMG_URL");
        public final static Property PlayUrlNum = new Property(10, int.class, "playUrlNum", false, "PLAY_URL_NUM");
        /**
         * PAGE_TITLES holds the converter's output, not a list. A query on it compares against the
         * newline-joined text.
         */
        public final static Property PageTitles = new Property(11, String.class, "pageTitles", false, "PAGE_TITLES");
    }

    /** Stores the page titles as one text, one title a line. */
    public static class PageTitlesConverter implements PropertyConverter<ArrayList<String>, String> {
        @Override
        public ArrayList<String> convertToEntityProperty(String databaseValue) {
            // The copy into a new ArrayList is needed because Arrays.asList returns a fixed-size
            // list. A title that itself contains a newline comes back as two titles, so ["A",
            // "B\nC"] is read back as ["A", "B", "C"].
            return databaseValue == null ? null : new ArrayList<>(Arrays.asList(TextUtils.split(databaseValue, "\n")));
        }

        @Override
        public String convertToDatabaseValue(ArrayList<String> entityProperty) {
            // For example, ["Ep 1", "Ep 2"] is stored as "Ep 1\nEp 2", which the method above
            // splits back into the same two titles.
            return entityProperty == null ? null : TextUtils.join("\n", entityProperty);
        }
    }

    /**
     * The converter keeps no state, so one instance serves every bind and read.
     */
    private final PageTitlesConverter pageTitlesConverter = new PageTitlesConverter();

    public VODMovieDetailDao(DaoConfig config) {
        super(config);
    }
    
    public VODMovieDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint +"\"VODMOVIE_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"AREA\" TEXT," + // 2: area
                "\"LANGUAGE\" TEXT," + // 3: language
                "\"YEAR\" TEXT," + // 4: year
                "\"DURATION\" TEXT," + // 5: duration
                "\"DIRECTOR\" TEXT," + // 6: director
                "\"ACTOR\" TEXT," + // 7: actor
                "\"CONTENT\" TEXT," + // 8: content
                "\"IMG_URL\" TEXT," + // 9: imgUrl
                "\"PLAY_URL_NUM\" INTEGER NOT NULL ," + // 10: playUrlNum
                "\"PAGE_TITLES\" TEXT);"); // 11: pageTitles
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = new StringBuilder("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"VODMOVIE_DETAIL\"").toString();
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, VODMovieDetail entity) {
        // Clearing first makes each skipped null field bind as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With no id, slot 1 stays NULL and SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }
        // The array order must match the column order from TITLE to IMG_URL. Element i goes to
        // slot i + 2, so title (i = 0) goes to slot 2 and imgUrl (i = 8) goes to slot 10.
        // Reordering this array would write values into the wrong columns.
        String[] texts = {entity.getTitle(), entity.getArea(), entity.getLanguage(), entity.getYear(),
                entity.getDuration(), entity.getDirector(), entity.getActor(), entity.getContent(),
                entity.getImgUrl()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        // Slot 11 is column ordinal 10, PLAY_URL_NUM. It is NOT NULL and is always bound.
        stmt.bindLong(11, entity.getPlayUrlNum());
 
        ArrayList<String> pageTitles = entity.getPageTitles();
        if (pageTitles != null) {
            // Slot 12 is PAGE_TITLES. A null list leaves the column NULL.
            stmt.bindString(12, pageTitlesConverter.convertToDatabaseValue(pageTitles));
        }
    }

    @Override
    public Long getKey(VODMovieDetail entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(VODMovieDetail entity) {
        // Unlike getKey, this method does not accept a null entity.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh these entities in place.
        return true;
    }
    
    @Override
    public VODMovieDetail readEntity(Cursor cursor, int offset) {
        VODMovieDetail entity = new VODMovieDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VODMovieDetail entity, int offset) {
        // offset is the index of this table's first column in the cursor row. Each read uses
        // offset plus the column ordinal.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArea(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLanguage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setYear(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDuration(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDirector(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setActor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setImgUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // PLAY_URL_NUM is NOT NULL, so it is read without a null check.
        entity.setPlayUrlNum(cursor.getInt(offset + 10));
        // A NULL column gives a null list, not an empty one. Callers must be ready for null.
        entity.setPageTitles(cursor.isNull(offset + 11) ? null : pageTitlesConverter.convertToEntityProperty(cursor.getString(offset + 11)));
     }
    
    @Override
    public final Long updateKeyAfterInsert(VODMovieDetail entity, long rowId) {
        // Writes the new row id back onto the entity so that later updates find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the same offset that readEntity uses for the id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public final void bindValues(SQLiteStatement stmt, VODMovieDetail entity) {
        // Wraps the Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

}

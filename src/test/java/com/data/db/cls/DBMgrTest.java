/*
 * Calls DBMgr's store of kinds, movies, details, episode URLs, played URLs, favourites, history
 * and name translations in the same sequences the app uses, then checks what each query returns.
 * open clears the static ins field before every test, so DBMgr.Ins() builds a fresh manager. Where
 * earlier rows would matter, a test first empties both the table rows (clear…Datas) and the
 * session cache (clear…Cache). Cache clears between writes and reads make the later queries read
 * what was stored instead of objects still held by the session.
 */
package com.data.db.cls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallarex.SrcName2Oth;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;

import org.greenrobot.greendao.query.Query;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** DBMgr over real SQLite files, called in the order the loader tasks and parsers call it. */
@RunWith(RobolectricTestRunner.class)
public class DBMgrTest {
    DBMgr db;

    @Before
    public void open() {
        // Without this, Ins() would return the manager left over from an earlier test.
        DBMgr.ins = null;
        db = DBMgr.Ins();
    }

    static VODKind kind(int pid, int kid, String name) {
        // Only pid, kid and name vary; every other constructor argument is fixed.
        return new VODKind(null, pid, kid, 0, 0, -1, -1, 0, 0, 0, name);
    }

    static VODMovie movie(int mid, int kid, int pid) {
        // Title and image are derived from mid, e.g. mid 9 gives "m9" and "img9".
        return new VODMovie(null, mid, kid, pid, -1, "m" + mid, "img" + mid, false, false);
    }

    static List<String> names(List<VODKind> kinds) {
        List<String> names = new ArrayList<>();
        for (VODKind k : kinds) names.add(k.getName());
        return names;
    }

    static List<Integer> mids(List<VODMovie> movies) {
        List<Integer> mids = new ArrayList<>();
        for (VODMovie m : movies) mids.add(m.getMid());
        return mids;
    }

    @Test
    public void kindsAreCachedPerParent() {
        db.clearVodKindDatas();
        db.clearVodKindCache();
        // The "All" row has kid -5, and a row whose pid is -5 hangs under it.
        db.insertVodKinds(Arrays.asList(kind(0, -5, "All"), kind(0, 1, "Film"), kind(0, 2, "Series"),
                kind(1, 11, "Action"), kind(1, 12, "Comedy"), kind(-5, 3, "Sport")));
        db.clearVodKindCache();
        // Two rows share both pid -4 and kid -2; the pid-and-kid query returns both, in insertion
        // order.
        db.insertVodKinds(Arrays.asList(kind(-4, -2, "HK"), kind(-4, -2, "US")));
        db.insertVodKinds(Arrays.asList(kind(-4, -3, "EN")));

        assertEquals(Arrays.asList("All", "Film", "Series"), names(db.queryVodKindsForPid(0)));
        assertEquals(Arrays.asList("Action", "Comedy"), names(db.queryVodKindsForPid(1)));
        assertEquals(Arrays.asList("EN"), names(db.queryVodKindsForPidKid(-4, -3)));
        assertEquals(Arrays.asList("HK", "US"), names(db.queryVodKindsForPidKid(-4, -2)));
        assertEquals(Arrays.asList("Sport"), names(db.queryVodKindsForPid(-5)));
    }

    @Test
    public void moviesOfAKindAreStoredByServerPageAndReadByUiPage() {
        VODKind kind = kind(1, 7, "Film");
        // A kid that has not been stored gives null, not an empty kind.
        assertNull(db.queryVodKind(7));
        db.insertVodKind(kind);
        db.clearVodMovieDatas();
        db.clearVodMovieCache();
        // first server page: counters, then 14 movies, newest first
        kind.setTotalMovieNum(20);
        kind.setUiPageTotalNum(2);
        kind.setCachePageTotalNum(1);
        // The kind's counters are written back before its movies are stored.
        db.updateVodKind(kind);
        db.clearVodKindCache();
        List<VODMovie> page = new ArrayList<>();
        // Stores mids 120 down to 107, which is 14 movies.
        for (int mid = 120; mid > 106; mid--) page.add(movie(mid, 7, 1));
        db.insertVodMovies(page);
        db.clearVodMovieCache();
        // next server page repeats mid 107; the repeat is dropped and the rest stored
        page = new ArrayList<>();
        // Mids 107 down to 101: since 107 is already stored, 6 new rows are added, for 20 in kind
        // 7.
        for (int mid = 107; mid > 100; mid--) page.add(movie(mid, 7, 1));
        db.insertVodMovies(page);
        // A movie of kind 8 must not appear in kind 7's pages.
        db.insertVodMovies(Arrays.asList(movie(50, 8, 1)));

        VODKind stored = db.queryVodKind(7);
        assertEquals(20, stored.getTotalMovieNum());
        assertEquals(2, stored.getUiPageTotalNum());
        List<VODMovie> first = db.queryVodMoviesForKind(7, 0);
        // UI page 0 holds the first 12 rows in insertion order, and page 1 the remaining 8.
        assertEquals(Arrays.asList(120, 119, 118, 117, 116, 115, 114, 113, 112, 111, 110, 109), mids(first));
        assertEquals(Arrays.asList(108, 107, 106, 105, 104, 103, 102, 101), mids(db.queryVodMoviesForKind(7, 1)));
        // The query must hand back the concrete ArrayList type.
        assertTrue(first instanceof ArrayList);
    }

    @Test
    public void detailAndEpisodeUrlsKeepTheResumePointPerUrl() {
        VODMovie m = movie(9, 7, 1);
        db.clearVodMovieDetailDatas();
        db.clearVodMovieDetailCache();
        db.clearVodMovieUrlsDatas();
        db.clearVodMovieUrlsCache();
        VODMovieDetail detail = new VODMovieDetail(null, "T", "HK", "EN", "2001", "90", "D", "A", "C",
                "i.jpg", 3, new ArrayList<>(Arrays.asList("1-40", "41-42")));
        db.insertVodMovieDetail(detail);
        List<VODMovieUrl> urls = new ArrayList<>();
        // URLs u0 to u2, each with its position i, all belonging to movie 9 of kind 7.
        for (int i = 0; i < 3; i++) urls.add(new VODMovieUrl(null, "u" + i, i, 9, 7, 1, 0, 0));
        db.insertVodMovieUrls(urls);

        db.clearVodMovieDetailCache(); // read the row, not the session's weakly held object
        VODMovieDetail read = db.queryVodMovieDetail();
        assertEquals(Arrays.asList("1-40", "41-42"), read.getPageTitles());
        assertEquals(3, read.getPlayUrlNum());
        // play episode 2, watch 600 s of 3000, leave
        m.setPlayPos(1);
        VODMovieUrl url = db.queryVodMovieUrl(m);
        assertEquals("u1", url.getUrl());
        assertNull(db.queryPlayedMovieUrl(url));
        db.insertHistoryMovie(m);
        db.insertPlayedMovieUrl(url);
        // A second insert for the same URL replaces the first, so the resume point becomes 600 of
        // 3000.
        db.insertPlayedMovieUrl(new VODMovieUrl(null, "u1", 1, 9, 7, 1, 600, 3000));
        // play it again: the catalogue URL, total still 0, is stored as played
        for (int run = 0; run < 2; run++) {
            VODMovieUrl again = db.queryVodMovieUrl(m);
            VODMovieUrl played = db.queryPlayedMovieUrl(again);
            assertEquals(600, played.getPlayProgress());
            assertEquals(3000, played.getPlayTotalProgress());
            again.setPlayProgress(played.getPlayProgress());
            db.insertPlayedMovieUrl(again);
        }
        // Three inserts for u1 still leave one played record.
        assertEquals(1, db.queryPlayedMovieUrlsForVodMovie(m).size());
    }

    @Test
    public void favouritesAndHistoryAddPageDeleteAndEmpty() {
        for (int mid = 1; mid <= 13; mid++) db.insertFavMovie(movie(mid, 7, 1));
        VODMovie both = movie(1, 7, 1);
        db.insertHistoryMovie(both);
        db.insertPlayedMovieUrl(new VODMovieUrl(null, "u", 0, 1, 7, 1, 5, 10));
        db.insertPlayedMovieUrl(new VODMovieUrl(null, "u", 0, 2, 7, 1, 5, 10));

        assertEquals(13, db.queryFavMovieNum());
        // Favourite pages hold 12 each, so 13 favourites give 12, then one.
        assertEquals(12, db.queryFavVodMovies(0).size());
        assertEquals(Arrays.asList(13), mids(db.queryFavVodMovies(1)));
        assertEquals(1, db.queryHistoryMovieNum());
        assertEquals(Arrays.asList(1), mids(db.queryHistoryVodMovies(0)));
        db.delFavMovie(movie(2, 7, 1));
        assertEquals(12, db.queryFavMovieNum());
        // Deleting a favourite also removes the played URLs of that movie.
        assertTrue(db.queryPlayedMovieUrlsForVodMovie(movie(2, 7, 1)).isEmpty());
        // emptying favourites keeps the row that is also history, with its resume point
        db.emptyFavMovies();
        assertEquals(0, db.queryFavMovieNum());
        assertEquals(1, db.queryHistoryMovieNum());
        assertEquals(1, db.queryPlayedMovieUrlsForVodMovie(both).size());
        // Emptying history removes the played URL that emptying favourites left in place.
        db.emptyHistoryMovies();
        assertEquals(0, db.queryHistoryMovieNum());
        assertTrue(db.queryPlayedMovieUrlsForVodMovie(both).isEmpty());
    }

    @Test
    public void sourceNamesKeepTheirLatestTranslation() {
        db.insertSrcName2Oths(Arrays.asList(new SrcName2Oth(null, "国语", "Mandarin"),
                new SrcName2Oth(null, "普通话", "Mandarin")));
        db.insertSrcName2Oths(Arrays.asList(new SrcName2Oth(null, "粤语", "Cantonese"),
                new SrcName2Oth(null, "国语", "Standard Chinese")));

        // The query is built once, and parameter 0 is rebound before each unique() call.
        Query<SrcName2Oth> forward = db.getQueryForSrcName2Oth("");
        forward.setParameter(0, "国语");
        // The later batch wins: 国语 now maps to Standard Chinese.
        assertEquals("Standard Chinese", forward.unique().getEnName());
        forward.setParameter(0, "粤语");
        assertEquals("Cantonese", forward.unique().getEnName());
        forward.setParameter(0, "英语");
        assertNull(forward.unique());
        // Mapping 国语 back to Mandarin leaves two source names for Mandarin, so the reverse lookup
        // may return either of them.
        db.insertSrcName2Oths(Arrays.asList(new SrcName2Oth(null, "国语", "Mandarin")));
        Query<SrcName2Oth> reverse = db.getQueryForSrcName2OthForEnName("");
        reverse.setParameter(0, "Mandarin");
        assertTrue(Arrays.asList("国语", "普通话").contains(reverse.unique().getSrcName()));
    }
}

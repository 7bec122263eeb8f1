/*
 * Drives the Favourites / History page through remote keys, after building its data by storing
 * twelve favourites through VodLoader and then favouring one title and playing another from their
 * detail pages. open() leaves the page showing the favourites header, and both tests start from
 * there. The first test checks paging, the header's two text sizes, the switch to history and
 * opening a history entry. The second checks that delete and empty each ask first, that cancel
 * changes nothing, and that emptying favourites leaves history alone. Each test checks views,
 * adapters and database counts after its key presses.
 */
package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import androidx.fragment.app.Fragment;

import com.data.db.cls.DBMgr;
import com.sotv.cr.vod.R;
import com.vallarex.VODMovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.AppDriver;
import app.vod.VodLoader;

@RunWith(RobolectricTestRunner.class)
public class FavHistoryFragmentTest {
    /**
     * Set by open(). s() and shown() read it, so they only work after open() has run.
     */
    AppDriver d;

    /**
     * Formats a string resource with the current driver's context, so expected texts follow the
     * app's resources rather than literals.
     */
    String s(int id, Object... args) {
        return d.ctx.getString(id, args);
    }

    /**
     * The page on top is the last fragment the support manager lists. An empty list would make
     * get(-1) throw.
     */
    Fragment shown() {
        List<Fragment> fragments = d.activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /**
     * Twelve favourites stored through the loader call the detail page makes when it is left, then
     * "Red City" made the 13th favourite on its detail page and "Red Ocean" played from its own (both
     * reached through the search page); then MENU, Favourites / History.
     */
    FavHistoryFragment open() throws Exception {
        d = AppDriver.paid();
        for (int i = 0; i < 12; i++) {
            VODMovie m = new VODMovie();
            m.setMid(900 + i);
            m.setTitle("Kept " + (char) ('a' + i));
            VodLoader.getInstance().updateFavHistory(d.ctx, null, m, true, true, null);
        }
        // Waiting for the database to hold all twelve keeps the later count exact, because the
        // header must read 13 once Red City is added.
        d.until(() -> DBMgr.Ins().queryFavMovieNum() == 12);

        d.keys("MENU", "DPAD_CENTER");
        // The search page is ready once its hot-list header is shown.
        d.until(() -> d.shows(s(R.string.hot_search_fmt, 186)));
        // Two DOWNs and six RIGHTs move from the search keys to the Red City poster, and CENTER
        // opens its detail.
        d.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT",
                "DPAD_CENTER");
        d.until(() -> shown() instanceof DetailFragment && d.shows("Red City"));
        // Before the toggle the button offers the favourite action. After RIGHT and CENTER it
        // offers the unfavourite one, so Red City is now stored as a favourite.
        assertTrue(d.shows(s(R.string.fav)));
        d.keys("DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(d.shows(s(R.string.unfav)));
        d.keys("BACK");
        d.until(() -> shown() instanceof SearchFragment);
        d.keys("DPAD_RIGHT", "DPAD_CENTER");
        d.until(() -> shown() instanceof DetailFragment && d.shows("Red Ocean"));
        d.keys("DPAD_CENTER");
        // CENTER on the Red Ocean detail plays it, and the history table then holds exactly that
        // one entry.
        d.until(() -> DBMgr.Ins().queryHistoryMovieNum() == 1);
        d.keys("BACK", "BACK");
        d.until(() -> shown() instanceof VodMainFragment);

        // Focus on the third menu entry must be the Favourites / History button before CENTER is
        // pressed.
        d.keys("MENU", "DPAD_DOWN", "DPAD_DOWN");
        assertEquals(s(R.string.fav_history), AppDriver.focusedText());
        d.keys("DPAD_CENTER");
        FavHistoryFragment f = (FavHistoryFragment) shown();
        // 12 stored plus Red City gives 13 in the favourites header.
        d.until(() -> f.kindView.getText().toString().equals(s(R.string.fav_history_kind_fmt, s(R.string.fav_jl), 13)));
        return f;
    }

    @Test
    public void favouritesShowInPagesOfTwelveAndHistoryThePlayedOneWhichOpensItsDetail() throws Exception {
        FavHistoryFragment f = open();
        Spanned header = (Spanned) f.kindView.getText();
        AbsoluteSizeSpan[] sizes = header.getSpans(0, header.length(), AbsoluteSizeSpan.class);
        // The header carries two size spans that meet at nameEnd. The first covers the kind name
        // plus one character and is larger than the second, which covers the rest.
        assertEquals(2, sizes.length);
        int nameEnd = s(R.string.fav_jl).length() + 1;
        assertEquals(nameEnd, header.getSpanEnd(sizes[0]));
        assertEquals(nameEnd, header.getSpanStart(sizes[1]));
        assertTrue(sizes[0].getSize() > sizes[1].getSize());
        // 13 favourites at twelve per page give two pages, so the first page shows 12 items and
        // the second shows one.
        assertEquals("1/2", f.pageView.getText().toString());
        assertEquals(12, f.movieAdapter.itemCount);
        // The first page holds the twelve stored titles, from "Kept a" to "Kept l", while Red
        // City, stored last, waits on page two.
        assertTrue(d.shows("Kept a") && d.shows("Kept l"));
        assertFalse(d.shows("Red City"));

        d.keys("DPAD_RIGHT", "DPAD_RIGHT");
        // Two RIGHTs move focus from the kind list into the poster grid.
        assertTrue(f.contentRoot.hasFocus());
        // The first DOWN only moves focus inside the grid, and the page stays 1/2. The second DOWN
        // turns the page.
        d.keys("DPAD_DOWN");
        assertEquals("1/2", f.pageView.getText().toString());
        d.keys("DPAD_DOWN");
        d.until(() -> f.pageView.getText().toString().equals("2/2"));
        assertEquals(1, f.movieAdapter.itemCount);
        assertTrue(d.shows("Red City"));
        assertFalse(d.shows("Kept a"));
        // DOWN on the last page does not turn the page. It shows the last-page toast.
        d.keys("DPAD_DOWN");
        d.until(() -> s(R.string.last_page_tips).equals(AppDriver.toast()));
        d.keys("DPAD_UP");
        d.until(() -> f.pageView.getText().toString().equals("1/2") && d.shows("Kept a"));

        // Two LEFTs return to the kind list, and DOWN picks history, whose single played title
        // gives 1 item and one page.
        d.keys("DPAD_LEFT", "DPAD_LEFT", "DPAD_DOWN");
        d.until(() -> f.kindView.getText().toString().equals(s(R.string.fav_history_kind_fmt, s(R.string.history_jl), 1)));
        assertEquals("1/1", f.pageView.getText().toString());
        assertTrue(d.shows("Red Ocean"));
        assertFalse(d.shows("Kept a"));

        // CENTER on a history poster opens that title's detail page.
        d.keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        d.until(() -> shown() instanceof DetailFragment && d.shows("Red Ocean"));
    }

    @Test
    public void deleteAndEmptyAskFirstAndCancelKeepsTheList() throws Exception {
        FavHistoryFragment f = open();
        // The expected header once one of the 13 favourites is deleted.
        String favs12 = s(R.string.fav_history_kind_fmt, s(R.string.fav_jl), 12);

        // MENU on a focused poster opens the delete prompt, which names the favourites kind.
        d.keys("DPAD_RIGHT", "DPAD_RIGHT", "MENU");
        assertTrue(d.shows(s(R.string.del_movie_from_fav_history, s(R.string.fav_jl))));
        d.keys("DPAD_DOWN");
        assertEquals(s(R.string.cancel), AppDriver.focusedText());
        // Cancel closes the prompt and leaves all 13 favourites listed.
        d.keys("DPAD_CENTER");
        assertFalse(d.shows(s(R.string.del_movie_from_fav_history, s(R.string.fav_jl))));
        assertTrue(d.shows(s(R.string.fav_history_kind_fmt, s(R.string.fav_jl), 13)) && d.shows("Kept a"));

        // The titles are read before deleting, so the test can check that only the focused one,
        // the second, goes.
        String first = f.movieAdapter.movies.get(0).getTitle(), second = f.movieAdapter.movies.get(1).getTitle();
        // RIGHT moves focus to the second poster. In the reopened prompt, DOWN and RIGHT reach the
        // delete button.
        d.keys("DPAD_RIGHT", "MENU", "DPAD_DOWN", "DPAD_RIGHT");
        assertEquals(s(R.string.del_movie), AppDriver.focusedText());
        d.keys("DPAD_CENTER");
        d.until(() -> f.kindView.getText().toString().equals(favs12));
        assertFalse(AppDriver.texts().contains(second));
        assertTrue(AppDriver.texts().contains(first) && d.shows("Red City"));
        // With 12 left, everything fits on one page. The loading dialog is gone once the delete
        // has finished.
        assertEquals("1/1", f.pageView.getText().toString());
        assertNull(f.loadingDialog);

        d.keys("DPAD_LEFT");
        // LEFT from the grid focuses the empty-all button.
        assertEquals(s(R.string.empty_datas), AppDriver.focusedText());
        d.keys("DPAD_CENTER");
        assertTrue(d.shows(s(R.string.empty_movie_from_fav_history, s(R.string.fav_jl))));
        // DOWN and CENTER in the empty prompt cancel it, so all 12 favourites stay.
        d.keys("DPAD_DOWN", "DPAD_CENTER");
        assertTrue(d.shows(favs12));
        assertEquals(12, f.movieAdapter.itemCount);

        // CENTER reopens the empty prompt, and DOWN and RIGHT reach the confirm button.
        d.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_RIGHT");
        assertEquals(s(R.string.empty_movie), AppDriver.focusedText());
        d.keys("DPAD_CENTER");
        d.until(() -> f.kindView.getText().toString().equals(s(R.string.fav_history_kind_fmt, s(R.string.fav_jl), 0)));
        // An empty list shows "0/0", not "1/0".
        assertEquals("0/0", f.pageView.getText().toString());
        assertEquals(0, f.movieAdapter.itemCount);
        assertNull(f.loadingDialog);

        // Emptying favourites leaves history untouched: its one entry is still listed.
        d.keys("DPAD_LEFT", "DPAD_DOWN");
        d.until(() -> f.kindView.getText().toString().equals(s(R.string.fav_history_kind_fmt, s(R.string.history_jl), 1)));
        assertTrue(d.shows("Red Ocean"));
    }
}

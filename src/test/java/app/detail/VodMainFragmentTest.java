/*
 * Tests the main screen through remote keys on an activity that has passed the paid login, on a
 * TV-sized landscape configuration. main() waits until the first poster page and its page counter
 * are filled, and focused() compares a RecyclerView row with the view holding focus in the top
 * window. The tests cover the two kind lists and how focus moves between them and the six-column
 * poster grid, paging with first- and last-page toasts, opening a detail page, the menu, the
 * filter dialog and a language switch. The language switch recreates the activity, so that test
 * swaps d.activity for the new instance before reading strings or fragments again.
 */
package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.sotv.cr.vod.R;
import com.vallarex.VODKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.AppDriver;
import app.fragment2.FragmentStack;

/** The main screen's jobs, through MainActivity and remote keys once the paid login has passed. */
// A TV screen: the layouts are drawn on a 1280 x 720 pt design.
@Config(qualifiers = "w1280dp-h720dp-land")
@RunWith(RobolectricTestRunner.class)
public class VodMainFragmentTest {

    /**
     * Flattens kinds to their names, so a whole list can be compared with Arrays.asList in one
     * assertion.
     */
    static List<String> names(List<VODKind> kinds) {
        List<String> out = new ArrayList<>();
        for (VODKind k : kinds) out.add(k.getName());
        return out;
    }

    /** The main screen with its first page of posters shown. */
    static VodMainFragment main(AppDriver d) {
        VodMainFragment f = d.activity.mainKindFragment;
        // Both the poster adapter and the page counter must be filled before the screen counts as
        // shown.
        d.until(() -> f.contentAdapter.itemCount > 0 && f.pageInfoView.length() > 0);
        return f;
    }

    /**
     * Strings come from d.activity, so after the language switch they follow the recreated
     * activity's locale.
     */
    String s(AppDriver d, int id, Object... args) {
        return d.activity.getString(id, args);
    }

    static View focus() {
        return AppDriver.top().findFocus();
    }

    /** The focused view is the row at position of list. */
    static boolean focused(androidx.recyclerview.widget.RecyclerView list, int position) {
        // The row must be laid out: findViewHolderForAdapterPosition returns null for a row
        // without a holder, and reading itemView would then throw.
        return list.findViewHolderForAdapterPosition(position).itemView == focus();
    }

    @Test
    public void mainScreenFillsBothKindListsAndTheFirstPage() throws Exception {
        AppDriver d = AppDriver.paid();
        VodMainFragment f = main(d);
        assertEquals(Arrays.asList("All", "Movies", "Series", "Anime", "Documentary"), names(f.leftAdapter.kinds));
        assertEquals(Arrays.asList("Popular", "Featured"), names(f.rightAdapter.kinds));
        // All 12 posters of the page are laid out as children, not only bound in the adapter.
        assertEquals(12, f.contentAdapter.itemCount);
        assertEquals(12, f.contentList.getChildCount());
        // Popular holds 13 posters: 12 fill page one and one is left for page two, so the counter
        // reads 1 of 2.
        assertEquals(s(d, R.string.main_kind_fmt, "Popular", 13, 186), f.kindTitleView.getText().toString());
        assertEquals(s(d, R.string.main_page_fmt, 1, 2), f.pageInfoView.getText().toString());
        assertTrue(d.shows("Movies") && d.shows("Featured") && d.shows(f.contentAdapter.movies.get(11).getTitle()));
        // Focus starts on the left list's first row.
        assertTrue(focused(f.leftKindList, 0));
    }

    @Test
    public void movingInTheLeftListChangesTheRightListAndTheGrid() throws Exception {
        AppDriver d = AppDriver.paid();
        VodMainFragment f = main(d);
        // DOWN selects Movies, position 1 in the left list. That refills the right list, and the
        // title switches to its first sub-kind, Action.
        d.keys("DPAD_DOWN");
        d.until(() -> f.kindTitleView.getText().toString().startsWith("Action|"));
        assertTrue(focused(f.leftKindList, 1));
        assertEquals(Arrays.asList("Action", "Comedy", "Romance"), names(f.rightAdapter.kinds));
        assertEquals(s(d, R.string.main_kind_fmt, "Action", 23, 186), f.kindTitleView.getText().toString());
        assertEquals("Action", f.currentKind.getName());
        assertTrue(d.shows("Romance") && !d.shows("Featured"));
    }

    @Test
    public void movingRightIntoTheGridAndBackToTheLeftList() throws Exception {
        AppDriver d = AppDriver.paid();
        VodMainFragment f = main(d);
        d.keys("DPAD_DOWN");
        d.until(() -> f.kindTitleView.getText().toString().startsWith("Action|"));
        // RIGHT enters the right list and DOWN picks Comedy, its second row.
        d.keys("DPAD_RIGHT", "DPAD_DOWN");
        d.until(() -> f.kindTitleView.getText().toString().startsWith("Comedy|"));
        assertTrue(focused(f.rightKindList, 1));
        // the chosen top-level kind stays marked while the right list has the focus
        TextView movies = (TextView) f.leftKindList.findViewHolderForAdapterPosition(1).itemView;
        // The left list colours its chosen row with its adapter's textColor while focus is
        // elsewhere.
        assertEquals(f.leftAdapter.textColor, movies.getCurrentTextColor());

        d.keys("DPAD_RIGHT");
        // A third RIGHT enters the grid at poster 0, and its focus border shows.
        assertTrue(focused(f.contentList, 0));
        assertEquals(View.VISIBLE, f.contentAdapter.focusBorder.getVisibility());
        d.keys("DPAD_RIGHT", "DPAD_DOWN");
        // From poster 1, DOWN goes to 7, one row of six further on.
        assertTrue(focused(f.contentList, 7));
        d.keys("DPAD_LEFT");
        assertTrue(focused(f.contentList, 6));

        // LEFT from the grid's first column returns to the right list's Comedy row, and a further
        // LEFT returns to the left list's Movies row.
        d.keys("DPAD_LEFT");
        assertTrue(focused(f.rightKindList, 1));
        d.keys("DPAD_LEFT");
        assertTrue(focused(f.leftKindList, 1));
        // Once focus is back, the left row is plain white again and the right list marks Comedy
        // instead.
        assertEquals(Color.WHITE, movies.getCurrentTextColor());
        TextView comedy = (TextView) f.rightKindList.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(f.rightAdapter.textColor, comedy.getCurrentTextColor());
        // the left list moves again
        d.keys("DPAD_DOWN");
        // Moving on to Costume, position 2, refills the right list.
        d.until(() -> f.kindTitleView.getText().toString().startsWith("Costume|"));
        assertTrue(focused(f.leftKindList, 2));
        // the right list marks its new first row, not the row of the old choice
        assertEquals(f.rightAdapter.textColor, ((TextView) f.rightKindList.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) f.rightKindList.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void pagingDownAndUpWithFirstAndLastPageTips() throws Exception {
        AppDriver d = AppDriver.paid();
        VodMainFragment f = main(d);
        d.keys("DPAD_RIGHT", "DPAD_RIGHT");
        assertTrue(focused(f.contentList, 0));
        // UP on the first page shows the first-page toast and does not turn the page.
        d.keys("DPAD_UP");
        assertEquals(s(d, R.string.first_page_tips), AppDriver.toast());
        String first = f.contentAdapter.movies.get(0).getTitle();

        // DOWN on the first of two rows only moves the focus, on the last it pages
        d.keys("DPAD_DOWN");
        assertTrue(focused(f.contentList, 6));
        d.keys("DPAD_DOWN");
        d.until(() -> f.pageInfoView.getText().toString().equals(s(d, R.string.main_page_fmt, 2, 2)));
        // The 13th poster is alone on page 2, and focus lands on it at position 0.
        assertEquals(1, f.contentAdapter.itemCount);
        assertTrue(focused(f.contentList, 0));
        d.keys("DPAD_DOWN");
        assertEquals(s(d, R.string.last_page_tips), AppDriver.toast());

        d.keys("DPAD_UP");
        d.until(() -> f.pageInfoView.getText().toString().equals(s(d, R.string.main_page_fmt, 1, 2)));
        assertEquals(12, f.contentAdapter.itemCount);
        // Paging back up restores the same first poster with focus at 0.
        assertEquals(first, f.contentAdapter.movies.get(0).getTitle());
        assertTrue(focused(f.contentList, 0));
    }

    @Test
    public void okOnAPosterOpensItsDetail() throws Exception {
        AppDriver d = AppDriver.paid();
        VodMainFragment f = main(d);
        // Two RIGHTs reach poster 0 and a third reaches poster 1, so its title is the one expected
        // on the detail page.
        d.keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        String title = f.contentAdapter.movies.get(1).getTitle();
        d.keys("DPAD_CENTER");
        assertTrue(d.activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof DetailFragment);
        // The detail page is both the fragment in the main container and the top entry of
        // FragmentStack.
        assertTrue(FragmentStack.getInstance().fragments.get(FragmentStack.getInstance().size - 1) instanceof DetailFragment);
        d.until(() -> d.shows(title));
    }

    @Test
    public void menuOpensTheMenuWithFourButtons() throws Exception {
        AppDriver d = AppDriver.paid();
        main(d);
        d.keys("MENU");
        View menu = AppDriver.top();
        for (int id : new int[]{R.id.main_menu_search, R.id.main_menu_filter, R.id.main_menu_fav_history, R.id.main_menu_language})
            assertTrue(menu.findViewById(id).isShown());
        assertTrue(d.shows(s(d, R.string.fav_history)));
        // BACK closes the menu, so its favourites/history label disappears.
        d.keys("BACK");
        assertFalse(d.shows(s(d, R.string.fav_history)));
    }

    @Test
    public void filterListsItsRowsAndAPickShowsTheFilteredMovies() throws Exception {
        AppDriver d = AppDriver.paid();
        VodMainFragment f = main(d);
        // Filter is the second menu entry. The dialog is ready once its year adapter has items.
        d.keys("MENU", "DPAD_DOWN", "DPAD_CENTER");
        d.until(() -> f.filterDialog != null && f.filterDialog.yearAdapter.itemCount > 0);
        assertEquals(Arrays.asList("All", "Popular", "Featured"), names(f.filterDialog.categoryAdapter.categories));
        assertEquals(Arrays.asList("All", "Taiwan", "Mainland China", "Japan", "USA", "Korea", "Hong Kong"),
                names(f.filterDialog.areaAdapter.categories));
        assertEquals(Arrays.asList("All", "Mandarin", "Japanese", "Cantonese", "English", "Korean"),
                names(f.filterDialog.langAdapter.categories));
        assertEquals(41, f.filterDialog.yearAdapter.itemCount);
        assertTrue(d.shows(s(d, R.string.year_head)) && d.shows("Mainland China") && d.shows("Cantonese"));
        // Focus starts on the category row's first entry.
        assertTrue(focused(f.filterDialog.categoryRecycler, 0));

        // area: Taiwan
        d.keys("DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER");
        // The format is split at its first "|", escaped because split takes a regex, so the wait
        // only compares the part before the counts.
        d.until(() -> f.kindTitleView.getText().toString().startsWith(s(d, R.string.filter_kind_fmt, "Taiwan", 0, 0).split("\\|")[0]));
        assertEquals(s(d, R.string.filter_kind_fmt, "Taiwan", 27, 186), f.kindTitleView.getText().toString());
        // 27 Taiwan posters at 12 per page need three pages.
        assertEquals(s(d, R.string.main_page_fmt, 1, 3), f.pageInfoView.getText().toString());
        // The year header no longer showing means the dialog closed after the pick.
        assertFalse(d.shows(s(d, R.string.year_head)));

        // year with category All: the same filter kid as the other rows
        d.keys("MENU", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2);
        // The title keeps Taiwan in front of the year, so the area pick survives the year pick.
        d.until(() -> f.kindTitleView.getText().toString().contains("Taiwan|" + year));
        assertEquals("-5", f.filterDialog.kid);

        // a new top-level kind drops the filter
        d.keys("DPAD_DOWN");
        d.until(() -> f.kindTitleView.getText().toString().startsWith("Action|"));
        assertNull(f.filterDialog);
    }

    @Test
    public void languageMenuSwitchesTheLanguageAndTheScreenComesBackInIt() throws Exception {
        AppDriver d = AppDriver.paid();
        main(d);
        // Language is the fourth menu entry.
        d.keys("MENU", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(d.shows("English") && d.shows("中文"));
        // the system keeps the last connectivity broadcast and hands it to each new receiver
        d.ctx.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // DOWN twice and CENTER pick Chinese, and d.run(1000) leaves time for the activity to be
        // recreated.
        d.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        d.run(1000);
        assertTrue(d.controller.get() != d.activity);
        // Later reads go to the new instance from d.controller, since the old activity no longer
        // shows the screen.
        d.activity = d.controller.get();
        VodMainFragment f = main(d);
        assertEquals("zh", d.activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(Arrays.asList("全部", "电影", "剧集", "动漫", "纪录片"), names(f.leftAdapter.kinds));
        // The sub-kind count and total are the same as in English; only the names change.
        assertEquals(s(d, R.string.main_kind_fmt, "热门", 13, 186), f.kindTitleView.getText().toString());
        assertTrue(d.shows("推荐"));
        // the saved state reopens the main screen without the disclaimer or the password
        assertEquals(Arrays.asList(f), d.activity.getSupportFragmentManager().getFragments());
        assertFalse(d.shows(s(d, R.string.please_input_password)));
        d.keys("MENU");
        // The menu's labels come up in Chinese as well.
        assertTrue(d.shows("筛选"));
    }
}

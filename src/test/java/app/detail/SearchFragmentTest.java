/*
 * Drives the search page through remote keys, starting from open(), which reaches it from the main
 * menu while it shows its hot list. results() waits for the header built from the typed initials
 * and their match count, then checks that the edit field holds the same text. The tests cover
 * typing, deleting and clearing initials, switching between pinyin and zhuyin and between the full
 * and T9 keyboards, the saving of each choice in AppAdapter preferences, the T9 letter popup, and
 * result paging that leads to a detail page.
 */
package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.Fragment;

import com.rendara.utils.AppAdapter;
import com.sotv.cr.vod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    /**
     * Set by open(). s() reads its context, so it needs open() first.
     */
    AppDriver d;

    String s(int id, Object... args) {
        return d.ctx.getString(id, args);
    }

    /** MENU, Search: the page on its hot list (focus on the Pinyin toggle, two DOWNs from key 0). */
    SearchFragment open() throws Exception {
        d = AppDriver.paid();
        d.keys("MENU", "DPAD_CENTER");
        d.until(() -> d.shows(s(R.string.hot_search_fmt, 186)));
        List<Fragment> fragments = d.activity.getSupportFragmentManager().getFragments();
        // The newest fragment in the manager, which is the search page once the hot-list header is
        // shown.
        return (SearchFragment) fragments.get(fragments.size() - 1);
    }

    /** Waits for the results of the text typed so far. */
    void results(SearchFragment f, String text, int total) {
        // The header is search_kind_fmt filled with the typed text and the total.
        d.until(() -> f.inputText.getText().toString().equals(s(R.string.search_kind_fmt, text, total)));
        // The edit field shows the typed key text, for example "ㄏ" in zhuyin, even where the
        // search runs on the pinyin buffer.
        assertEquals(text, f.inputEdit.getText().toString());
    }

    @Test
    public void opensOnHotListAndTypedInitialsListTheirMoviesUntilDeletedOrCleared() throws Exception {
        SearchFragment f = open();
        // The hot list shows 8 posters per page over 24 pages.
        assertEquals("1/24", f.pageText.getText().toString());
        assertEquals(8, f.movieAdapter.itemCount);
        assertTrue(d.shows("Red City"));

        // Three DOWNs and a RIGHT from the Pinyin toggle land on the "H" key.
        d.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT");
        assertEquals("H", AppDriver.focusedText());
        d.keys("DPAD_CENTER");
        results(f, "H", 16);
        d.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER");
        // Adding S keeps the same 16 matches. At 8 per page they give two pages, so the counter
        // reads "1/2".
        results(f, "HS", 16);
        assertEquals("1/2", f.pageText.getText().toString());
        // the typed initials are coloured, the rest of the header is not
        Spanned header = (Spanned) f.inputText.getText();
        ForegroundColorSpan[] spans = header.getSpans(0, header.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.parseColor("#1478fb"), spans[0].getForegroundColor());
        // Only the typed initials "HS" are coloured, so the span covers offsets 1 to 3, a length
        // of two, and leaves out the header's first character.
        assertEquals(1, header.getSpanStart(spans[0]));
        assertEquals(3, header.getSpanEnd(spans[0]));

        d.keys("DPAD_UP", "DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER");
        // A third initial narrows the matches to 3, which include Red Ocean and Red River but not
        // Red City.
        results(f, "HSH", 3);
        assertTrue(d.shows("Red Ocean") && d.shows("Red River"));
        assertFalse(d.shows("Red City"));

        d.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_LEFT");
        // Key position 36, reached by five DOWNs and a LEFT, is the key whose CENTER removes the
        // last initial, taking "HSH" back to "HS".
        assertEquals(36, f.keyAdapter.selectedPosition);
        d.keys("DPAD_CENTER");
        results(f, "HS", 16);
        // The key to its right clears the whole input, which brings back the hot list, an empty
        // edit field and the first of 24 pages.
        d.keys("DPAD_RIGHT", "DPAD_CENTER");
        d.until(() -> d.shows(s(R.string.hot_search_fmt, 186)));
        assertEquals("", f.inputEdit.getText().toString());
        assertEquals("1/24", f.pageText.getText().toString());
    }

    @Test
    public void inputModesSwitchTheKeysAndAreKeptAndT9PopupPicksALetter() throws Exception {
        SearchFragment f = open();
        AppAdapter prefs = AppAdapter.getInstance(d.ctx);
        // A fresh start shows pinyin on the full keyboard, with the first key "A".
        assertTrue(f.pinyinView.showState && f.fullKeyView.showState && !f.zhuyinView.showState && !f.t9KeyView.showState);
        assertEquals("A", f.keyAdapter.keys[0]);

        // zhuyin on the full keyboard: a zhuyin key searches by the pinyin initial at its place
        d.keys("DPAD_UP", "DPAD_RIGHT");
        assertEquals(s(R.string.search_zhuyin), AppDriver.focusedText());
        d.keys("DPAD_CENTER");
        assertTrue(f.zhuyinView.showState && !f.pinyinView.showState);
        assertEquals("ㄚ", f.keyAdapter.keys[0]);
        // Choosing zhuyin stores 1 under type_input_key, and choosing pinyin again later stores 0.
        assertEquals(1, prefs.getInt(s(R.string.type_input_key)));
        d.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER");
        results(f, "ㄏ", 16);
        // The zhuyin key ㄏ sits where H does on the pinyin keyboard, so the search buffer holds
        // "H".
        assertEquals("H", f.inputBuffer.toString());

        // T9 keys in zhuyin, then in pinyin
        d.keys("DPAD_UP", "DPAD_UP");
        assertEquals(s(R.string.search_full_key), AppDriver.focusedText());
        d.keys("DPAD_RIGHT", "DPAD_CENTER");
        // Switching to T9 shows grouped keys on a 3-column grid, clears the typed text and stores
        // 1 under type_key_key.
        assertTrue(f.t9KeyView.showState && !f.fullKeyView.showState);
        assertEquals("ㄅㄆㄇㄈ", f.keyAdapter.keys[0]);
        assertEquals(3, f.gridLayoutManager.getSpanCount());
        assertEquals("", f.inputEdit.getText().toString());
        assertEquals(1, prefs.getInt(s(R.string.type_key_key)));
        d.keys("DPAD_UP");
        assertEquals(s(R.string.search_pinyin), AppDriver.focusedText());
        d.keys("DPAD_CENTER");
        // Pinyin on T9 groups letters as "ABC" on the first key.
        assertEquals("ABC", f.keyAdapter.keys[0]);

        // the popup offers the key's letters round its centre; a direction types that letter
        d.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals("G", f.t9Popup.textViews[0].getText().toString());
        assertEquals("H", f.t9Popup.textViews[1].getText().toString());
        assertEquals("I", f.t9Popup.textViews[2].getText().toString());
        assertTrue(f.t9Popup.popupWindow.isShowing());
        d.keys("DPAD_LEFT");
        results(f, "H", 16);
        // The popup is still up just after a letter is typed. After d.run(300) it has closed.
        d.run(300);
        assertFalse(f.t9Popup.popupWindow.isShowing());
        d.keys("DPAD_DOWN", "DPAD_CENTER");
        // On the next key, index 3 holds S, and RIGHT types it, giving "HS".
        assertEquals("S", f.t9Popup.textViews[3].getText().toString());
        d.keys("DPAD_RIGHT");
        results(f, "HS", 16);

        // back to the full keyboard; each choice is saved
        d.run(300);
        d.keys("DPAD_UP", "DPAD_UP");
        assertEquals(s(R.string.search_full_key), AppDriver.focusedText());
        d.keys("DPAD_CENTER");
        assertEquals("A", f.keyAdapter.keys[0]);
        // The full keyboard restores a 6-column grid, and both saved preferences read 0 again.
        assertEquals(6, f.gridLayoutManager.getSpanCount());
        assertEquals(0, prefs.getInt(s(R.string.type_key_key)));
        assertEquals(0, prefs.getInt(s(R.string.type_input_key)));
    }

    @Test
    public void resultsPageUpAndDownAndOpenTheirDetail() throws Exception {
        SearchFragment f = open();
        d.keys("DPAD_DOWN", "DPAD_DOWN");
        // Two DOWNs and six RIGHTs move focus from the Pinyin toggle into the results grid.
        for (int i = 0; i < 6; i++) d.keys("DPAD_RIGHT");
        assertTrue(f.moviesRootFrame.hasFocus());
        // The first DOWN only moves focus inside the page. The second turns to page 2 of 24, where
        // Red City is not shown.
        d.keys("DPAD_DOWN");
        assertEquals("1/24", f.pageText.getText().toString());
        d.keys("DPAD_DOWN");
        d.until(() -> f.pageText.getText().toString().equals("2/24"));
        assertFalse(d.shows("Red City"));
        // Page 2's first title is kept, so the test can check it is gone after paging back up.
        String second = f.movieAdapter.movies.get(0).getTitle();
        d.keys("DPAD_UP");
        d.until(() -> f.pageText.getText().toString().equals("1/24") && d.shows("Red City"));
        assertFalse(d.shows(second));
        // UP on the first page does not turn the page. It shows the first-page toast and the
        // counter stays "1/24".
        d.keys("DPAD_UP");
        d.until(() -> s(R.string.first_page_tips).equals(AppDriver.toast()));
        assertEquals("1/24", f.pageText.getText().toString());

        // RIGHT moves to the second poster, Red Ocean, and CENTER opens its detail. The check
        // looks at the first fragment the manager lists.
        d.keys("DPAD_RIGHT", "DPAD_CENTER");
        d.until(() -> d.activity.getSupportFragmentManager().getFragments().get(0) instanceof DetailFragment
                && d.shows("Red Ocean"));
        assertFalse(d.shows("Red City"));
    }
}

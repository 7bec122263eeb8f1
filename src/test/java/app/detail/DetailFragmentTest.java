/*
 * Drives the app through AppDriver from the paid login to a movie's detail page, and checks what
 * the page shows and how its player, favourite button and episode tabs answer remote keys. Each
 * test builds its own paid session and may first change StandInServer's token lifetime or notice;
 * restore resets both after every test. open walks the main screen's left list down to a kind,
 * waits until that kind's posters are listed, and opens its first poster. shown then waits until
 * the page has its detail and the play button holds focus, which is where every test starts
 * pressing keys.
 */
package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.data.db.cls.DBMgr;
import com.rendara.utils.AppAdapter;
import com.sotv.cr.vod.R;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieUrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import app.AppDriver;
import app.vod.adapter.JujiCategoryAdapter;
import stub.server.StandInServer;

/** The movie detail page and its player, opened from a poster of the main screen after the paid login. */
// A TV screen: the layouts are drawn on a 1280 x 720 pt design.
@Config(qualifiers = "w1280dp-h720dp-land")
@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {
    /**
     * Assigned at the start of each test; page, open and shown read it, so they only work after
     * AppDriver.paid.
     */
    AppDriver d;

    @After
    public void restore() {
        // Puts back the server values the tests change, so a shorter token or another notice set
        // in one test does not reach the next.
        StandInServer.setTokenSeconds(600);
        StandInServer.setNotice("欢迎使用", 30);
    }

    DetailFragment page() {
        // Returns null once the page has closed, which the series test waits for before reopening
        // the movie.
        for (Fragment f : d.activity.getSupportFragmentManager().getFragments())
            if (f instanceof DetailFragment) return (DetailFragment) f;
        return null;
    }

    /** From the left list, `down` kinds below All: its first sub-kind, then its first poster, once the page shows its detail. */
    DetailFragment open(int down) {
        // Each DOWN moves one kind below All in the left list, and the first RIGHT enters that
        // kind's sub-kinds.
        for (int i = 0; i < down; i++) d.keys("DPAD_DOWN");
        d.keys("DPAD_RIGHT");
        VodMainFragment main = d.activity.mainKindFragment;
        // The title check makes sure the posters belong to the kind just entered, so the next
        // RIGHT does not land on a poster left from the previous kind.
        d.until(() -> main.contentAdapter.itemCount > 0 && main.currentKind != null
                && main.kindTitleView.getText().toString().startsWith(main.currentKind.getName()));
        d.keys("DPAD_RIGHT", "DPAD_CENTER");
        return shown();
    }

    DetailFragment shown() {
        // The detail can arrive before the page binds it; focus on the play button marks the page
        // as ready for keys.
        d.until(() -> page() != null && page().movieDetail != null && page().playButton.isFocused());
        return page();
    }

    @Test
    public void detailShowsTheMovieAndTheHeartbeatNoticeScrollsForItsTime() throws Exception {
        // Set before the paid login, so this session gets the 122 s token; restore puts 600 back.
        StandInServer.setTokenSeconds(122);
        d = AppDriver.paid();
        // The 4 is the notice's scroll time in seconds; the wait below makes sure the app stored
        // the notice before the page opens.
        StandInServer.setNotice("Maintenance at midnight", 4);
        d.until(() -> "Maintenance at midnight".equals(AppAdapter.getInstance(d.ctx).getStr("KEY_NOTICE")));
        DetailFragment p = open(1);
        assertTrue(p.scrollRoot.isShown());
        assertEquals("Maintenance at midnight", p.scrollMarquee.content);
        assertTrue(p.scrollMarquee.scrolling);

        assertTrue(AppDriver.texts().containsAll(Arrays.asList("Red City Mainland China · Mandarin · 2015 · 85 min",
                "Director: Wang Ming", "Cast: Zhang Wei, Liu Yang", "Synopsis: Red City: A story of courage and friendship.")));
        // The first kind below All holds single movies, so there is no episode button.
        assertFalse(p.jujiButton.isShown());
        // the poster is the picture the server gives for the movie
        int rgb = ("/img/" + p.movie.getMid() + ".png").hashCode() & 0xffffff | 0x404040;
        d.until(() -> p.smallImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) p.smallImage.getDrawable()).getBitmap().getPixel(0, 0) == (0xff000000 | rgb));

        // Past the 4 s notice time set above, the marquee has stopped and its root is hidden.
        d.run(4000);
        assertFalse(p.scrollRoot.isShown());
        assertFalse(p.scrollMarquee.scrolling);
    }

    @Test
    public void playShowsTheSpeedWhileLoadingThenGoesFullScreenPausesAndSeeksBy30Seconds() throws Exception {
        d = AppDriver.paid();
        DetailFragment p = open(1);
        // the media host cannot be reached at first: the loading overlay stays and shows the download speed
        String proxyPort = System.getProperty("http.proxyPort");
        // The socket is closed as soon as its port is read, so media requests sent through that
        // proxy port fail to connect and the loading overlay stays.
        try (ServerSocket dead = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
        }
        try {
            d.keys("DPAD_CENTER");
            d.until(() -> p.loadRootLayout.isShown());
            int[] rx = {0};
            d.until(() -> {
                // Adds 8 KiB of received bytes on every poll, so the overlay has traffic to turn
                // into a speed ending in KB/S or MB/S.
                ShadowTrafficStats.setTotalRxBytes(rx[0] += 8 * 1024);
                return p.loadSpeedText.getText().toString().matches("[\\d.]+[KM]B/S");
            });
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        assertFalse(p.videoView.isPlaying());

        // With the proxy back, a second press on play loads the movie's media path and playback
        // starts.
        d.keys("DPAD_CENTER");
        d.until(() -> p.videoView.isPlaying());
        assertEquals("/media/" + p.movie.getMid() + ".mp4", p.currentUrl.getUrl());
        assertFalse(p.loadRootLayout.isShown());
        assertEquals(p.movieDetail.getTitle(), p.titleText.getText().toString());

        // Play again: full screen, the video takes the keys
        d.keys("DPAD_CENTER");
        assertFalse(p.contentRoot.isShown());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, p.playRoot.getLayoutParams().height);
        assertTrue(p.videoView.isFocused());

        // In full screen CENTER toggles pause; the position must not move over 2 s of app time
        // while paused.
        d.keys("DPAD_CENTER");
        assertFalse(p.videoView.isPlaying());
        assertTrue(p.opImage.isShown());
        int paused = p.videoView.getCurrentPosition();
        d.run(2000);
        assertEquals(paused, p.videoView.getCurrentPosition());
        d.keys("DPAD_CENTER");
        assertTrue(p.videoView.isPlaying());
        assertFalse(p.opImage.isShown());

        // the first press shows the seek bar, each further one moves it 30 s
        d.keys("DPAD_RIGHT");
        assertTrue(p.videoCtrlRoot.isShown());
        int from = p.currentPositionMs;
        d.keys("DPAD_RIGHT");
        assertEquals(from + 30000, p.currentPositionMs);
        // Progress is in percent: ms / 10 / durationSec; with from 60000 and a 300 s movie, 90000
        // / 10 / 300 gives 30.
        assertEquals((from + 30000) / 10 / p.durationSec, p.seekBar.getProgress());
        d.run(500);
        int at = p.videoView.getCurrentPosition();
        // The player lands at the new target or up to 2 s past it after the 500 ms run.
        assertTrue(at + " after " + from, at >= from + 30000 && at < from + 32000);
        d.keys("DPAD_LEFT");
        // The 1000 ms delta covers the playback between reading the position and pressing LEFT.
        assertEquals(at - 30000, p.currentPositionMs, 1000);

        // BACK closes the seek bar, then leaves full screen
        d.keys("BACK");
        assertFalse(p.videoCtrlRoot.isShown());
        assertFalse(p.contentRoot.isShown());
        d.keys("BACK");
        assertTrue(p.contentRoot.isShown());
        // Leaving full screen restores the player area's height from resources, gives focus back
        // to play and keeps playback running.
        assertEquals((int) d.activity.getResources().getDimension(R.dimen.detail_page_play_root_v_height),
                p.playRoot.getLayoutParams().height);
        assertTrue(p.playButton.isFocused());
        assertTrue(p.videoView.isPlaying());
    }

    @Test
    public void favouriteIsAddedWhenThePageIsLeftAndRemovedAgain() throws Exception {
        d = AppDriver.paid();
        DetailFragment p = open(1);
        int mid = p.movie.getMid();
        assertTrue(d.shows(d.ctx.getString(R.string.fav)));
        // The toggle only changes the label; the database entry is written once the page is left,
        // so it is still missing here.
        d.keys("DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(d.shows(d.ctx.getString(R.string.unfav)));
        assertFalse(isFav(mid));
        d.keys("BACK");
        d.until(() -> isFav(mid));

        // Focus is back on the poster just left, so CENTER reopens the same movie, which now shows
        // unfav.
        d.keys("DPAD_CENTER");
        shown();
        assertTrue(d.shows(d.ctx.getString(R.string.unfav)));
        d.keys("DPAD_RIGHT", "DPAD_CENTER", "BACK");
        d.until(() -> !isFav(mid));
    }

    boolean isFav(int mid) {
        for (VODMovie m : DBMgr.Ins().queryFavVodMovies()) if (m.getMid() == mid) return true;
        return false;
    }

    /**
     * The holder is null when that tab is not laid out, and reading label then throws.
     */
    static TextView tab(DetailFragment p, int position) {
        return ((JujiCategoryAdapter.JujiCategoryHolder) p.kindAdapter.recyclerView.findViewHolderForAdapterPosition(position)).label;
    }

    @Test
    public void seriesEpisodePlaysTheNextFollowsAndTheLeftOneResumesWhereItWas() throws Exception {
        d = AppDriver.paid();
        DetailFragment p = open(2);
        // Three RIGHTs from play reach the episode button of the series page.
        d.keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        assertTrue(p.jujiButton.isFocused());
        // A series with 43 episodes: tabs 1-40 and 41-43, with the first tab's episodes listed.
        assertTrue(AppDriver.texts().containsAll(Arrays.asList("1-40", "41-43", "1", "10")));
        // DOWN enters the tabs and RIGHT selects the second one, whose list holds 41 to 43 in
        // place of 1 to 40.
        d.keys("DPAD_DOWN", "DPAD_RIGHT");
        assertTrue(AppDriver.texts().containsAll(Arrays.asList("41", "43")));
        assertFalse(AppDriver.texts().contains("10"));
        // Back to the first tab and down into its episodes; RIGHT then CENTER picks episode 2,
        // urlIndex 1, as indexes count from 0.
        d.keys("DPAD_LEFT", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER");
        d.until(() -> p.videoView.isPlaying());
        assertEquals(1, p.currentUrl.getUrlIndex());
        assertEquals(d.ctx.getString(R.string.detail_seekbar_title_fmt, "Red Forest", 2), p.titleText.getText().toString());

        // episode 42, on the second page: only its tab keeps the playing colour
        d.keys("DPAD_UP", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_CENTER");
        d.until(() -> p.currentUrl.getUrlIndex() == 41 && p.videoView.isPlaying());
        assertEquals(Color.WHITE, tab(p, 0).getCurrentTextColor());
        assertEquals(p.kindAdapter.selectedColor, tab(p, 1).getCurrentTextColor());
        // and back to episode 2
        d.keys("DPAD_UP", "DPAD_LEFT", "DPAD_DOWN", "DPAD_CENTER");
        d.until(() -> p.currentUrl.getUrlIndex() == 1 && p.videoView.isPlaying());

        // the playing episode again: full screen; then to its end
        d.keys("DPAD_CENTER");
        assertTrue(p.videoView.isFocused());
        // One RIGHT opens the seek bar and each further one jumps 30 s, so 2 + durationSec / 30
        // presses cover the whole length; a 300 s episode gets 12 presses, 11 jumps or 330 s.
        d.keys(Collections.nCopies(2 + p.durationSec / 30, "DPAD_RIGHT").toArray(new String[0]));
        d.run(1000);
        assertTrue(p.durationMs - p.videoView.getCurrentPosition() <= 30000);
        // The rest plays out, and completion moves on to episode 3, urlIndex 2.
        d.run(30000);
        d.until(() -> p.currentUrl.getUrlIndex() == 2 && p.videoView.isPlaying());
        assertEquals(d.ctx.getString(R.string.detail_seekbar_title_fmt, "Red Forest", 3), p.titleText.getText().toString());

        // the finished episode keeps no resume point
        VODMovieUrl finished = null;
        // Episode 2 played to its end, so its stored progress is 0 and it would restart from the
        // beginning.
        for (VODMovieUrl u : DBMgr.Ins().queryPlayedMovieUrlsForVodMovie(p.movie)) if (u.getUrlIndex() == 1) finished = u;
        assertEquals(0, finished.getPlayProgress());

        d.run(5000);
        d.keys("BACK");
        assertTrue(p.contentRoot.isShown());
        // The position where episode 3 was left, read before the page closes.
        int left = p.videoView.getCurrentPosition();
        d.keys("BACK");
        d.until(() -> page() == null);

        d.keys("DPAD_CENTER");
        DetailFragment again = shown();
        d.keys("DPAD_CENTER");
        d.until(() -> again.videoView.isPlaying());
        assertEquals(2, again.currentUrl.getUrlIndex());
        int at = again.videoView.getCurrentPosition();
        // Reopening the movie and pressing play resumes episode 3 at that point or up to 2 s
        // later.
        assertTrue(at + " left at " + left, at >= left && at < left + 2000);
    }
}

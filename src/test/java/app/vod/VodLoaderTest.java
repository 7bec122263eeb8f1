/*
 * Drives VodLoader's background tasks under Robolectric and checks the messages they post to the
 * Inbox ui, each one awaited by the number the test passes to ui.await. Every test but the update
 * check starts with the kind scan in scanKinds, which builds loader, so it has to run before any
 * other loader call. tearDown stops whichever loader the test left in the field. Payload lists and
 * strings sit in the message's Bundle under keys that are themselves string resources, so list and
 * text resolve the resource id to its text first. The language passed to the loader decides
 * whether names and titles come back translated into English.
 */
package app.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.os.Parcelable;

import com.data.db.cls.DBMgr;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.Utils;
import com.sotv.cr.vod.R;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.LoaderSetup;
import app.LoaderSetup.Inbox;
import app.vod.parse.UpdateChecker;
import app.vod.parse.VodMovieParser;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VodLoaderTest {
    /**
     * The Robolectric application, used for both resource lookups and the tasks' Context.
     */
    final Context ctx = RuntimeEnvironment.getApplication();
    final Inbox ui = new Inbox();
    /**
     * Assigned by scanKinds or by the update test, and read by tearDown.
     */
    VodLoader loader;

    @After
    public void tearDown() {
        LoaderSetup.stop(loader);
    }

    <T extends Parcelable> ArrayList<T> list(Message m, int key) {
        // key is a string resource id, and its text is the Bundle key the task used.
        return m.getData().getParcelableArrayList(ctx.getString(key));
    }

    <T extends Parcelable> ArrayList<T> list(Message m) {
        // load_datas is the key under which the main list of a message is stored.
        return list(m, R.string.load_datas);
    }

    String text(Message m, int key) {
        return m.getData().getString(ctx.getString(key));
    }

    static List<String> names(List<VODKind> kinds) {
        List<String> names = new ArrayList<>();
        for (VODKind k : kinds) names.add(k.getName());
        return names;
    }

    /** The kind scan as MainActivity starts it after a login: the left list. */
    ArrayList<VODKind> scanKinds(String language) throws Exception {
        // The second argument stays null in these tests; the language string is the one that later
        // picks Chinese or English names.
        loader = LoaderSetup.loader(ctx, null, language);
        loader.submitTask(new VodLoader.ScanMediaKindsTask(loader, ctx, ui));
        // The scan answers with message 1, and its load_datas list is the left list.
        return list(ui.await(1));
    }

    /** The pseudo-kinds of the filter (-4) and the search (-1). */
    static VODKind kind(int kid, String name) {
        // Only kid, pid and name are set. Since pid equals kid, the pseudo-kind is its own parent.
        VODKind k = new VODKind();
        k.setKid(kid);
        k.setPid(kid);
        k.setName(name);
        return k;
    }

    @Test
    public void kindScanFillsLeftRightAndFilterLists() throws Exception {
        String all = ctx.getString(R.string.all);
        ArrayList<VODKind> left = scanKinds("zh-CN");
        // The left list begins with the localised "all" entry, followed by the four top-level
        // kinds.
        assertEquals(Arrays.asList(all, "电影", "剧集", "动漫", "纪录片"), names(left));

        // Index 1 is 电影, because index 0 is the "all" entry; its sub-kinds come back as message 2.
        loader.loadKindsForPid(ctx, ui, left.get(1));
        assertEquals(Arrays.asList("动作", "喜剧", "爱情"), names(list(ui.await(2))));

        loader.submitTask(new VodLoader.FilterKindsTask(loader, ctx, ui));
        // A single message 23 holds both filter lists, each under its own key and each headed
        // again by "all".
        Message filters = ui.await(23);
        assertEquals(Arrays.asList(all, "台湾", "大陆", "日本", "美国", "韩国", "香港"),
                names(list(filters, R.string.load_filter_area_datas)));
        assertEquals(Arrays.asList(all, "国语", "日语", "粤语", "英语", "韩语"),
                names(list(filters, R.string.load_filter_language_datas)));
    }

    @Test
    public void kindPagesForwardAndBackWithFirstAndLastPageMessages() throws Exception {
        // Index 4 is 纪录片, the kind whose paging is traced below.
        VODKind docs = scanKinds("zh-CN").get(4);
        loader.initKindMovies(docs, ctx, ui, 0, "");
        Message page = ui.await(3);
        // With 22 movies at 12 per UI page there are two pages: 12 movies, then 10.
        assertEquals(ctx.getString(R.string.main_page_fmt, 1, 2), text(page, R.string.page_info_key));
        assertEquals(ctx.getString(R.string.main_kind_fmt, "纪录片", 22, 186), text(page, R.string.kind_info_key));
        assertEquals(12, list(page).size());

        // forward = towards the first page
        loader.scanMovies(docs, ctx, true, false, ui, 0, "");
        // Asking for the previous page while on page 1 gives a tip as message 6 in place of a
        // page.
        assertEquals(ctx.getString(R.string.first_page_tips), text(ui.await(6), R.string.info_key));
        loader.scanMovies(docs, ctx, false, false, ui, 0, "");
        page = ui.await(3);
        assertEquals(ctx.getString(R.string.main_page_fmt, 2, 2), text(page, R.string.page_info_key));
        assertEquals(10, list(page).size());
        // On page 2 of 2, moving on gives the last-page tip rather than a page.
        loader.scanMovies(docs, ctx, false, false, ui, 0, "");
        assertEquals(ctx.getString(R.string.last_page_tips), text(ui.await(6), R.string.info_key));
        loader.scanMovies(docs, ctx, true, false, ui, 0, "");
        assertEquals(ctx.getString(R.string.main_page_fmt, 1, 2), text(ui.await(3), R.string.page_info_key));
    }

    @Test
    public void filterListsMoviesOfAreaAndLanguage() throws Exception {
        scanKinds("zh-CN");
        String all = ctx.getString(R.string.all);
        // The filter pseudo-kind packs four fields into its name, joined by "|"; the kind info
        // keeps only the two that are not "all".
        loader.initKindMovies(kind(-4, all + "|大陆|国语|" + all), ctx, ui, 0, "-5");
        Message page = ui.await(3);
        assertEquals(ctx.getString(R.string.filter_kind_fmt, "大陆|国语", 6, 186), text(page, R.string.kind_info_key));
        assertEquals(6, list(page).size());
    }

    @Test
    public void searchByLettersAndByTitle() throws Exception {
        scanKinds("zh-CN");
        // 16 hits for the letters appear 8 per page, so this is page 1 of 2.
        loader.initKindMovies(kind(-1, "HS"), ctx, ui, 0, "HS");
        Message page = ui.await(3);
        assertEquals(ctx.getString(R.string.search_kind_fmt, "HS", 16), text(page, R.string.kind_info_key));
        assertEquals(ctx.getString(R.string.main_page_fmt, 1, 2), text(page, R.string.page_info_key));
        assertEquals(8, list(page).size());

        // With 2 as the fourth argument the text is matched against titles, and every title in the
        // page must start with it.
        loader.initKindMovies(kind(-1, "金色"), ctx, ui, 2, "金色");
        page = ui.await(3);
        assertEquals(ctx.getString(R.string.search_kind_fmt, "金色", 16), text(page, R.string.kind_info_key));
        for (VODMovie m : this.<VODMovie>list(page)) assertTrue(m.getTitle(), m.getTitle().startsWith("金色"));
    }

    @Test
    public void detailWithEpisodesAndPlayUrlFromTheResumePoint() throws Exception {
        scanKinds("zh-CN");
        loader.initKindMovies(kind(-1, "红色森林"), ctx, ui, 2, "红色森林");
        // The first hit of the title search is the movie whose detail and URLs are checked.
        VODMovie movie = this.<VODMovie>list(ui.await(3)).get(0);

        loader.loadMovieDetail(ctx, movie, ui);
        ui.await(7);
        // The detail task posts message 7 and stores the detail, which the test then reads back
        // from DBMgr.
        VODMovieDetail detail = DBMgr.Ins().queryVodMovieDetail();
        assertEquals("红色森林", detail.getTitle());
        assertEquals(43, detail.getPlayUrlNum());
        // 43 episodes are split into episode pages of 40, titled 1-40 and 41-43.
        assertEquals(Arrays.asList("1-40", "41-43"), detail.getPageTitles());

        loader.loadPlayUrl(ctx, movie, detail, ui);
        VODMovieUrl url = ui.await(8).getData().getParcelable(ctx.getString(R.string.load_datas));
        assertEquals("/media/104-1.mp4", url.getUrl());
        // On first play the URL is episode 1, and there is no resume point yet.
        assertEquals(0, url.getPlayProgress());
        // the task stores the URL as played after it sent it
        for (int i = 0; i < 100 && DBMgr.Ins().queryPlayedMovieUrl(url) == null; i++) LoaderSetup.sleep(20);
        // where the player stopped
        url.setPlayProgress(600);
        url.setPlayTotalProgress(2700);
        DBMgr.Ins().insertPlayedMovieUrl(url);
        loader.loadPlayUrl(ctx, movie, detail, ui);
        url = ui.await(8).getData().getParcelable(ctx.getString(R.string.load_datas));
        // The second request takes its progress of 600 from the stored played record.
        assertEquals(600, url.getPlayProgress());
    }

    @Test
    public void updateCheckDownloadsOnlyANewerVersion() throws Exception {
        // Built without a kind scan, since only the update path is exercised.
        loader = LoaderSetup.loader(ctx, null, "zh-CN");
        BlockingQueue<File> offered = new LinkedBlockingQueue<>();
        loader.addActListener(new OnSimpleActListener() {
            @Override
            public void onUpdate(File apk, String version) {
                // Collects each APK the loader offers, so the test can wait on the queue.
                offered.add(apk);
            }
        });
        String pkg = ctx.getPackageName();
        StandInServer.addRelease(pkg, 2);
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        // The installed version equals the announced release 2, so no download may be queued.
        pm.getInternalMutablePackageInfo(pkg).versionCode = 2;
        new VodLoader.UpdateCheckTask(loader, ctx).run();
        assertTrue(loader.downloadFutures.isEmpty());

        pm.getInternalMutablePackageInfo(pkg).versionCode = 1;
        // an older download left under the same name is fetched again (DownloadTask's path)
        String path = Utils.getRootPath(ctx) + File.separator + "/" + pkg + "-2.apk";
        Utils.saveFileContentForPath(path, "old");
        PackageInfo old = new PackageInfo();
        old.versionCode = 1;
        // The leftover archive reports version 1, older than release 2, so it is fetched again and
        // not offered as it is.
        pm.setPackageArchiveInfo(path, old);
        new VodLoader.UpdateCheckTask(loader, ctx).run();
        File file = offered.poll(30, TimeUnit.SECONDS);
        assertEquals(new File(path), file);
        // A file longer than "old" shows that the stale content was replaced.
        assertTrue(file.length() > "old".length());

        // an entry with a null field is passed over, and the entries after it still count
        UpdateChecker checker = new UpdateChecker();
        checker.parseVersionList("[{\"package_name\":\"" + pkg + "\",\"version\":null,\"url\":\"/a.apk\"},"
                + "{\"package_name\":\"" + pkg + "\",\"version\":\"3\",\"url\":\"/b.apk\"}]");
        // The first entry, with its null version, is skipped, and the second still raises
        // latestVersion to 3.
        assertEquals(3, checker.latestVersion);
    }

    @Test
    public void englishPageTranslatesItsMoviesThoughAnEntryIsSkipped() throws Exception {
        VODKind docs = scanKinds("en").get(4);
        VodMovieParser page = new VodMovieParser();
        // A null entry leads the list; after it is skipped, the next movie becomes index 0 with
        // its title translated.
        page.parseMovies(ctx, "{\"data\":{\"totalCount\":2,\"list\":[null,{\"id\":7,\"title\":\"金色列车\"}]}}", docs, false);
        assertEquals("Golden Train", page.movies.get(0).getTitle());
    }

    @Test
    public void namesTranslatedForEnglishAndKeptAsRows() throws Exception {
        ArrayList<VODKind> left = scanKinds("en");
        assertEquals("Documentary", left.get(4).getName());
        loader.submitTask(new VodLoader.FilterKindsTask(loader, ctx, ui));
        List<String> areas = names(list(ui.await(23), R.string.load_filter_area_datas));
        assertTrue(areas.toString(), areas.contains("Mainland China"));

        loader.initKindMovies(left.get(4), ctx, ui, 0, "");
        List<String> titles = new ArrayList<>();
        for (VODMovie m : this.<VODMovie>list(ui.await(3))) titles.add(m.getTitle());
        assertTrue(titles.toString(), titles.contains("Golden Train"));
        // The translation is also stored, keyed by the source name.
        assertEquals("Golden Train", DBMgr.Ins().querySrcName2OthForName("金色列车").getEnName());
    }
}

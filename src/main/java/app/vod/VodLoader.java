/*
 * Loads video-on-demand kinds, movie pages, movie details, play addresses, favorites and history,
 * and a live download-speed reading. Each job runs as a background Runnable and reports to the
 * caller through an Android Handler, as a message code with an optional Bundle. Most kinds of
 * request keep their task and its Future in a pair of fields, and a new request cancels and clears
 * the previous one before submitting its own. Server replies are parsed into the database behind
 * DBMgr, and the pages the UI sees are read back out of it. Movie paging is a chain:
 * initKindMovies fetches page one from the server and then calls scanMovies, which starts a server
 * fetch when the next stored page is empty; after that fetch it scans again from local data if the
 * stored page position has not moved.
 */
package app.vod;

import android.content.Context;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import com.data.db.cls.DBMgr;
import com.vallarex.SrcName2Oth;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;
import com.rendara.data.UpdateApp;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.sotv.cr.vod.R;

import app.link.LinkClient;
import app.vod.listener.BaseCallback;
import app.vod.listener.BaseListener;
import app.vod.parse.UpdateChecker;
import app.vod.parse.VodDetailParser;
import app.vod.parse.VodKindImporter;
import app.vod.parse.VodKindParser;
import app.vod.parse.VodMovieParser;

import app.focus.FocusAnimator;

import org.greenrobot.greendao.query.Query;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import utils.AppMain;

/**
 * Uses submitTask and downloadApp, which come from LinkClient; every Future kept below is the
 * value submitTask returned for the task stored beside it.
 */
public class VodLoader extends LinkClient {
    /**
     * The one shared loader, created on first use by getInstance.
     */
    public static VodLoader instance;

    /**
     * Lazily creates the shared loader. The second null check inside the lock stops a thread that
     * was waiting on the lock from creating another instance after the first thread has already
     * set it.
     */
    public static VodLoader getInstance(){
        if(instance == null) {
            synchronized (VodLoader.class) {
                if(instance == null) {
                    instance = new VodLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Log tag passed to MLog by the nested tasks. It is static so the static nested classes can
     * call it without holding a loader.
     */
    public static String getTag(){
        return "a";
    }

    /**
     * Each request kind keeps its running task and its Future as a pair. The task reference lets
     * clear() drop the task's handler, context and data, and the Future lets cancel(true)
     * interrupt the worker thread.
     */
    public VodLoader.ScanMediaKindsTask scanMediaKindsTask;
    public Future<?> scanMediaKindsFuture;

    public VodLoader.FilterKindsTask filterKindsTask;
    public Future<?> filterKindsFuture;

    public VodLoader.KindsForPidTask kindsForPidTask;
    public Future<?> kindsForPidFuture;

    public VodLoader.InitKindMoviesTask initKindMoviesTask;
    public Future<?> initKindMoviesFuture;

    public VodLoader.ScanMoviesTask scanMoviesTask;
    public Future<?> scanMoviesFuture;

    public VodLoader.ScanMoviesForServerTask scanMoviesForServerTask;
    public Future<?> scanMoviesForServerFuture;

    public VodLoader.MovieDetailTask movieDetailTask;
    public Future<?> movieDetailFuture;

    public VodLoader.PlayUrlTask playUrlTask;
    public Future<?> playUrlFuture;

    public VodLoader.SpeedTask speedTask;
    public Future<?> speedFuture;

    public VodLoader.FavHistoryPageTask favHistoryPageTask;
    public Future<?> favHistoryPageFuture;

    /**
     * Replaces any pending child-kind lookup with a new one for the given kind; the result arrives
     * on the handler under code 2.
     */
    public void loadKindsForPid(Context context, Handler handler, VODKind kind) {
        // Clearing the old task before cancelling its Future means that, if it has not started
        // yet, it begins with null fields and its run fails into its own catch instead of sending
        // a stale list.
        if (kindsForPidTask != null) {
            kindsForPidTask.clear();
            kindsForPidTask = null;
        }

        if (kindsForPidFuture != null) {
            kindsForPidFuture.cancel(true);
            kindsForPidFuture = null;
        }
        kindsForPidFuture = submitTask(kindsForPidTask = new VodLoader.KindsForPidTask(this, context, handler, kind));
    }

    /**
     * Stops the first-page load for a kind; the same cancel-then-clear step runs at the start of
     * initKindMovies so only one such load is tracked.
     */
    public void cancelInitKindMovies() {
        if (initKindMoviesFuture != null) {
            initKindMoviesFuture.cancel(true);
            initKindMoviesFuture = null;
        }

        if (initKindMoviesTask != null) {
            initKindMoviesTask.clear();
            initKindMoviesTask = null;
        }
    }

    /**
     * Starts a first-page load for a kind. mode picks the search style for the search kind (0 or 1
     * by letter, 2 by title), and exKindName is the category id for filter kinds, with "-5"
     * meaning no category.
     */
    public void initKindMovies(VODKind kind, Context context, Handler handler, int mode, String exKindName) {
        cancelInitKindMovies();
        initKindMoviesFuture = submitTask(initKindMoviesTask = new InitKindMoviesTask(this, kind, context,
                handler, mode, exKindName));
    }

    /**
     * Cancels the tracked page scan; scanMovies calls this first, so a newer page request replaces
     * an older one that has not finished.
     */
    public void cancelScanMovies(){
        if (scanMoviesFuture != null) {
            scanMoviesFuture.cancel(true);
            scanMoviesFuture = null;
        }

        if (scanMoviesTask != null) {
            scanMoviesTask.clear();
            scanMoviesTask = null;
        }
    }

    /**
     * Kind callbacks registered by callers; the add and delete methods keep each listener in the
     * list at most once.
     */
    public List<BaseCallback> kindListeners = new ArrayList<>();

    /**
     * Movie listeners, kept under the same at-most-once rule as kindListeners.
     */
    public List<BaseListener> movieListeners = new ArrayList<>();

    /**
     * Kept equal to the size of movieListeners by addVodMovieListener and delVodMovieListener,
     * which change it only when the list itself changes.
     */
    public int movieListenerCount = 0;

    /**
     * Kept equal to the size of kindListeners by the add and delete methods below.
     */
    public int kindListenerCount = 0;

    /**
     * Ignores a null listener or a null list, and adds the listener only if indexOf (which uses
     * equals) does not find it, so a second add of an equal listener changes neither the list nor
     * the count.
     */
    public void addVodKindListener(BaseCallback listener) {
        if (listener == null) {
            return;
        }
        if(kindListeners == null) {
            return;
        }

        // indexOf returning -1 means the listener is absent; only then are the list and the count
        // changed together.
        if (kindListeners.indexOf(listener) < 0) {
            kindListeners.add(listener);
            kindListenerCount++;
        }
    }

    /**
     * Removes a registered listener and lowers the count; a null listener or one that is not in
     * the list leaves both unchanged.
     */
    public void delVodKindListener(BaseCallback listener) {
        if (listener == null) {
            return;
        }
        if(kindListeners == null) {
            return;
        }

        if(kindListeners.indexOf(listener) >= 0){
            kindListeners.remove(listener);
            kindListenerCount--;
        }
    }

    /**
     * Same add rule as addVodKindListener, applied to the movie listener list and its count.
     */
    public void addVodMovieListener(BaseListener listener){
        if (listener == null) {
            return;
        }
        if(movieListeners == null) {
            return;
        }

        if (movieListeners.indexOf(listener) < 0) {
            movieListeners.add(listener);
            movieListenerCount++;
        }
    }

    /**
     * Same delete rule as delVodKindListener, applied to the movie listener list and its count.
     */
    public void delVodMovieListener(BaseListener listener){
        if (listener == null) {
            return;
        }
        if(movieListeners == null) {
            return;
        }

        if(movieListeners.indexOf(listener) >= 0){
            movieListeners.remove(listener);
            movieListenerCount--;
        }
    }

    /**
     * Stops the tracked server page fetch; ScanMoviesTask calls this before starting a new one, so
     * at most one server fetch is tracked at a time.
     */
    public void cancelScanMoviesForServer() {
        if (scanMoviesForServerFuture != null) {
            scanMoviesForServerFuture.cancel(true);
            scanMoviesForServerFuture = null;
        }

        if (scanMoviesForServerTask != null) {
            scanMoviesForServerTask.clear();
            scanMoviesForServerTask = null;
        }
    }

    /**
     * Stops the tracked favorite or history page load; loadFavHistoryPage calls it first, so only
     * the newest page request is tracked.
     */
    public void cancelFavHistoryPage() {
        if (favHistoryPageTask != null) {
            favHistoryPageTask.clear();
            favHistoryPageTask = null;
        }

        if (favHistoryPageFuture != null) {
            favHistoryPageFuture.cancel(true);
            favHistoryPageFuture = null;
        }
    }

    /**
     * Shows the previous page (forward true, page index minus one) or the next one (forward false,
     * plus one). local true stops an empty stored page from starting a server fetch, which is how
     * the server task re-enters here without looping.
     */
    public void scanMovies(VODKind kind, Context context, boolean forward,
                           boolean local, Handler handler, int mode, String exKindName) {
        cancelScanMovies();
        scanMoviesFuture = submitTask(scanMoviesTask = new VodLoader.ScanMoviesTask(this,
                kind, context, forward, local, handler, mode, exKindName));
    }

    /**
     * Replaces any pending play-address lookup; the chosen address arrives on the handler under
     * code 8.
     */
    public void loadPlayUrl(Context context, VODMovie movie, VODMovieDetail detail, Handler handler) {
        if (playUrlFuture != null) {
            playUrlFuture.cancel(true);
            playUrlFuture = null;
        }

        if (playUrlTask != null) {
            playUrlTask.clear();
            playUrlTask = null;
        }

        playUrlFuture = submitTask(playUrlTask = new VodLoader.PlayUrlTask(this, context, movie, detail, handler));
    }

    /**
     * Loads one page of favorites or history. clear true keeps the current page index, clamped to
     * the new page count, instead of stepping by forward.
     */
    public void loadFavHistoryPage(Context context, Handler handler, VODKind kind,
                                   boolean forward, boolean clear) {
        cancelFavHistoryPage();
        favHistoryPageFuture = submitTask(favHistoryPageTask = new VodLoader.FavHistoryPageTask(this,
                context, kind, handler, forward, clear));
    }

    /**
     * Adds or removes one favorite or history entry, or empties the whole list when movie is null.
     * The task is not stored in a field, so later calls do not cancel it and several updates can
     * run at once.
     */
    public void updateFavHistory(Context context, VODKind kind, VODMovie movie,
                                 boolean add, boolean fav, Handler handler) {
        submitTask(new VodLoader.FavHistoryUpdateTask(this, context, kind, movie, add, fav, handler));
    }

    /**
     * Ends the speed loop: clear() sets running to false, and cancel(true) interrupts the
     * one-second sleep, which ends the loop through the catch.
     */
    public void cancelSpeed() {
        if (speedTask != null) {
            speedTask.clear();
            speedTask = null;
        }

        if (speedFuture != null) {
            speedFuture.cancel(true);
            speedFuture = null;
        }
    }

    /**
     * Replaces any pending detail load for a movie; completion arrives on the handler as code 7
     * with no bundle.
     */
    public void loadMovieDetail(Context context, VODMovie movie, Handler handler) {
        if (movieDetailFuture != null) {
            movieDetailFuture.cancel(true);
            movieDetailFuture = null;
        }

        if (movieDetailTask != null) {
            movieDetailTask.clear();
            movieDetailTask = null;
        }
        movieDetailFuture = submitTask(movieDetailTask = new VodLoader.MovieDetailTask(this, context, movie, handler));
    }

    /**
     * Restarts the speed sampler, so only one sampling loop is tracked at a time.
     */
    public void startSpeed(Handler handler) {
        cancelSpeed();
        speedFuture = submitTask(speedTask = new VodLoader.SpeedTask(this, handler));
    }

    /**
     * Rebuilds the kind lists from the server: it empties the kind and movie tables, fetches and
     * parses the category list, fetches and imports the tag list, then sends the top-level kinds
     * to the UI.
     */
    public static class ScanMediaKindsTask implements Runnable {
        public VodLoader owner;

        public Handler handler;

        public Context context;

        public ScanMediaKindsTask(VodLoader owner, Context context, Handler handler) {
            this.owner = owner;
            this.handler = handler;
            this.context = context;
        }

        /**
         * Drops every reference the task holds. If the task has not started yet, the owner check
         * in run makes it return at once.
         */
        public void clear() {
            handler = null;
            owner = null;
            context = null;
        }

        @Override
        public void run() {
            if (owner == null) {
                return;
            }
            try {
                DBMgr dbMgr = DBMgr.Ins();

                /*从服务器获取分类影片数据*/
                dbMgr.clearVodKindDatas();
                // Together with the call just above, empties the kind and movie tables and their
                // caches, so stale kinds and movies from an earlier load do not mix with the lists
                // parsed below.
                dbMgr.clearVodKindCache();
                dbMgr.clearVodMovieDatas();
                dbMgr.clearVodMovieCache();

                String apiHost = context.getString(R.string.cr_api_host);
                String rVal;
                int counter = 0;
                // Up to four requests in a row with no pause. An empty reply raises counter, and
                // once counter has reached 3 the next empty reply ends the loop. A non-empty reply
                // ends it at once. After four empty replies rVal is still empty and is passed to
                // the parser as it is.
                while(true) {
                    rVal = OKHttpUtils.getIns().getUrlStr(context.getString(R.string.cr_category_fmt,
                            apiHost));
                    if (TextUtils.isEmpty(rVal)) {
                        if (counter >= 3) {
                            break;
                        }
                        counter++;
                    } else {
                        break;
                    }
                }
                MLog.d(getTag(), String.format("ScanMediaKindsForServerTask rVal=%s", rVal));
                VodKindParser kParser = new VodKindParser();
                kParser.parseKinds(context, rVal);

                // Top-level kinds (pid 0) are read right after the category parse and before the
                // tag import below, so the reply holds the kinds as they stand at this point.
                ArrayList<VODKind> etts = DBMgr.Ins().queryVodKindsForPid(0);

                // The counter is reset, so the tag request gets its own four tries whatever
                // happened to the category request.
                counter = 0;
                while(true) {
                    rVal = OKHttpUtils.getIns().getUrlStr(context.getString(R.string.cr_tag_fmt,
                            apiHost));
                    if (TextUtils.isEmpty(rVal)) {
                        if (counter >= 3) {
                            break;
                        }
                        counter++;
                    } else {
                        break;
                    }
                }

                MLog.d(getTag(), "ScanMediaKindsForServerTask filter "+rVal);

                VodKindImporter filterKindParser = new VodKindImporter();
                filterKindParser.importKinds(context, rVal);

                /*回复给UI*/
                Bundle bundle = new Bundle();
                // The list goes under the load_datas key and is sent as code 1.
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), etts);
                Utils.sendMsg(handler, bundle, 1);

                // A one-millisecond sleep gives an interrupt from Future.cancel(true) a point to
                // surface as InterruptedException, which the catch below takes.
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                clear();
            }
        }
    }

    /**
     * Builds the three filter lists (language, area, category) from kinds already stored in the
     * database. Each list gets an "All" entry at the front, and the lists are sent to the UI as
     * code 23.
     */
    public static class FilterKindsTask implements Runnable {
        public Handler handler;

        public Context context;

        public FilterKindsTask(VodLoader owner, Context context, Handler handler) {
            this.handler = handler;
            this.context = context;
        }

        public void clear() {
            handler = null;
            context = null;
        }

        @Override
        public void run() {
            try{
                DBMgr dbMgr = DBMgr.Ins();

                // pid -4 holds the filter kinds: kid -3 languages, kid -2 areas
                ArrayList<VODKind> srcLanguageDatas = dbMgr.queryVodKindsForPidKid(-4, -3);
                ArrayList<VODKind> srcArea = dbMgr.queryVodKindsForPidKid(-4, -2);
                // Categories for the filter are the kinds whose pid is -5.
                ArrayList<VODKind> srcCategoryDatas = dbMgr.queryVodKindsForPid(-5);
                /*转为英文*/
                if (!FocusAnimator.isSrcLanguage(context)) {
                    Query<SrcName2Oth> qryForLanguage = dbMgr
                            .getQueryForSrcName2Oth("");
                    VODKind kind;
                    // A null list counts as size 0, so the loop is skipped instead of failing.
                    int size = srcLanguageDatas == null ? 0 : srcLanguageDatas.size();
                    for (int i = 0; i < size; i++) {
                        kind = srcLanguageDatas.get(i);
                        qryForLanguage.setParameter(0, kind.getName());
                        SrcName2Oth tag = qryForLanguage.unique();
                        if (tag != null) {
                            kind.setName(tag.getEnName());
                        }
                    }

                    VODKind tmpKind;
                    // Same renaming for the area list, using the same query object.
                    size = srcArea == null ? 0:srcArea.size();
                    for(int i=0;i<size;i++){
                        tmpKind = srcArea.get(i);
                        qryForLanguage.setParameter(0, tmpKind.getName());
                        SrcName2Oth tmpTag = qryForLanguage.unique();
                        if (tmpTag != null) {
                            tmpKind.setName(tmpTag.getEnName());
                        }
                    }
                }

                String allFmt = context.getString(R.string.all);

                // The "All" entry is inserted at index 0 with the same pid and kid as the list it
                // heads (pid -4 with kid -3 for languages, kid -2 for areas), so picking it yields
                // the same pair as a real entry. A null list gets no entry and is sent as null.
                if (srcLanguageDatas != null) {
                    VODKind allKind = new VODKind();
                    allKind.setName(allFmt);
                    allKind.setPid(-4);
                    allKind.setKid(-3);
                    srcLanguageDatas.add(0, allKind);
                }

                if (srcArea != null) {
                    VODKind allKind = new VODKind();
                    allKind.setName(allFmt);
                    allKind.setPid(-4);
                    allKind.setKid(-2);
                    srcArea.add(0, allKind);
                }

                // The category "All" entry uses pid 0 and kid 0 rather than the -5 group id.
                if(srcCategoryDatas != null){
                    VODKind allKind = new VODKind();
                    allKind.setName(allFmt);
                    allKind.setPid(0);
                    allKind.setKid(0);
                    srcCategoryDatas.add(0, allKind);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_filter_area_datas), srcArea);
                bundle.putParcelableArrayList(context.getString(R.string.load_filter_language_datas),srcLanguageDatas);
                bundle.putParcelableArrayList(context.getString(R.string.load_filter_category_datas),srcCategoryDatas);
                // All three lists go in one bundle under separate keys and are sent as code 23.
                Utils.sendMsg(handler, bundle, 23);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                clear();
            }
        }
    }

    /**
     * Sends the child kinds of one kind, read from the database, as code 2.
     */
    public static class KindsForPidTask implements Runnable {
        public Handler handler;
        public VODKind kind;
        public Context context;

        public KindsForPidTask(VodLoader owner, Context context, Handler handler, VODKind kind) {
            this.handler = handler;
            this.kind = kind;
            this.context = context;
        }

        public void clear() {
            handler = null;
            kind = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                DBMgr mgr = DBMgr.Ins();

                // The kind's own kid is used as the pid to look up, so the result is the kinds
                // listed directly under it.
                ArrayList<VODKind> srcDatas = mgr.queryVodKindsForPid(kind.getKid());

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), srcDatas);
                Utils.sendMsg(handler, bundle, 2);

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                clear();
            }
        }
    }

    /**
     * Loads the first page of movies for a kind from the server into the database, makes sure the
     * shared total movie count is known, then hands off to scanMovies to show the page.
     */
    public static class InitKindMoviesTask implements Runnable {
        public VodLoader owner;

        public VODKind kind;

        public Handler handler;

        public int mode;

        public String exKindName;

        public Context context;

        public InitKindMoviesTask(VodLoader owner, VODKind kind, Context context,
                                  Handler handler, int mode, String exKindName) {
            this.owner = owner;
            this.kind = kind;
            this.handler = handler;
            this.mode = mode;
            this.exKindName = exKindName;
            this.context = context;
        }

        public void clear() {
            handler = null;
            kind = null;
            owner = null;
            context = null;
        }

        @Override
        public void run() {
            // A task cleared before it starts has a null owner and returns without touching the
            // database.
            if (owner == null) {
                return;
            }
            try{
                long curTime = System.currentTimeMillis();
                DBMgr dbMgr = DBMgr.Ins();
                int kindID = kind.getKid();
                VODKind dbKind = dbMgr.queryVodKind(kindID);
                boolean isForHot = kind.getName()
                        .equals(context.getString(R.string.hot_search));
                boolean isSrcLanguage = FocusAnimator.isSrcLanguage(context);

                VODKind srcKind;
                // Keeps the stored kind in step with the one passed in. A kind not yet stored is
                // inserted, and one whose name differs is overwritten; in both cases the passed
                // object is used. If the names match, the stored copy, with its saved paging
                // fields, is used for parsing.
                if(dbKind == null){
                    dbMgr.insertVodKind(kind);
                    srcKind = kind;
                }else if (!dbKind.getName().equals(kind.getName())) {
                    dbMgr.updateVodKind(kind);
                    srcKind = kind;
                }else {
                    srcKind = dbKind;
                }

                StringBuilder builder = new StringBuilder();
                // kid -1 is the search kind
                if (kindID == -1) {
                    // The hot-search kind sends an empty category. Modes 0 and 1 search by letter
                    // and mode 2 by title, each URL-encoded as UTF-8. Any other mode appends
                    // nothing, so the query string then starts with "&page=".
                    if (isForHot) {
                        builder.append("?category=");
                    } else if (mode == 0 || mode == 1) {
                        builder.append("?letter=");
                        builder.append(URLEncoder.encode(kind.getName(), "UTF-8"));
                    } else if (mode == 2) {
                        builder.append("?title=");
                        builder.append(URLEncoder.encode(kind.getName(), "UTF-8"));
                    }
                } else {
                    // pid -4: filter kind, name parts 1..3 are area, language and year
                    if (kind.getPid() == -4) {
                        // For a name with fewer than four "|" parts, the reads below throw, the
                        // catch logs it, and no scan follows.
                        String allName = context.getString(R.string.all);
                        String[] sVs = kind.getName().split("[|]");
                        String exArea = sVs[1];
                        String exLanguage = sVs[2];
                        String exYear = sVs[3];
                        boolean isAllArea = exArea.equals(allName);
                        boolean isAllLanguage = exLanguage.equals(allName);
                        boolean isAllYear = exYear.equals(allName);

                        // In a non-source UI the area and language parts hold English names, so
                        // each is mapped back to its source name by looking it up on the
                        // English-name column. "All" parts are skipped because they are sent empty
                        // anyway.
                        if(!isSrcLanguage) {
                            Query<SrcName2Oth> qryForTag = dbMgr
                                    .getQueryForSrcName2OthForEnName("");
                            SrcName2Oth tag;

                            if (!isAllArea) {

                                qryForTag.setParameter(0, exArea);
                                tag = qryForTag.unique();
                                if (tag != null) {
                                    exArea = tag.getSrcName();
                                }
                            }

                            if (!isAllLanguage) {

                                qryForTag.setParameter(0, exLanguage);
                                tag = qryForTag.unique();
                                if (tag != null) {
                                    exLanguage = tag.getSrcName();
                                }
                            }
                        }
                        MLog.d(getTag(), "exKindName "+exKindName);
                        // exKindName "-5" leaves the category out. Otherwise it goes first: for
                        // example, category 7, area X, language All and year 2020 give
                        // "?category=7&area=X&language=&year=2020".
                        if(exKindName.equals(String.valueOf(-5))) {
                            builder.append("?area=");
                            builder.append(isAllArea ? "" : exArea);
                            builder.append("&language=");
                            builder.append(isAllLanguage ? "" : exLanguage);
                            builder.append("&year=");
                            builder.append(isAllYear? "" : exYear);
                        }else{
                            builder.append("?category=");
                            builder.append(exKindName);
                            builder.append("&area=");
                            builder.append(isAllArea ? "" : exArea);
                            builder.append("&language=");
                            builder.append(isAllLanguage ? "" : exLanguage);
                            builder.append("&year=");
                            builder.append(isAllYear? "" : exYear);
                        }
                    } else {
                        // Ordinary kinds are queried by their own kid, for example "?category=12".
                        builder.append("?category=");
                        builder.append(kindID);
                    }
                }
                // Always asks for page 1. The page size is 96 for the search kind and 144 for all
                // others, so kind 12 becomes "?category=12&page=1&number=144".
                builder.append("&page=");
                builder.append(1);
                builder.append("&number=");
                builder.append(kindID == -1?96:144);

                String rVal;
                int counter = 0;
                while(true) {
                    rVal = OKHttpUtils.getIns().getUrlStr(context.getString(R.string.cr_list_fmt,
                            context.getString(R.string.cr_api_host),builder.toString()));
                    if (TextUtils.isEmpty(rVal)) {
                        if (counter >= 3) {
                            break;
                        }
                        counter++;
                    } else {
                        break;
                    }
                }
                // The movie tables are emptied after the reply arrives and just before parsing, so
                // they hold only this kind's first page from here on.
                dbMgr.clearVodMovieDatas();
                dbMgr.clearVodMovieCache();

                VodMovieParser mParser = new VodMovieParser();
                // The last argument is true here and false for later pages in
                // ScanMoviesForServerTask.
                mParser.parseMovies(context, rVal, srcKind, true);

                // The overall total is stored once in AppAdapter under the m_total_num key. A
                // negative value there starts a one-off request for one item with an empty
                // category, and its parsed total count is saved, so later runs skip the extra
                // request.
                String key = context.getString(R.string.m_total_num);
                AppAdapter appAdapter = AppAdapter.getInstance(context);
                int mTotalNum = appAdapter.getInt(key);
                if(mTotalNum<0) {
                    builder.setLength(0);
                    builder.append("?category=");
                    builder.append("&page=");
                    builder.append(1);
                    builder.append("&number=");
                    builder.append(1);

                    // the retry counter carries on from the request above
                    while (true) {
                        rVal = OKHttpUtils.getIns().getUrlStr(context.getString(R.string.cr_list_fmt,
                                context.getString(R.string.cr_api_host), builder.toString()));

                        if (TextUtils.isEmpty(rVal)) {
                            if (counter >= 3) {
                                break;
                            }
                            counter++;
                        } else {
                            break;
                        }
                    }
                    mTotalNum = mParser.parseTotalCount(rVal);
                    appAdapter.saveInt(key, mTotalNum);
                }
                // Dropping the parser's references before the hand-off lets the parsed data be
                // released while the next task runs.
                mParser.parser = null;
                mParser.movies = null;
                // Steps forward from the stored page index with local false, so if that page has
                // nothing stored yet, ScanMoviesTask starts a server fetch.
                owner.scanMovies(kind, context, false, false, handler,
                        mode, exKindName);

                MLog.d(getTag(), String.format("InitCkindMoviesTask cost %d ms",
                        System.currentTimeMillis() - curTime));
                Thread.sleep(1);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                clear();
            }
        }
    }

    /**
     * Moves the visible page for a kind one step and sends the movies stored for it. At either end
     * it shows a tip instead, and when the target page is empty and local is false it starts a
     * server fetch.
     */
    public static class ScanMoviesTask implements Runnable {
        public VodLoader owner;

        public VODKind kind;

        public boolean forward;

        public boolean local;

        public Handler handler;

        public int mode;

        public String extraKindName;

        public Class type;

        public Context context;

        public ScanMoviesTask(VodLoader owner, VODKind kind, Context context, boolean forward,
                              boolean local, Handler handler, int mode, String extraKindName) {
            this.owner = owner;
            this.kind = kind;
            this.forward = forward;
            this.local = local;
            this.handler = handler;
            this.mode = mode;
            this.extraKindName = extraKindName;
            this.context = context;
        }

        public void clear() {
            handler = null;
            type = null;
            kind = null;
            owner = null;
            context = null;
        }

        @Override
        public void run() {
            if (owner == null) {
                return;
            }

            try {
                // Drops any tip still pending under code 6, so rapid paging shows only the newest
                // tip.
                Utils.removeMsg(handler, 6);
                int kid, mPageTotalNum, uiPageIndex;
                DBMgr dbMgr = DBMgr.Ins();
                long duration = System.currentTimeMillis();

                kid = kind.getKid();
                // Paging state is read from the stored copy of the kind, not from the object
                // passed in. A kid with no stored row makes this throw, and the catch ends the
                // task without a reply.
                VODKind newKind = dbMgr.queryVodKind(kid);
                mPageTotalNum = newKind.getTotalMovieNum();
                uiPageIndex = newKind.getUiPageIndex();
                Resources resources = context.getResources();
                // End checks run only when the kind has a positive movie total; with a total of 0
                // the index is stepped and the stored page is read anyway.
                if (mPageTotalNum > 0) {
                    // Going back from page index 0 sends the first-page tip as code 6 with a 200
                    // ms delay. The int array holds the gravity, the x and y offsets and the text
                    // size for the tip.
                    if (uiPageIndex == 0 && forward) {
                        MLog.e(getTag(), "first page, needn't load data again");
                        Bundle b = new Bundle();
                        b.putString(context.getString(R.string.info_key),
                                context.getString(R.string.first_page_tips));
                        int[] params = new int[]{Gravity.TOP | Gravity.RIGHT, (int) resources.getDimension(R.dimen.main_movie_first_page_tips_xoffset),
                                (int) resources.getDimension(R.dimen.main_movie_first_page_tips_yoffset),
                                (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize)};
                        b.putIntArray(context.getString(R.string.toast_params_key), params);
                        Utils.sendMsg(handler, b, 6, 200L);
                        return;
                    }

                    // Going forward from the last page sends the last-page tip. For example, index
                    // 2 with 3 pages gives 2 + 1 == 3.
                    if ((uiPageIndex + 1) == newKind.getUiPageTotalNum() && !forward) {
                        MLog.e(getTag(), "last page, needn't load data again");
                        Bundle b = new Bundle();
                        b.putString(context.getString(R.string.info_key),
                                context.getString(R.string.last_page_tips));
                        int[] params = new int[]{Gravity.BOTTOM | Gravity.RIGHT, (int) resources.getDimension(R.dimen.main_movie_last_page_tips_xoffset),
                                (int) resources.getDimension(R.dimen.main_movie_last_page_tips_yoffset),
                                (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize)};
                        b.putIntArray(context.getString(R.string.toast_params_key), params);
                        Utils.sendMsg(handler, b, 6, 200L);
                        return;
                    }
                }

                // forward true steps back: index 3 becomes 2, and forward false makes it 4.
                uiPageIndex += forward ? -1 : 1;
                MLog.d(getTag(), String.format("uiPageIndex=%d", uiPageIndex));
                ArrayList<VODMovie> srcMovies = (ArrayList<VODMovie>) dbMgr.queryVodMoviesForKind(kid,
                        uiPageIndex);
                int size = srcMovies == null ? 0 : srcMovies.size();
                // An empty page with local false hands over to a server fetch for this kind. With
                // local true an empty page is still sent to the UI as it is.
                if ((size == 0) && !local) {
                    owner.cancelScanMoviesForServer();
                    owner.scanMoviesForServerFuture = owner.submitTask(owner.scanMoviesForServerTask = new ScanMoviesForServerTask(owner, kind,
                            context, forward,
                            handler, mode, extraKindName));
                } else {
                    String kindInfo;
                    String pageInfo = null;
                    int totals = 0, pageIndex;
                    AppAdapter appAdapter = AppAdapter.getInstance(context);
                    String key = context.getString(R.string.m_total_num);
                    int totalNum = appAdapter.getInt(key);

                    // The new index is set on the passed kind and saved through the stored copy.
                    // ScanMoviesForServerTask compares this saved index to decide whether to
                    // rescan.
                    kind.setUiPageIndex(uiPageIndex);
                    newKind.setUiPageIndex(uiPageIndex);

                    dbMgr.updateVodKind(newKind);
                    totals = newKind.getTotalMovieNum();

                    VODKind tmpKind = dbMgr.queryVodKind(newKind.getPid());
                    // The search kind shows the hot-search caption, or a search caption naming
                    // extraKindName, or the kind's own name when that is empty.
                    if (kid == -1) {
                        key = kind.getName();

                        if (kind.getName().equals(context.getString(R.string.hot_search))) {
                            kindInfo = context.getString(R.string.hot_search_fmt, totals);
                        } else {

                            kindInfo = context.getString(R.string.search_kind_fmt,
                                    TextUtils.isEmpty(extraKindName) ? key : extraKindName, totals);

                        }
                        // With no movies the page index becomes -1, so the page text shows 0 for
                        // the current page.
                        pageIndex = totals > 0 ? newKind.getUiPageIndex() : -1;
                        pageInfo = context.getString(R.string.main_page_fmt, pageIndex + 1,
                                newKind.getUiPageTotalNum());

                    } else if (kid == -4) {
                        key = context.getString(R.string.all);
                        String[] sVs = kind.getName().split("[|]");
                        StringBuilder sb = new StringBuilder();
                        for (String sV : sVs) {
                            if (!sV.equals(key)) {
                                sb.append(sV).append("|");
                            }
                        }
                        if (sb.length() == 0) {
                            kindInfo = context.getString(R.string.all);
                        } else {
                            kindInfo = sb.toString();
                            int indexOf = sb.lastIndexOf("|");
                            if (indexOf > 0) {
                                kindInfo = sb.deleteCharAt(indexOf).toString();
                            }
                        }

                        // Filter and ordinary kinds show both the kind's total and the overall
                        // total saved by InitKindMoviesTask.
                        kindInfo = context.getString(R.string.filter_kind_fmt, kindInfo, totals,totalNum);

                        pageIndex = totals > 0 ? newKind.getUiPageIndex() : -1;
                        pageInfo = context.getString(R.string.main_page_fmt, pageIndex + 1, newKind.getUiPageTotalNum());
                    } else {
                        kindInfo = context.getString(R.string.main_kind_fmt, newKind.getName(), totals,totalNum);

                        pageIndex = totals > 0 ? newKind.getUiPageIndex() : -1;
                        pageInfo = context.getString(R.string.main_page_fmt, pageIndex + 1, newKind.getUiPageTotalNum());

                    }
                    // Movies, page text and kind text go in one bundle sent as code 3, the same
                    // code FavHistoryPageTask uses.
                    Bundle b = new Bundle();
                    b.putParcelableArrayList(context.getString(R.string.load_datas), srcMovies);
                    b.putString(context.getString(R.string.page_info_key), pageInfo);
                    b.putString(context.getString(R.string.kind_info_key), kindInfo);
                    Utils.sendMsg(handler, b, 3);
                }

                MLog.d(getTag(), String.format("ScanMoviesTask cost %d ms",
                        System.currentTimeMillis() - duration));
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                clear();
            }
        }
    }

    /**
     * Fetches further cache pages of a kind from the server until the parser stops reporting a
     * cache hit, saves the kind's page state, and then shows the page again from local data only.
     */
    public static class ScanMoviesForServerTask implements Runnable {
        public VodLoader owner;

        public VODKind kind;

        public boolean forward;

        public Handler handler;

        public int mode;

        public String extraKindName;

        public Context context;

        public ScanMoviesForServerTask(VodLoader owner, VODKind kind, Context context,
                                       boolean forward, Handler handler, int mode, String extraKindName) {
            this.owner = owner;
            this.kind = kind;
            this.forward = forward;
            this.mode = mode;
            this.handler = handler;
            this.extraKindName = extraKindName;
            this.context = context;
        }

        public void clear() {
            handler = null;
            kind = null;
            owner = null;
            context = null;
        }

        @Override
        public void run() {
            try{
                long curTime = System.currentTimeMillis();
                DBMgr dbMgr = DBMgr.Ins();
                /*此时从服务器获取数据*/
                int id = kind.getKid();
                boolean isSrcLanguage = FocusAnimator.isSrcLanguage(context);
                String rVal;
                VodMovieParser mParser = new VodMovieParser();

                StringBuilder builder = new StringBuilder();
                int counter = 0;
                VODKind newKind;
                // loop until the parser no longer reports a cache hit
                while(true) {
                    // The builder is reset and the kind re-read from the database on each pass, so
                    // each request is built from the latest stored state.
                    builder.setLength(0);
                    newKind = dbMgr.queryVodKind(id);
                    int mCachePageIndex = newKind.getCachePageIndex();

                    // A negative cache page index is treated as 0 before stepping.
                    if (mCachePageIndex <= 0){
                        mCachePageIndex = 0;
                    }
                    // For example, a cache index of 2 gives page 3 going forward (forward false)
                    // and page 1 going back.
                    int page = mCachePageIndex + (forward ? -1 : 1);
                    // A page past the cache page total is not requested; the loop then stops or
                    // goes on according to the cache-hit flag left by the last parse.
                    if (page <= newKind.getCachePageTotalNum()) {
                        int pageNum = id == -1 ? 96 : 144;

                        if (id == -1) {
                            if (newKind.getName().equals(context.getString(R.string.hot_search))) {
                                builder.append("?category=");
                            } else if (mode == 0 || mode == 1) {
                                builder.append("?letter=");
                                builder.append(kind.getName());
                            } else if (mode == 2) {
                                builder.append("?title=");
                                builder.append(kind.getName());
                            }
                        } else {
                            if (kind.getPid() == -4) {
                                String allFmt = context.getString(R.string.all);
                                String[] split = kind.getName().split("[|]");
                                String exArea = split[1];
                                String exLanguage = split[2];
                                String exYear = split[3];

                                boolean isAllArea = exArea.equals(allFmt);
                                boolean isAllLanguage = exLanguage.equals(allFmt);
                                boolean isAllYear = exYear.equals(allFmt);

                                if (!isSrcLanguage) {
                                    Query<SrcName2Oth> qryForTag = dbMgr
                                            .getQueryForSrcName2OthForEnName("");
                                    SrcName2Oth tag;

                                    if (!isAllArea) {

                                        qryForTag.setParameter(0, exArea);
                                        tag = qryForTag.unique();
                                        if (tag != null) {
                                            exArea = tag.getSrcName();
                                        }
                                    }

                                    if (!isAllLanguage) {
                                        qryForTag.setParameter(0, exLanguage);
                                        tag = qryForTag.unique();
                                        if (tag != null) {
                                            exLanguage = tag.getSrcName();
                                        }
                                    }
                                }
                                // as on the first page, category "All" (-5) is left out
                                builder.append(extraKindName.equals(String.valueOf(-5)) ? "?" : "?category=" + extraKindName + "&");
                                builder.append("area=");
                                builder.append(isAllArea ? "" : exArea);
                                builder.append("&language=");
                                builder.append(isAllLanguage ? "" : exLanguage);
                                builder.append("&year=");
                                builder.append(isAllYear? "" : exYear);
                            } else {
                                builder.append("?category=");
                                builder.append(newKind.getKid());
                            }
                        }
                        // For example, "?category=12&page=3&number=144".
                        builder.append("&page=");
                        builder.append(page);
                        builder.append("&number=");
                        builder.append(pageNum);
                        // counter is not reset between passes, so once four empty replies have
                        // been counted across passes, each later pass makes a single request.
                        while(true) {
                            rVal = OKHttpUtils.getIns().getUrlStr(context.getString(R.string.cr_list_fmt,
                                    context.getString(R.string.cr_api_host), builder.toString()));
                            if (TextUtils.isEmpty(rVal)) {
                                if (counter >= 3) {
                                    break;
                                }
                                counter++;
                            } else {
                                break;
                            }
                        }
                        // The fetched page is parsed against the freshly read kind, and that kind
                        // records the page just requested.
                        mParser.parseMovies(context, rVal, newKind, false);

                        newKind.setCachePageIndex(page);
                    }

                    if(!mParser.cacheHit)
                        break;
                }

                mParser.parser = null;
                mParser.movies = null;

                /*将页数更新到数据库*/

                VODKind curKind = dbMgr.queryVodKind(id);
                // The stored kind is read again before newKind is written, to check whether its UI
                // page index has changed since the loop last read it.
                MLog.d(getTag(), String.format("uiPageIndex=%d new uiPageIndex=%d",
                        newKind.getUiPageIndex(), curKind.getUiPageIndex()));
                dbMgr.updateVodKind(newKind);
                // The local rescan runs only when the UI page index still matches. It passes local
                // true, so an empty page is sent as it is instead of starting another server
                // fetch.
                if (curKind.getUiPageIndex() == newKind.getUiPageIndex()) {
                    owner.scanMovies(kind, context, forward, true, handler, mode, extraKindName);
                }

                MLog.d(getTag(), String.format("ScanMoviesForServerTask cost %d ms",
                        System.currentTimeMillis() - curTime));
                Thread.sleep(1);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                clear();
            }
        }
    }

    /**
     * Reloads one movie's detail and play addresses from the server into emptied detail and
     * address tables, copies the saved favorite, history and play-position fields back onto the
     * movie, and signals code 7.
     */
    public static class MovieDetailTask implements Runnable {
        public VODMovie movie;

        public Handler handler;

        public Context context;

        public MovieDetailTask(VodLoader owner, Context context, VODMovie movie, Handler handler) {
            this.movie = movie;
            this.handler = handler;
            this.context = context;
        }

        public void clear() {
            movie = null;
            handler = null;
            context = null;
        }

        @Override
        public void run() {
            try{
                long duration = System.currentTimeMillis();
                VODMovie curMovie;
                DBMgr dbMgr = DBMgr.Ins();
                // The detail and address tables and their caches are emptied first, so after
                // parsing they hold only this movie's data.
                dbMgr.clearVodMovieDetailDatas();
                dbMgr.clearVodMovieDetailCache();
                dbMgr.clearVodMovieUrlsDatas();
                dbMgr.clearVodMovieUrlsCache();

                String rVal;
                int counter = 0;
                // Same four-try request as elsewhere, keyed by the movie's mid.
                while(true) {
                    rVal = OKHttpUtils.getIns().getUrlStr(context.getString(R.string.cr_detail_url_fmt,
                            context.getString(R.string.cr_api_host), movie.getMid()));
                    if (TextUtils.isEmpty(rVal)) {
                        if (counter >= 3) {
                            break;
                        }
                        counter++;
                    } else {
                        break;
                    }
                }
                MLog.d(getTag(), "ScanMovieDetailsTask rVal "+rVal);
                VodDetailParser dParser = new VodDetailParser();
                dParser.parseDetail(context, movie, rVal);
                dParser.parser = null;

                // The stored copy of the movie, if there is one, supplies the favorite flag, the
                // history flag and the play position. The passed movie object is updated in place,
                // which is why code 7 carries no bundle.
                curMovie = dbMgr.queryVodMovieForOthDB(movie);
                if (curMovie != null) {
                    movie.setIsFav(curMovie.getIsFav());
                    movie.setIsHistory(curMovie.getIsHistory());
                    movie.setPlayPos(curMovie.getPlayPos());
                }
                Utils.sendMsg(handler, 7);
                MLog.d(getTag(), String.format("ScanMovieDetailsTask cost %d ms",
                        System.currentTimeMillis()-duration));
                Thread.sleep(1);

            }catch (Exception e){
                e.printStackTrace();
            }finally {
                clear();
            }
        }
    }

    /**
     * Picks the play address for a movie, decides where playback should resume, sends that address
     * as code 8, and then records the movie in history and the address as played.
     */
    public static class PlayUrlTask implements Runnable {
        public VODMovie movie;

        public Handler handler;

        public VODMovieDetail detail;

        public Context context;

        public PlayUrlTask(VodLoader owner, Context context, VODMovie movie, VODMovieDetail detail,
                           Handler handler) {
            this.movie = movie;
            this.handler = handler;
            this.detail = detail;
            this.context = context;
        }

        public void clear() {
            detail = null;
            handler = null;
            movie = null;
            context = null;
        }

        @Override
        public void run() {
            try{
                DBMgr dbMgr = DBMgr.Ins();

                // A movie with no play position yet starts at the first address, provided the
                // detail lists at least one.
                if (movie.getPlayPos() < 0 && detail.getPlayUrlNum() > 0) {

                    movie.setPlayPos(0);
                }
                VODMovieUrl movieUrl = dbMgr.queryVodMovieUrl(movie);
                VODMovieUrl playedMovieUrl = dbMgr.queryPlayedMovieUrl(movieUrl);
                // With no played record the saved progress is 0, and the && below then stops
                // before playedMovieUrl is used.
                int srcProgress = playedMovieUrl == null ? 0 : playedMovieUrl.getPlayProgress();
                int progress = 0;
                // Progress resumes only when it is strictly between 0 and the total. For example,
                // 1200 of 5000 resumes at 1200, while 5000 of 5000 starts again at 0.
                if (srcProgress > 0 && srcProgress < playedMovieUrl.getPlayTotalProgress()) {
                    progress = srcProgress;
                }
                movieUrl.setPlayProgress(progress);
                // When the saved progress was reset to 0, the reset is written back before the UI
                // is told.
                if (progress != srcProgress) {
                    DBMgr.Ins().insertPlayedMovieUrl(movieUrl);
                }

                Bundle b = new Bundle();
                b.putParcelable(context.getString(R.string.load_datas), movieUrl);
                // The address is sent to the UI before the history and played-address writes
                // below.
                Utils.sendMsg(handler, b, 8);

                dbMgr.insertHistoryMovie(movie);

                dbMgr.insertPlayedMovieUrl(movieUrl);

                Thread.sleep(1);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                clear();
            }
        }
    }

    /**
     * Measures download speed once a second from the device-wide received-byte counter, and sends
     * it as text under code 10 until it is stopped.
     */
    public static class SpeedTask implements Runnable {
        public Handler handler;

        /**
         * Set true when run starts and false by clear(); the loop checks it once per one-second
         * cycle.
         */
        public boolean running;

        public SpeedTask(VodLoader owner, Handler handler) {
            this.handler = handler;
        }

        public void clear() {
            running = false;
            handler = null;
        }

        @Override
        public void run() {
            try{
                running = true;
                long totalTraffics, curTime, curTraffics, lastTime, durationTraffics, durationTime;
                // The first sample sets the baseline, so the first reading covers the first second
                // of the loop.
                curTraffics = TrafficStats.getTotalRxBytes();
                lastTime = System.currentTimeMillis();
                StringBuilder sb = new StringBuilder();
                long speed;
                DecimalFormat decimalFormat;
                double val;
                while (running) {
                    totalTraffics = TrafficStats.getTotalRxBytes();
                    curTime = System.currentTimeMillis();
                    durationTraffics = totalTraffics - curTraffics;
                    // no traffic since the last sample shows no speed
                    sb.setLength(0);
                    // An empty string is still sent as code 10 when nothing was received or no
                    // time has passed.
                    if (durationTraffics != 0) {
                        durationTime = curTime - lastTime;
                        if (durationTime != 0) {
                            // Bytes per millisecond scaled to bytes per second, then divided by
                            // 1024, all in integer arithmetic. For example, 500,000 bytes over
                            // 1000 ms gives 488, and 2,097,152 bytes over 1000 ms gives 2048.
                            speed = ((durationTraffics * 1000 / durationTime) / 1024);
                            // Readings under 1000 are shown as whole KB/S. From 1000 up they are
                            // divided by 1024 and shown with up to two decimals, so 2048 becomes
                            // "2MB/S" and 1000 becomes "0.98MB/S".
                            if (speed < 1000) {
                                sb.append(speed).append("KB/S");
                            } else {
                                decimalFormat = new DecimalFormat("#.##");
                                val = speed;
                                val /= 1024;
                                sb.append(decimalFormat.format(val)).append("MB/S");
                            }
                        }
                    }

                    MLog.d(getTag(), "SpeedTask " + sb);
                    Utils.sendMsg(handler, sb.toString(), 10);
                    Thread.sleep(1000);
                    // The window moves to the values sampled before the sleep, so the next reading
                    // covers the sleep as well as the sending.
                    curTraffics = totalTraffics;
                    lastTime = curTime;
                }

            }catch (Exception e){
                e.printStackTrace();
            }finally {
                clear();
            }
        }
    }

    /**
     * Pages through favorites or history, 12 movies to a page. It keeps the page position on the
     * passed kind object and sends the page as code 3, or a first-page or last-page tip as code 6.
     */
    public static class FavHistoryPageTask implements Runnable {
        public VodLoader owner;

        public VODKind kind;

        public boolean forward;

        public boolean clear;

        public Handler handler;

        public Context context;

        public FavHistoryPageTask(VodLoader owner, Context context, VODKind kind, Handler handler,
                                  boolean forward, boolean clear) {
            this.owner = owner;
            this.handler = handler;
            this.kind = kind;
            this.forward = forward;
            this.clear = clear;
            this.context = context;
        }

        public void clear() {
            kind = null;
            owner = null;
            handler = null;
            context = null;
        }

        @Override
        public void run() {
            String tag = getTag();
            if (owner == null) {
                return;
            }

            try {
                DBMgr dbMgr = DBMgr.Ins();
                int fhMovieNum = 0;
                String pageInfo = null;
                String kindInfo = null;
                Resources resources = context.getResources();

                // The list is favorites when the kind's name matches the fav_jl string, and
                // history otherwise.
                boolean isFav = kind.getName().equals(context.getString(R.string.fav_jl));
                if (isFav) {
                    fhMovieNum = dbMgr.queryFavMovieNum();
                } else {
                    fhMovieNum = dbMgr.queryHistoryMovieNum();
                }

                // 12 movies per page
                int fhTotalPageNum = fhMovieNum / 12;
                // Rounds the page count up: 25 movies give 2 full pages plus 1, so 3 pages.
                if (fhMovieNum % 12 != 0) {
                    fhTotalPageNum += 1;
                }

                // Totals are updated on the passed kind only when the count has changed; nothing
                // in this task writes the kind to the database.
                if (kind.getTotalMovieNum() != fhMovieNum) {
                    kind.setTotalMovieNum(fhMovieNum);
                    kind.setUiPageTotalNum(fhTotalPageNum);
                }

                int fhPageIndex = kind.getUiPageIndex();
                if (fhMovieNum > 0) {
                    // With clear false the index is stepped. With clear true the current index is
                    // kept and only clamped below, which lets updates refresh the same page.
                    if (!clear) {
                        fhPageIndex += forward ? -1 : 1;
                        // Stepping back from page 0 gives -1, which sends the first-page tip
                        // instead of a page.
                        if (fhPageIndex < 0 && forward) {
                            MLog.e(tag, "first page, needn't load data again");
                            Bundle b = new Bundle();
                            b.putString(context.getString(R.string.info_key),
                                    context.getString(R.string.first_page_tips));
                            int[] params = new int[]{Gravity.TOP | Gravity.RIGHT, (int) resources.getDimension(R.dimen.main_movie_first_page_tips_xoffset),
                                    (int) resources.getDimension(R.dimen.main_movie_first_page_tips_yoffset),
                                    (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize)};
                            b.putIntArray(context.getString(R.string.toast_params_key), params);
                            Utils.sendMsg(handler, b, 6, 200L);
                            return;
                        }

                        // Stepping past the end sends the last-page tip. For example, with 3
                        // pages, index 2 stepped forward becomes 3, and 3 >= 3.
                        if ((fhPageIndex >= fhTotalPageNum) && !forward) {
                            MLog.e(tag, "last page, needn't load data again");
                            Bundle b = new Bundle();
                            b.putString(context.getString(R.string.info_key),
                                    context.getString(R.string.last_page_tips));
                            int[] params = new int[]{Gravity.BOTTOM | Gravity.RIGHT, (int) resources.getDimension(R.dimen.main_movie_last_page_tips_xoffset),
                                    (int) resources.getDimension(R.dimen.main_movie_last_page_tips_yoffset),
                                    (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize)};
                            b.putIntArray(context.getString(R.string.toast_params_key), params);
                            Utils.sendMsg(handler, b, 6, 200L);
                            return;
                        }
                    }

                    // Clamping covers a list that shrank. For example, if 24 movies now make 2
                    // pages, a kept index of 2 becomes 1.
                    if (fhPageIndex < 0) {
                        fhPageIndex = 0;
                    } else if (fhPageIndex >= fhTotalPageNum) {
                        fhPageIndex = fhTotalPageNum - 1;
                    }
                } else {
                    // An empty list always shows page index 0.
                    fhPageIndex = 0;
                }
                kind.setUiPageIndex(fhPageIndex);

                ArrayList<VODMovie> srcMovies = null;
                if (isFav) {
                    srcMovies = (ArrayList<VODMovie>) DBMgr.Ins().queryFavVodMovies(fhPageIndex);
                } else {
                    srcMovies = (ArrayList<VODMovie>) dbMgr.queryHistoryVodMovies(fhPageIndex);
                }

                Bundle bundle = new Bundle();
                // A null result is replaced by an empty list, so the UI always receives a list.
                ArrayList<VODMovie> dst = srcMovies == null ? new ArrayList<VODMovie>() : srcMovies;
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), dst);
                kindInfo = context.getString(R.string.fav_history_kind_fmt, kind.getName(),
                        fhMovieNum);
                bundle.putString(context.getString(R.string.kind_info_key), kindInfo);

                // With no pages the current page shows as 0, so 0 movies read as page 0 of 0.
                pageInfo = context.getString(R.string.main_page_fmt,
                        fhTotalPageNum == 0 ? 0 : kind.getUiPageIndex() + 1, fhTotalPageNum);
                bundle.putString(context.getString(R.string.page_info_key), pageInfo);

                Utils.sendMsg(handler, bundle, 3);

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Applies one change to favorites or history, then reloads the current page for the handler if
     * one was given.
     */
    public static class FavHistoryUpdateTask implements Runnable {
        public VodLoader owner;

        public VODKind kind;

        public VODMovie movie;

        public Handler handler;

        public boolean add;

        public boolean fav;

        public Context context;

        public FavHistoryUpdateTask(VodLoader owner, Context context, VODKind kind,
                                    VODMovie movie, boolean add, boolean fav, Handler handler) {
            this.owner = owner;
            this.kind = kind;
            this.handler = handler;
            this.add = add;
            this.fav = fav;
            this.movie = movie;
            this.context = context;
        }

        public void clear() {
            handler = null;
            owner = null;
            kind = null;
            movie = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                DBMgr dbMgr = DBMgr.Ins();
                boolean isFav;
                // A kind decides the list by its name, the same way as in FavHistoryPageTask. The
                // fav flag is used only when kind is null.
                if (kind != null) {
                    isFav = kind.getName().equals(context.getString(R.string.fav_jl));
                } else {
                    isFav = fav;
                }

                // A null movie empties the whole chosen list instead of changing one entry.
                if (movie == null) {
                    if (isFav) {
                        dbMgr.emptyFavMovies();
                    } else {
                        dbMgr.emptyHistoryMovies();
                    }
                } else {
                    if (isFav) {
                        if (add) {
                            dbMgr.insertFavMovie(movie);
                        } else {
                            dbMgr.delFavMovie(movie);
                        }
                    } else {
                        if (add) {
                            dbMgr.insertHistoryMovie(movie);
                        } else {
                            dbMgr.delHistoryMovie(movie);
                        }
                    }
                }

                // The reload passes clear true, so the same page index is kept and clamped to the
                // new page count.
                if (handler != null) {
                    owner.loadFavHistoryPage(context, handler, kind, false, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Checks a fixed update address for a newer app build and, if the reply names a download
     * address, hands a package-name, address and version record to the owner's downloadApp.
     */
    public static class UpdateCheckTask implements Runnable {
        public VodLoader owner;

        public Context context;

        public UpdateCheckTask(VodLoader owner, Context context) {
            this.owner = owner;
            this.context = context;
        }

        public void clear() {
            this.context = null;
            this.owner = null;
        }

        @Override
        public void run() {
            try {
                String rVal;
                int counter = 0;
                // Same four-try request loop as the loaders above.
                while(true) {
                    rVal = OKHttpUtils.getIns()
                            .getUrlStr("https://www.vod-update.example/static/ug2ydw78/20250/update.json");
                    if (TextUtils.isEmpty(rVal)) {
                        if (counter >= 3) {
                            break;
                        }
                        counter++;
                    } else {
                        break;
                    }
                }
                MLog.d(getTag(), "jsonStr=" + rVal);
                UpdateChecker uParser = new UpdateChecker();
                // The parser leaves the newest build's address in latestUrl and its version in
                // latestVersion.
                uParser.parseVersionList(rVal);
                String apkUrl = uParser.latestUrl;
                // No address means there is no update to offer, and the task ends here.
                if (TextUtils.isEmpty(apkUrl)) {
                    return;
                }
                // The update record carries this app's own package name with the parsed address
                // and version.
                UpdateApp updateApp = new UpdateApp();
                updateApp.setPackageName(AppMain.ctx().getPackageName());
                updateApp.setUrl(apkUrl);
                updateApp.setVersion(uParser.latestVersion);
                owner.downloadApp(context, updateApp);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

}

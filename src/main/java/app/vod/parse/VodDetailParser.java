/*
 * Parses a movie detail reply into a VODMovieDetail and its play URLs, then stores both through
 * DBMgr. Fields come from data.detail. Play URLs come from the single url field or else the vurl
 * array, each tagged with the movie's kid, pid and mid and its position. The URL count gives page
 * titles in steps of 40. When FocusAnimator.isSrcLanguage(context) is false, text fields go
 * through GoogleTranslator, and a non-empty translation replaces the original. A missing data or
 * detail object ends the call before anything is stored.
 */
package app.vod.parse;

import android.content.Context;
import android.text.TextUtils;

import app.fragment2.GoogleTranslator;

import com.data.db.cls.DBMgr;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.MLog;
import com.sotv.cr.vod.R;

import app.focus.FocusAnimator;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public class VodDetailParser {
    /**
     * One parser per instance, reused across parseDetail calls.
     */
    public JsonParser parser = new JsonParser();

    /**
     * Null or empty replies store nothing. A reply that is not a JSON object throws from
     * getAsJsonObject.
     */
    public void parseDetail(Context context, VODMovie movie, String responseDetail) {
        if (TextUtils.isEmpty(responseDetail)) return;

        JsonObject topJson = parser.parse(responseDetail).getAsJsonObject();

        if (topJson == null) return;

        VODMovieDetail movieDetail = new VODMovieDetail();

        JsonObject dataJson = FocusAnimator.getJsonObject(topJson, "data");

        if (dataJson == null) return;
        JsonObject vodJson = FocusAnimator.getJsonObject(dataJson, "detail");

        if (vodJson == null) return;

        DBMgr mgr = DBMgr.Ins();
        String strTitle = FocusAnimator.getString(vodJson, "title");
        String strLanguage = FocusAnimator.getString(vodJson, "language");
        String strArea = FocusAnimator.getString(vodJson, "area");
        String strDirector = FocusAnimator.getString(vodJson, "director");
        String strContent = FocusAnimator.getString(vodJson, "content");
        String strActor = FocusAnimator.getString(vodJson, "actor");


        movieDetail.setTitle(strTitle);
        movieDetail.setArea(strArea);
        movieDetail.setLanguage(strLanguage);
        movieDetail.setYear(FocusAnimator.getString(vodJson, "year"));
        movieDetail.setDirector(strDirector);
        movieDetail.setActor(strActor);
        movieDetail.setContent(strContent);
        movieDetail.setImgUrl(FocusAnimator.getString(vodJson, "img"));
        // The "long" value read through FocusAnimator.getInt is formatted into the
        // detail_duration_fmt string resource.
        movieDetail.setDuration(context.getString(R.string.detail_duration_fmt, FocusAnimator.getInt(vodJson, "long", 0)));


        ArrayList<VODMovieUrl> movieUrls = new ArrayList<>();
        //如果只有url字段,直接生成一个VODMovieUrl对象，略过vurl字段
        String singleUrl = FocusAnimator.getString(vodJson, "url");

        int UrlsLen = 0;
        if (TextUtils.isEmpty(singleUrl)) {
            //如果有vrl字段
            JsonArray vurl = FocusAnimator.getJsonArray(vodJson, "vurl");
            // Without vurl the play count is 0 and no URLs are stored. Each vurl element must be
            // an object, and its index becomes urlIndex, so the URLs keep array order.
            UrlsLen = vurl == null ? 0 : vurl.size();
            movieDetail.setPlayUrlNum(UrlsLen);
            for (int i = 0; i < UrlsLen; i++) {
                JsonObject obj = vurl.get(i).getAsJsonObject();
                VODMovieUrl mUrl = new VODMovieUrl();
                mUrl.setUrl(FocusAnimator.getString(obj, "url"));
                mUrl.setUrlIndex(i);
                mUrl.setKid(movie.getKid());
                mUrl.setPid(movie.getPid());
                mUrl.setMid(movie.getMid());
                movieUrls.add(mUrl);
                MLog.d("d",mUrl.toString());
            }
        } else {
            // A single url is stored as entry 0 with a play count of 1.
            movieDetail.setPlayUrlNum(1);
            VODMovieUrl mUrl = new VODMovieUrl();
            mUrl.setUrl(singleUrl);
            mUrl.setUrlIndex(0);
            mUrl.setKid(movie.getKid());
            mUrl.setPid(movie.getPid());
            mUrl.setMid(movie.getMid());
            movieUrls.add(mUrl);
            MLog.d("d",mUrl.toString());
        }


        ArrayList<String> pageTitles = new ArrayList<>();

        //下面获取所有页页数标题( "1-40" , "41-49"),每40条记录一页
        int PAGE_MAX_ITEM = 40;
        // Gives full pages of 40 plus one partial page for any remainder. For 95 URLs,
        // INT_PAGE_COUNT is 2 and MIN_PAGE_COUNT is 3, so the titles are "1-40", "41-80" and
        // "81-95". For 0 URLs the list stays empty.
        final int INT_PAGE_COUNT = movieDetail.getPlayUrlNum() / PAGE_MAX_ITEM;
        final int MIN_PAGE_COUNT = movieDetail.getPlayUrlNum() % PAGE_MAX_ITEM != 0 ? (INT_PAGE_COUNT + 1) : INT_PAGE_COUNT;

        for (int i = 0; i < INT_PAGE_COUNT; i++) {
            int min = i * PAGE_MAX_ITEM;
            int max = i * PAGE_MAX_ITEM + PAGE_MAX_ITEM;
            max = Math.min(max, movieDetail.getPlayUrlNum());
            pageTitles.add(String.format("%d-%d", min + 1, max));
        }

        // Runs at most once, since MIN_PAGE_COUNT is INT_PAGE_COUNT or one more.
        for (int j = 0; j < MIN_PAGE_COUNT - INT_PAGE_COUNT; j++) {
            int pStart = INT_PAGE_COUNT * PAGE_MAX_ITEM;
            int min = pStart;
            int max = pStart + PAGE_MAX_ITEM;
            max = Math.min(max, movieDetail.getPlayUrlNum());
            pageTitles.add(String.format("%d-%d", min + 1, max));
        }

        // The same FocusAnimator.isSrcLanguage(context) flag as the kind import, where true means no translation.
        boolean autoTranslate = !FocusAnimator.isSrcLanguage(context);
        if (autoTranslate) {

            String google_tl_params = context.getString(R.string.google_translation_tl_params);

            GoogleTranslator translator = GoogleTranslator.getInstance();
            DefaultTranslateCallback callback = new DefaultTranslateCallback();
            StringBuilder toBeTranslated = new StringBuilder();
            // Fields are separated by blank lines so the callback can split the query and the
            // reply by "\n\n". A null field is appended as the text "null".
            toBeTranslated.append(strTitle).append("\n\n").append(strLanguage).append("\n\n").append(strArea).append("\n\n").append(strDirector)
                    .append("\n\n").append(strActor).append("\n\n");

            int contentLen = TextUtils.isEmpty(strContent) ? 0 : strContent.length();
            int queryLen = toBeTranslated.length() + contentLen;

            // Over 5000 characters in total, the content is sent alone in slices of up to 5000.
            // The shorter fields then go in a separate request without it.
            if (queryLen > 5000) {
                int CHUNK_MAX_CHARS = 5000;
                // For 12000 characters of content, pages is 2 and chunkCount is 3, giving slices
                // [0,5000), [5000,10000) and [10000,12000).
                int pages = contentLen / CHUNK_MAX_CHARS;
                int chunkCount = contentLen % CHUNK_MAX_CHARS != 0 ? (pages + 1) : pages;

                StringBuilder tempContent = new StringBuilder();
                for (int i = 0; i < chunkCount; i++) {
                    int strStart = i * CHUNK_MAX_CHARS;
                    int strEnd = strStart + CHUNK_MAX_CHARS;
                    strEnd = strEnd > contentLen ? contentLen : strEnd;
                    String subContent = strContent.substring(strStart, strEnd);
                    // Each slice is looked up in the reply map by its own text. The results are
                    // joined in slice order into one content string.
                    SimpleArrayMap<String, String> translations = translator.translate(subContent, google_tl_params, "\n\n", callback);
                    if (translations != null)
                        tempContent.append(translations.get(subContent));
                }
                String trContent = tempContent.toString();
                if (!TextUtils.isEmpty(trContent))
                    movieDetail.setContent(trContent);
            } else {
                // Under the limit, content goes last in the same query, after the trailing blank
                // line.
                toBeTranslated.append(strContent);
            }

            String delimiter = "\n\n";
            String toBeQuery = toBeTranslated.toString();
            // The same callback instance serves the slice requests and this one. Its fields hold
            // whichever call ran last.
            SimpleArrayMap<String, String> translations = translator.translate(toBeQuery, google_tl_params, delimiter, callback);
            if (translations != null) {
                String trTitle = translations.get(strTitle);
                String trLang = translations.get(strLanguage);
                String trArea = translations.get(strArea);
                String trDirector = translations.get(strDirector);
                String trActor = translations.get(strActor);
                // True when content was appended to this query. In the sliced case, content was
                // already set from the slice results.
                if (toBeQuery.contains(strContent)) {
                    String trContent = translations.get(strContent);
                    if (!TextUtils.isEmpty(trContent))
                        movieDetail.setContent(trContent);
                }
                // A field whose lookup is null or empty keeps its original text.
                if (!TextUtils.isEmpty(trTitle)) movieDetail.setTitle(trTitle);
                if (!TextUtils.isEmpty(trLang)) movieDetail.setLanguage(trLang);
                if (!TextUtils.isEmpty(trArea)) movieDetail.setArea(trArea);
                if (!TextUtils.isEmpty(trDirector)) movieDetail.setDirector(trDirector);
                if (!TextUtils.isEmpty(trActor)) movieDetail.setActor(trActor);
            }
        }
        // Translation runs before storing, so the stored detail holds translated text wherever a
        // translation was found.
        movieDetail.setPageTitles(pageTitles);
        mgr.insertVodMovieDetail(movieDetail);
        mgr.insertVodMovieUrls(movieUrls);
    }
}

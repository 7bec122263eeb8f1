/*
 * Parses a movie-list JSON page ("data" → "list", "data" → "totalCount") for one VODKind. It
 * updates the kind's paging state and stores the movies. When the total changes or a fetch is
 * forced, it recomputes cache and UI page counts and persists the kind. Titles in a non-CN locale
 * are first looked up in the SrcName2Oth table; titles with no match are translated through
 * GoogleTranslator in newline-joined batches. The resulting movies are kept in the movies field
 * and inserted through DBMgr. cacheHit and movies are reset at the start of each parse, so they
 * describe only the latest call.
 */
package app.vod.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.data.db.cls.DBMgr;
import com.vallarex.SrcName2Oth;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.MLog;
import com.sotv.cr.vod.R;

import app.focus.FocusAnimator;
import org.greenrobot.greendao.query.Query;
import app.fragment2.GoogleTranslator;

import java.util.ArrayList;

public class VodMovieParser {
    /**
     * True only when a shrunken total forced the kind back to its last cache page.
     */
    public boolean cacheHit;
    public JsonParser parser = new JsonParser();
    /**
     * Holds the last parse result; stays null for an empty response.
     */
    public ArrayList<VODMovie> movies = null;

    public VodMovieParser() {
    }

    public void parseMovies(Context context, String rsp, VODKind kind, boolean forceFetch) {
        this.movies = null;
        this.cacheHit = false;
        if (!TextUtils.isEmpty(rsp)) {
            JsonObject root = parser.parse(rsp).getAsJsonObject();
            if (root != null) {
                DBMgr dbMgr = DBMgr.Ins();
                JsonObject rspObj = FocusAnimator.getJsonObject(root, "data");
                JsonArray movieArray = rspObj == null ? null : FocusAnimator.getJsonArray(rspObj, "list");
                int movieNum = movieArray == null ? 0 : movieArray.size();
                MLog.d("f", String.format("VODMovieParser parse %d movies", movieNum));
                int totalCount = FocusAnimator.getInt(rspObj, "totalCount", 0);
                // The total saved on the kind by the previous parse, compared with the new one
                // below.
                int kindTotalCount = kind.getTotalMovieNum();
                // items per cache page and per UI page; kind -1 uses smaller pages
                int itemsPercache = 144;
                int itemsPerUI = 12;
                if (kind.getKid() == -1) {
                    itemsPercache = 96;
                    itemsPerUI = 8;
                }
                if (kindTotalCount != totalCount || forceFetch) {
                    // For example, totalCount 300 gives 3 cache pages (mod 12) and 25 UI pages;
                    // for kid -1 it gives 4 cache pages and 38 UI pages.
                    int totalPageNum = totalCount / itemsPercache;
                    int mod = totalCount % itemsPercache;
                    if (mod != 0) {
                        totalPageNum++;
                    }
                    int uiPageNum = totalCount / itemsPerUI;
                    if (totalCount % itemsPerUI != 0) {
                        uiPageNum++;
                    }
                    // A zero total or a forced fetch restarts at cache page 1 with no UI page
                    // chosen.
                    if (totalCount == 0 || forceFetch) {
                        kind.setUiPageIndex(-1);
                        kind.setCachePageIndex(1);
                    } else if (totalCount < kindTotalCount && kind.getCachePageIndex() >= totalPageNum) {
                        kind.setUiPageIndex(uiPageNum > 1 ? uiPageNum - 1 : -1);
                        kind.setCachePageIndex(totalPageNum);
                        this.cacheHit = true;
                    }
                    kind.setCachePageMod(mod);
                    kind.setCachePageTotalNum(totalPageNum);
                    kind.setUiPageTotalNum(uiPageNum);
                    kind.setTotalMovieNum(totalCount);
                    // Persisted, then the kind cache is cleared, so later reads get the new
                    // counts.
                    dbMgr.updateVodKind(kind);
                    dbMgr.clearVodKindCache();
                }
                int kid = kind.getKid();
                int pid = kind.getPid();
                this.movies = new ArrayList<>(movieNum);
                ArrayList<StringBuilder> batches = new ArrayList<>(0);
                StringBuilder toTranslate = new StringBuilder();
                boolean isCN = FocusAnimator.isCN(context);
                SparseIntArray positions = new SparseIntArray();
                // Prefix for image paths that are not absolute.
                String host = context.getString(R.string.cr_host);
                int numOfTranslation = 0;
                // One query is built once; each title is bound to parameter 0 and run below.
                Query<SrcName2Oth> snq = dbMgr.getQueryForSrcName2Oth("");
                int i = 0;
                while (i < movieNum) {
                    // titles to translate are sent in batches of about 1000 chars
                    if (toTranslate.length() >= 1000) {
                        batches.add(toTranslate);
                        toTranslate = new StringBuilder();
                    }
                    try {
                        JsonObject m = (JsonObject) movieArray.get(i);
                        VODMovie vm = new VODMovie();
                        String title = FocusAnimator.getString(m, "title", "");
                        vm.setTitle(title);
                        vm.setMid(FocusAnimator.getInt(m, "id", 0));
                        String img = FocusAnimator.getString(m, "img", "");
                        if (!TextUtils.isEmpty(img)) {
                            // "http" also matches https URLs; an empty img stays empty.
                            if (!img.startsWith("http")) {
                                img = String.format("%s%s", host, img);
                            }
                        }
                        vm.setImg(img);
                        vm.setKid(kid);
                        vm.setPid(pid);
                        // -1 marks a movie with no play position yet.
                        vm.setPlayPos(-1);
                        if (!isCN) {
                            snq.setParameter(0, title);
                            SrcName2Oth srcNames = snq.unique();
                            // A stored English name is used directly and keeps the title out of
                            // translation.
                            String enName = srcNames == null ? "" : srcNames.getEnName();
                            if (!TextUtils.isEmpty(enName)) {
                                vm.setTitle(enName);
                            } else {
                                toTranslate.append(title).append("\n");
                                // Maps translation order to the index the movie takes in movies,
                                // which an item skipped by the catch does not take.
                                positions.put(numOfTranslation, this.movies.size());
                                numOfTranslation++;
                            }
                        }
                        this.movies.add(vm);
                        MLog.d("f", vm.toString());
                    } catch (Exception e) {
                    }
                    i++;
                }
                // The open batch is always added, even when it is empty.
                batches.add(toTranslate);
                if (movieNum > 0) {
                    // Translation runs only if at least one title was queued; otherwise movies are
                    // stored with their source or stored English titles.
                    if (numOfTranslation > 0) {
                        String params = context.getString(R.string.google_translation_tl_params);
                        GoogleTranslator gt = GoogleTranslator.getInstance();
                        DefaultTranslateCallback callback = new DefaultTranslateCallback();
                        int numOfBatch = batches.size();
                        // Merged across batches, so a title repeated in several batches keeps the
                        // last batch's result.
                        SimpleArrayMap<String, String> allTranslation = new ArrayMap<>();
                        for (int batchIndex = 0; batchIndex < numOfBatch; batchIndex++) {
                            ArrayMap<String, String> map = gt.translate(batches.get(batchIndex).toString(), params, "\n", callback);
                            if (map != null) {
                                allTranslation.putAll(map);
                            }
                        }
                        for (int translationIndex = 0; translationIndex < numOfTranslation; translationIndex++) {
                            // The title is still the untranslated source title here, which is the
                            // key the translator map uses.
                            VODMovie movie = this.movies.get(positions.get(translationIndex));
                            String translated = allTranslation.get(movie.getTitle());
                            if (!TextUtils.isEmpty(translated)) {
                                movie.setTitle(translated);
                            }
                        }
                    }
                    // Runs whenever the response listed movies, even if every item failed and the
                    // list is empty.
                    dbMgr.insertVodMovies(this.movies);
                    dbMgr.clearVodMovieCache();
                }
            }
        }
    }

    /**
     * Reads only data.totalCount. It returns 0 for an empty response, and also, through getInt's
     * default, when the field is absent. It changes neither the fields nor the database.
     */
    public int parseTotalCount(String rsp) {
        if (TextUtils.isEmpty(rsp)) {
            return 0;
        }
        JsonObject root = parser.parse(rsp).getAsJsonObject();
        if (root == null) {
            return 0;
        }
        JsonObject rspObj = FocusAnimator.getJsonObject(root, "data");
        int totalCount = FocusAnimator.getInt(rspObj, "totalCount", 0);
        return totalCount;
    }
}

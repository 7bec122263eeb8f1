/*
 * Turns a category JSON response ("data" → "category") into VODKind rows and stores them. A
 * synthetic "all" kind always comes first. Each entry whose name contains the R.string.xj text is
 * dropped. Names are narrowed to one language variant, and when the locale is not CN they are also
 * batch-translated through GoogleTranslator. Kinds are written to DBMgr, and its kind cache is
 * cleared, only if the response held at least one category.
 */
package app.vod.parse;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import com.data.db.cls.DBMgr;
import com.vallarex.VODKind;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.MLog;
import com.sotv.cr.vod.R;

import app.focus.FocusAnimator;
import app.fragment2.GoogleTranslator;

import java.util.ArrayList;

public class VodKindParser {
    public JsonParser parser = new JsonParser();

    public VodKindParser() {
    }

    public void parseKinds(Context context, String rsp) {
        if (!TextUtils.isEmpty(rsp)) {
            // Gson throws if rsp is not valid JSON or not an object; the exception is not caught
            // here.
            JsonObject root = parser.parse(rsp).getAsJsonObject();
            if (root != null) {
                boolean isCN = FocusAnimator.isCN(context);
                MLog.d("e", String.format("VODKindParser isCN=%b", isCN));
                JsonObject rspObj = FocusAnimator.getJsonObject(root, "data");
                JsonArray kindArray = rspObj == null ? null : FocusAnimator.getJsonArray(rspObj, "category");
                ArrayList<VODKind> kinds = new ArrayList<>();
                // Synthetic "all" entry with kid -5 and pid 0; its paging fields start in the same
                // reset state as every parsed kind.
                VODKind allChannel = new VODKind();
                allChannel.setPid(0);
                allChannel.setKid(-5);
                allChannel.setName(context.getString(R.string.all));
                allChannel.setUiPageIndex(-1);
                allChannel.setCachePageMod(0);
                allChannel.setCachePageIndex(-1);
                allChannel.setCachePageTotalNum(0);
                allChannel.setUiPageTotalNum(0);
                allChannel.setTotalMovieNum(0);
                kinds.add(allChannel);
                int kindNum = kindArray == null ? 0 : kindArray.size();
                StringBuilder kindNames = new StringBuilder();
                // Any category whose name contains this resource string is skipped.
                String xjKeyWord = context.getResources().getString(R.string.xj);
                int i = 0;
                while (i < kindNum) {
                    try {
                        // A non-object element fails this cast and is skipped by the catch below,
                        // like any other per-item error.
                        JsonObject rootSub = (JsonObject) kindArray.get(i);
                        VODKind vk = new VODKind();
                        String name = FocusAnimator.getString(rootSub, "name", "");
                        if (!name.contains(xjKeyWord)) {
                            // names may hold "chinese/other" variants separated by '/'
                            String[] tokens = name.split("/");
                            int numOfToken = tokens.length;
                            vk.setPid(FocusAnimator.getInt(rootSub, "pid", -5));
                            vk.setKid(FocusAnimator.getInt(rootSub, "id", 0));
                            // "A/B" gives "A" for CN and "B" otherwise; a name without '/' is kept
                            // whole, and only the first two tokens are ever used.
                            vk.setName(numOfToken > 1 ? tokens[isCN ? 0 : 1] : tokens[0]);
                            // Newline-joined names form the translation input in the same order as
                            // kinds from index 1.
                            kindNames.append(vk.getName()).append("\n");
                            vk.setUiPageIndex(-1);
                            vk.setCachePageMod(0);
                            vk.setCachePageIndex(-1);
                            vk.setCachePageTotalNum(0);
                            vk.setUiPageTotalNum(0);
                            vk.setTotalMovieNum(0);
                            kinds.add(vk);
                            MLog.d("e", vk.toString());
                        }
                    } catch (Exception e) {
                    }
                    i++;
                }
                if (!isCN) {
                    // The returned map is looked up by the untranslated name, so two kinds with
                    // the same name get the same translation.
                    SimpleArrayMap<String, String> map = GoogleTranslator.getInstance().translate(kindNames.toString(), context.getString(R.string.google_translation_tl_params), "\n", new DefaultTranslateCallback());
                    if (map != null) {
                        // index 0 is the "all" entry, which is not translated
                        for (int j = 0; j < kinds.size() - 1; j++) {
                            VODKind kind = kinds.get(j + 1);
                            String translated = map.get(kind.getName());
                            // A missing or empty translation leaves the name unchanged.
                            if (!TextUtils.isEmpty(translated)) {
                                kind.setName(translated);
                            }
                        }
                    }
                }
                // kindNum counts raw entries, so if all of them are filtered or fail, only the
                // "all" kind is stored; if there are no entries, nothing is written.
                if (kindNum > 0) {
                    DBMgr.Ins().insertVodKinds(kinds);
                    DBMgr.Ins().clearVodKindCache();
                }
            }
        }
    }
}

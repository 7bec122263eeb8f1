/*
 * Imports the area and language filter lists from a kinds reply. Each non-empty name in data.area
 * and data.language becomes a VODKind with a fixed pid and a kid for its list. Both lists are
 * stored through DBMgr. Names that no SrcName2Oth row holds are then joined one per line and sent
 * to GoogleTranslator with a new DefaultTranslateCallback.
 */
package app.vod.parse;

import android.content.Context;
import android.text.TextUtils;

import app.fragment2.GoogleTranslator;

import com.data.db.cls.DBMgr;
import com.vallarex.SrcName2Oth;
import com.vallarex.VODKind;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sotv.cr.vod.R;

import app.focus.FocusAnimator;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.List;

public class VodKindImporter {
    public void importKinds(Context context, String jsonStr) {
        // Empty input, or a reply that is not a JSON object or has no data object, stores nothing.
        if (TextUtils.isEmpty(jsonStr)) return;

        JsonElement jsonElement = new JsonParser().parse(jsonStr);

        JsonObject topJson = null;
        if (jsonElement != null && jsonElement.isJsonObject()) {
            topJson = jsonElement.getAsJsonObject();
        }

        if (topJson == null) return;

        JsonObject dataJson = FocusAnimator.getJsonObject(topJson, "data");
        if (dataJson == null) return;

        List<VODKind> vodAreaKinds = new ArrayList<>();
        List<VODKind> vodLanguageKinds = new ArrayList<>();

        /**
         * 是否跳过谷歌翻译，如果配置了，就不需要翻译。
         */
        boolean skipGTranslation = FocusAnimator.isSrcLanguage(context);

        JsonArray areaKindsJson = FocusAnimator.getJsonArray(dataJson, "area");
        final int areaCount = areaKindsJson == null ? 0 : areaKindsJson.size();

        // Null when no translation is wanted; the null check before translate relies on this.
        GoogleTranslator translator = skipGTranslation ? null : GoogleTranslator.getInstance();
        DBMgr dbMgr = DBMgr.Ins();
        // One query is reused for every name. Parameter 0 is replaced before each unique() call.
        Query<SrcName2Oth> qb = dbMgr.getQueryForSrcName2Oth("");

        StringBuilder srcNamesToBeTranslate = new StringBuilder();

        for (int j = 0; j < areaCount; j++) {
            // Elements are read with getAsString, so a nested object or array here throws.
            String name = areaKindsJson.get(j).getAsString();
            if (TextUtils.isEmpty(name)) continue;
            VODKind kind = new VODKind();
            kind.setPid(-4);
            kind.setKid(-2); //地区大分类id
            kind.setName(name);

            qb.setParameter(0, name);
            // A name is queued only when no translation row holds it. A name found in
            // both arrays is queued twice.
            if (qb.unique() == null) {
                srcNamesToBeTranslate.append(name).append("\n");
            }
            vodAreaKinds.add(kind);
        }

        JsonArray languageKindsJson = FocusAnimator.getJsonArray(dataJson, "language");
        final int languageCount = languageKindsJson == null ? 0 : languageKindsJson.size();

        for (int i = 0; i < languageCount; i++) {
            String name = languageKindsJson.get(i).getAsString();
            // Empty names are skipped, so they are neither stored nor queued.
            if (TextUtils.isEmpty(name)) continue;
            VODKind kind = new VODKind();
            kind.setPid(-4);
            kind.setKid(-3); //语言大分类id
            kind.setName(name);

            qb.setParameter(0, name);
            if (qb.unique() == null) {
                srcNamesToBeTranslate.append(name).append("\n");
            }

            vodLanguageKinds.add(kind);
        }

        //先保存数据库
        dbMgr.insertVodKinds(vodAreaKinds);
        dbMgr.insertVodKinds(vodLanguageKinds);

        // Skipped when FocusAnimator.isSrcLanguage(context) is true or nothing is queued. The trailing "\n" disappears on
        // split: "A\nB\n" splits to [A, B], which keeps the line count equal for the callback.
        if (translator != null && srcNamesToBeTranslate.length() > 0) {
            // Uses the same target-language resource as VodDetailParser.
            String targetLanguage = context.getString(R.string.google_translation_tl_params);
            translator.translate(srcNamesToBeTranslate.toString(), targetLanguage, "\n", new DefaultTranslateCallback());
        }
    }
}

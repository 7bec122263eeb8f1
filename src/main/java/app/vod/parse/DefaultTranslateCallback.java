/*
 * Turns a translation reply into pairs of source and translated names. onTranslated parses the
 * reply as a JSON array and joins the first element of each segment in its first inner array. It
 * then splits the query and that joined text by the same delimiter and pairs the pieces by
 * position. The pairs go to srcNames and translations, and to DBMgr.Ins().insertSrcName2Oths, only
 * when both sides give the same number of pieces.
 */
package app.vod.parse;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.vod.listener.TranslateCallback;

import com.data.db.cls.DBMgr;
import com.vallarex.SrcName2Oth;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.rendara.utils.MLog;

import java.util.ArrayList;
import java.util.List;

public class DefaultTranslateCallback implements TranslateCallback {
    /**
     * Rows from the last call. Null when input or reply was empty; empty when the piece counts did
     * not match.
     */
    public List<SrcName2Oth> srcNames = null;
    /**
     * Trimmed source piece mapped to trimmed translation. A repeated source piece keeps the last
     * translation seen.
     */
    public ArrayMap<String, String> translations;
    /**
     * Number of pairs from the last call whose counts matched. A call whose counts differ leaves
     * the old value.
     */
    public int translatedCount;

    @Override
    public void onTranslated(String query, String data, String
            delimiter) {
        // Cleared first, so an early return leaves no pairs from an earlier call.
        srcNames = null;
        translations = null;
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(query)) return;
        // The reply must be an array whose first element is an array of segments. Another shape
        // throws from getAsJsonArray or from the casts.
        JsonArray firstSentence = new JsonParser().parse(data).getAsJsonArray();
        if (firstSentence == null) return;
        if (firstSentence.size() == 0) return;
        firstSentence = (JsonArray) firstSentence.get(0);

        int size = firstSentence == null ? 0 : firstSentence.size();

        if (size == 0) return;
        srcNames = new ArrayList<>();
        translations = new ArrayMap<>();
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < size; i++) {
            JsonArray segment = (JsonArray) firstSentence.get(i);
            int segmentSize = segment == null ? 0 : segment.size();
            if (segmentSize > 0) {
                JsonElement outJson = segment.get(0);

                MLog.d("b", outJson.toString());
                // A null first element adds nothing, so that segment drops out of the joined text.
                if (outJson instanceof JsonNull) continue;
                String outval = outJson.getAsString();
                // Segments are joined with no separator, so the delimiters must come back inside
                // the translated text. For example, "Hello\n\n" and "World" join to
                // "Hello\n\nWorld", which splits into two pieces.
                result.append(outval);
            }
        }

        // split reads delimiter as a regular expression and drops trailing empty pieces, so
        // "A\n\nB\n\n" gives two pieces.
        String[] queryArr = query.split(delimiter);
        String[] resultArr = result.toString().split(delimiter);
        int queryLen = queryArr.length;
        int resultLen = resultArr.length;

        // Pieces are matched only by position, so a different count stores nothing.
        if (queryLen == resultLen) {
            for (int i = 0; i < resultLen; i++) {
                String srcName = queryArr[i].trim();
                String enName = resultArr[i].trim();

                SrcName2Oth row = new SrcName2Oth();
                row.setSrcName(srcName);
                row.setEnName(enName);
                srcNames.add(row);

                translations.put(srcName, enName);
            }

            DBMgr.Ins().insertSrcName2Oths(srcNames);
            translatedCount = resultLen;
        }
    }
}

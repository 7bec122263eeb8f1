package app.focus;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;
import com.sotv.cr.vod.R;
import com.views.focus.DrawableFocusBorder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;


/**
 * Static helpers shared by the screens and parsers: focus moves, the short toast, the app language
 * and null-safe JSON reads.
 */
public class FocusAnimator {
    /** DisplayMetrics fields of the Resources class, found once by BaseActivity. */
    public static List<Field> metricsFields;

    public static void setFocus(View view, boolean focusable, boolean focusNow) {
        Utils.changeViewFocus(view, focusable, focusNow);
    }

    /** A short toast; the text size comes in pixels. */
    public static void showToast(Context context, String text, int gravity, int xOffset, int yOffset, int textSizePx) {
        // Pixels become sp through the font scale and are rounded; 36 px at a scaledDensity of 2.0
        // gives 18.
        int sp = Math.round(textSizePx / context.getResources().getDisplayMetrics().scaledDensity);
        Utils.showToast(context, text, R.layout.toast_layout, gravity, xOffset, yOffset, sp, Toast.LENGTH_SHORT);
    }

    /** Options for DrawableFocusBorder: the border's scale around the focused view (1 = none). */
    public static DrawableFocusBorder.Options borderOptions(float scaleX, float scaleY) {
        return new DrawableFocusBorder.Options(scaleX, scaleY);
    }

    /** mm:ss, or hh:mm:ss from one hour on. */
    public static String formatTime(int seconds) {
        // 3725 seconds give "01:02:05" and 125 give "02:05". Hours past 99 print wider.
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static JsonObject getJsonObject(JsonObject o, String key) {
        // A null object, a missing key or a value of another type gives null, never an exception.
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray getJsonArray(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    public static int getInt(JsonObject o, String key, int def) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            // JSON null, objects, arrays and non-numeric text all give def.
            return e != null && e.isJsonPrimitive() ? e.getAsInt() : def;
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static String getString(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        // Numbers and booleans come back as text, so 12 reads as "12"; JSON null gives def.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : def;
    }

    public static String getString(JsonObject o, String key) {
        return getString(o, key, "");
    }

    /** The saved app language, else the system's. */
    public static Locale getLocale(Context context) {
        String tag = AppAdapter.getInstance(context).getStr(context.getString(R.string.app_language));
        return TextUtils.isEmpty(tag) ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    /** The catalogue's names are Chinese. */
    public static boolean isCN(Context context) {
        Locale locale = getLocale(context);
        // Only the language is compared, so zh-CN and zh-TW both count.
        return locale != null && "zh".equals(locale.getLanguage());
    }

    public static boolean isSrcLanguage(Context context) {
        return isCN(context);
    }

    /** A context in the given language tag; an empty tag keeps the system's. */
    public static Context setLocale(Context context, String tag) {
        if (TextUtils.isEmpty(tag))
            return context;
        // The configuration is copied so the given context's own configuration is left unchanged.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(tag));
        // Callers must use the returned context; the given one keeps its language.
        return context.createConfigurationContext(config);
    }
}

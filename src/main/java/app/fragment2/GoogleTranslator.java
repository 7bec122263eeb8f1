/*
 * Translates text through the Google web translate endpoint. A request token comes from running
 * the token function of an asset script, first in V8 and, if that gives nothing, in Rhino. The
 * token, target language and URL-encoded text form the query string. The response is fetched with
 * retries, saved to a file, and parsed by a DefaultTranslateCallback whose translations are
 * returned. The result is null when no token is produced or when no round yields a translation.
 */
package app.fragment2;

import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.vod.listener.TranslateCallback;
import app.vod.parse.DefaultTranslateCallback;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

import utils.AppMain;

public class GoogleTranslator {

    public static GoogleTranslator instance;

    public GoogleTranslator() {
    }

    public static GoogleTranslator getInstance() {
        if (instance == null) {
            synchronized (GoogleTranslator.class) {
                if (instance == null) {
                    instance = new GoogleTranslator();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the asset script in a fresh V8 runtime and calls its global token function with text as
     * the only argument. It returns an empty string when the asset is empty. The runtime is closed
     * before returning, so every call builds a new engine.
     */
    public final String getTkkForV8(String text) {
        String googleTranStr = Utils.getFileContentForAssets(AppMain.ctx(), "js/google_tran.js");
        String tkk = "";
        if (!TextUtils.isEmpty(googleTranStr)) {
            V8 runtime = V8.createV8Runtime();
            runtime.executeScript(googleTranStr);
            V8Array parameters = new V8Array(runtime);
            parameters.push(text);
            if (!parameters.isReleased()) {
                tkk = runtime.executeStringFunction("token", parameters);
                parameters.close();
            }
            runtime.close();
        }
        return tkk;
    }

    public ArrayMap<String, String> translate(final String text, final String targetLanguage, final String delimiter, TranslateCallback result) {
        MLog.d("b", "sdk " + Build.VERSION.SDK_INT);
        // The ABI list is only logged: older devices expose CPU_ABI and CPU_ABI2, and newer ones
        // expose SUPPORTED_ABIS.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String abis = Build.CPU_ABI + " &&& " + Build.CPU_ABI2;
            MLog.d("b", "abis = " + abis);
        } else {
            for (String abis : Build.SUPPORTED_ABIS) {
                MLog.d("b", "abis = " + abis);
            }
        }
        String tkk = null;
        try {
            tkk = getTkkForV8(text);
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("b", "getTkkForV8 err");
        }
        // Rhino computes the token only when V8 gave none.
        if (TextUtils.isEmpty(tkk)) {
            try {
                tkk = getTkkForRhino(text);
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e("b", "getTkkForRhino err");
            }
        }
        if (TextUtils.isEmpty(tkk)) {
            tkk = "";
        }
        MLog.d("b", "tkk = " + tkk);
        // At this point an empty token is always "", so this returns null whenever neither engine
        // produced one.
        if (TextUtils.isEmpty(tkk)) {
            return null;
        }
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("content-type", "application/json; charset=UTF-8");
        headers.put("user-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.142 Safari/537.36");
        // The loop below casts result to DefaultTranslateCallback, so a null callback is replaced
        // with that type.
        if (result == null) {
            result = new DefaultTranslateCallback();
        }
        String netDatas = null;
        // At most two rounds run, and a second runs only while netDatas is still empty. Each round
        // can send four requests, so there are at most eight requests in all.
        for (int i = 0; TextUtils.isEmpty(netDatas) && i < 2; i++) {
            String url;
            try {
                url = String.format("%s%s%s", "https://translate.google.com", "/translate_a/single?",
                        String.format("client=webapp&sl=auto&tl=%s&hl=zh-CN&dt=at&dt=bd&dt=ex&dt=ld&dt=md&dt=qca&dt=rw&dt=rm&dt=ss&dt=t&dt=gt&source=bh&ssel=0&tsel=0&kc=1&tk=%s&q=%s", targetLanguage, tkk, URLEncoder.encode(text, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, url stays null, so this round skips the network and passes
                // null data to the callback.
                url = null;
                netDatas = null;
            }
            if (url != null) {
                int count = 0;
                try {
                    // one request plus up to three retries while the response is empty
                    do {
                        netDatas = OKHttpUtils.getIns().getJsonUrlStr(url, headers, null);
                        if (!TextUtils.isEmpty(netDatas)) {
                            break;
                        }
                    } while (count++ < 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    MLog.e("b", "");
                    netDatas = "";
                }
            }
            MLog.d("b", "netDatas=" + netDatas);
            Utils.saveDataToSD(AppMain.ctx(), "tran.txt", netDatas);
            DefaultTranslateCallback callback = (DefaultTranslateCallback) result;
            try {
                // An exception from parsing is printed, and the result count then decides whether
                // to return.
                callback.onTranslated(text, netDatas, delimiter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A positive count means parsing produced translations. Otherwise the loop goes on
            // only if netDatas is empty.
            if (callback.translatedCount > 0) {
                return callback.translations;
            }
        }
        return null;
    }

    /**
     * Evaluates the same asset script in interpreted mode (optimization level -1) in a new
     * standard scope, then calls the global token function with text. If token is not a function,
     * the result stays "".
     */
    public final String getTkkForRhino(String text) {
        final Context ctx = Context.enter();
        ctx.setOptimizationLevel(-1);
        ScriptableObject scope = ctx.initStandardObjects();
        String googleTranStr = Utils.getFileContentForAssets(AppMain.ctx(), "js/google_tran.js");
        String tkk = "";
        if (!TextUtils.isEmpty(googleTranStr)) {
            ctx.evaluateString(scope, googleTranStr, null, 1, null);
            Object fObj = scope.get("token", scope);
            if (fObj instanceof Function) {
                Function jsTranslateFunction = (Function) fObj;
                Object r = jsTranslateFunction.call(ctx, scope, scope, new Object[]{
                        text
                });
                tkk = (String) r;
            }
        }
        // Balances the Context.enter above for this thread.
        Context.exit();

        return tkk;
    }
}

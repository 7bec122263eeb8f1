/*
 * Blocking HTTP helpers around one shared OkHttpClient with 8-second connect, write and read
 * timeouts and no retry on connection failure. getIns() returns the shared instance, whose
 * constructor builds that client into a static field. pUrl runs a plain GET and returns the raw
 * Response or null. The other methods build a GET, a JSON POST or a form POST, read the whole body
 * as a string, close it, and return null on request or read errors. Calls run on the caller's
 * thread, so on Android they have to stay off the main thread.
 */
package com.rendara.utils;

import androidx.collection.ArrayMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.concurrent.TimeUnit;


public class OKHttpUtils {
    public static OKHttpUtils okHttpUtils = null;
    /**
     * Static, so every OKHttpUtils construction replaces this client for all users.
     */
    public static OkHttpClient ohc = null;

    public final static String TAG = OKHttpUtils.class.getSimpleName();

    public OKHttpUtils() {
        initNetTools();
    }

    public static OKHttpUtils getIns() {
        if (okHttpUtils == null) {
            synchronized (OKHttpUtils.class) {
                if (okHttpUtils == null)
                    okHttpUtils = new OKHttpUtils();
            }
        }

        return okHttpUtils;
    }

    // 初始化网络请求参数
    private void initNetTools() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(8L, TimeUnit.SECONDS);
        builder.writeTimeout(8L, TimeUnit.SECONDS);
        builder.readTimeout(8L, TimeUnit.SECONDS);
        // With retries off, a dropped connection surfaces at once as an exception, which the
        // methods below turn into null.
        builder.retryOnConnectionFailure(false);
        ohc = builder.build();
    }

    /**
     * Posts jsonContent with a UTF-8 JSON content type and returns the body text whatever the
     * status code, so an error page also comes back as a string; null means the call or the read
     * failed.
     */
    public String getJsonUrlStr(String url, String jsonContent) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonContent);

        Request.Builder builder = new Request.Builder();
        ResponseBody body = null;
        String s = null;

        builder.url(url);
        builder.post(requestBody);
        Request request = builder.build();

        Call call = null;

        try {
            call = ohc.newCall(request);
            Response response = call.execute();
            MLog.d(TAG, String.format("url=%s code=%d", url, response.code()));
            body = response.body();
            s = body.string();
        } catch (Exception e) {
            s = null;
            e.printStackTrace();
        } finally {
            try {
                if (body != null)
                    body.close();
            } catch (Exception e) {
            }
        }

        return s;
    }

    public OkHttpClient getOhc() {
        return ohc;
    }

    /**
     * The returned body stays open, and the caller must read or close it to free the connection;
     * the result is null when pUrl failed.
     */
    public ResponseBody getUrlBody(String url) {
        Response response = pUrl(url);
        if (response == null)
            return null;

        return response.body();
    }

    /**
     * If pUrl returned null, response.body() throws inside the try, and the empty catch turns that
     * into a null result.
     */
    public String getUrlStr(String url) {
        String s = null;
        Response response = pUrl(url);
        // 得到需要的数据
        ResponseBody body = null;
        try {
            body = response.body();
            s = body.string();
        } catch (Exception e) {
        } finally {
            if (body != null)
                body.close();
        }

        return s;
    }

    /**
     * GET请求
     *
     * @param url 请求地址
     * @return response，失败返回null
     */
    public Response pUrl(String url) {
        // An HTTP error status still yields a Response, and only a failure to create or execute
        // the call gives null; the caller owns the response and its body.
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        Request request = builder.build();

        Response response = null;

        Call ca = null;
        try {
            ca = ohc.newCall(request);
        } catch (Exception e) {
            return null;
        }

        try {
            response = ca.execute();
        } catch (Exception e) {
            response = null;
        }

        return response;
    }

    /**
     * Sends a GET with the given headers, where header() replaces any earlier value of the same
     * name; a null or empty map adds no headers. Returns the body text, or null on failure.
     */
    public String getUrlStr(String url, ArrayMap<String, String> headers) {
        String s = null;
        Request.Builder builder = new Request.Builder();
        if (headers != null && headers.size() > 0)
            for (String k : headers.keySet())
                builder.header(k, headers.get(k));

        builder.url(url);

        Request request = builder.build();

        Response response = null;

        // 得到需要的数据

        Call ca = null;
        try {
            ca = ohc.newCall(request);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        ResponseBody body = null;
        try {
            response = ca.execute();
            body = response.body();
            s = body.string();
        } catch (Exception e) {
            s = null;
            e.printStackTrace();
        } finally {
            try {
                if (body != null)
                    body.close();
            } catch (Exception e) {
            }
        }

        return s;
    }

    /**
     * @param url          请求地址
     * @param headers      请求头
     * @param formBodyKeys 表单参数，非空时以POST提交
     * @return 响应内容，失败返回null
     */
    public String getJsonUrlStr(String url, ArrayMap<String, String> headers, ArrayMap<String, String> formBodyKeys) {
        Request.Builder builder = new Request.Builder();

        if (headers != null && headers.size() > 0)
            for (String k : headers.keySet())
                builder.header(k, headers.get(k));

        // With no form fields the request stays a GET; any field turns it into a POST.
        if (formBodyKeys != null && formBodyKeys.size() > 0) {
            FormBody.Builder form = new FormBody.Builder();
            for (String k : formBodyKeys.keySet()) {
                String value = formBodyKeys.get(k);
                // These checks run before the try below, so a null name or value reaches the
                // caller as an exception instead of a null result.
                if (k == null)
                    throw new NullPointerException("name == null");
                if (value == null)
                    throw new NullPointerException("value == null");

                // 按表单编码规则转义字段名和值
                form.add(k, value);
            }

            builder.post(form.build());
        }

        builder.url(url);
        Request request = builder.build();

        String s = null;
        ResponseBody body = null;
        Call call = null;

        try {
            call = ohc.newCall(request);
            Response response = call.execute();
            MLog.d(TAG, String.format("url=%s code=%d", url, response.code()));
            body = response.body();
            s = body.string();
        } catch (Exception e) {
            s = null;
            e.printStackTrace();
        } finally {
            try {
                if (body != null)
                    body.close();
            } catch (Exception e) {
            }
        }

        return s;
    }
}

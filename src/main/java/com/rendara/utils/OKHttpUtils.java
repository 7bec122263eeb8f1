package com.rendara.utils;

import e.d.a;

import h.b0;
import h.d0;
import h.e_2;
import h.g0.c;
import h.p;
import h.s;
import h.u;
import h.v;
import h.x;
import h.y;
import h.z;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;


public class OKHttpUtils {
    public static OKHttpUtils okHttpUtils = null;
    public static v ohc = null;

    public final static String TAG = OKHttpUtils.class.getSimpleName();

    public OKHttpUtils() {
        initNetTools();
    }

    /**
     * Lazily built singleton; the shared client lives in the static ohc.
     */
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
        v.b builder = new v.b();
        // Sets the three 8-second client timeouts.
        builder.x = c.a("timeout",8L, TimeUnit.SECONDS);
        builder.z = c.a("timeout",8L, TimeUnit.SECONDS);
        builder.y = c.a("timeout",8L, TimeUnit.SECONDS);
        builder.v_2 = false;
        ohc = new v(builder);
    }

    public String getJsonUrlStr(String url, String jsonContent) {
        u mediaType = u.b("application/json; charset=utf-8");

        // 按mediaType声明的字符集编码，无效时改用UTF-8
        Charset charset = c.i_3;
        if (mediaType != null) {
            try {
                // A charset name the JVM rejects falls back to UTF-8, and the media type gets a
                // utf-8 charset appended.
                charset = mediaType.b != null ? Charset.forName(mediaType.b) : null;
            } catch (IllegalArgumentException e) {
                charset = null;
            }
            if (charset == null) {
                charset = c.i_3;
                mediaType = u.b(mediaType + "; charset=utf-8");
            }
        }

        byte[] bytes = jsonContent.getBytes(charset);
        int length = bytes.length;
        // Checks offset 0 and length against the array bounds before building the body.
        c.a(bytes.length, 0, length);
        z requestBody = new z(mediaType, length, bytes, 0);

        y.a builder = new y.a();
        d0 body = null;
        String s = null;

        builder.a(url);
        builder.a("POST", requestBody);
        y request = builder.a();

        e_2 call = null;

        try {
            // Any failure, including a non-success body read, returns null; the body is always
            // closed.
            call = ohc.a(request);
            b0 response = ((x) call).a();
            MLog.d(TAG, String.format("url=%s code=%d", url, response.d));
            body = response.h_4;
            s = body.m();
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

    public v getOhc() {
        return ohc;
    }

    /**
     * The caller owns the returned body and must close it; null when the request fails.
     */
    public d0 getUrlBoby(String url) {
        b0 response = pUrl(url);
        if (response == null)
            return null;

        return response.h_4;
    }

    /**
     * A null response throws inside the try and is swallowed, so a failed request returns null.
     */
    public String getUrlStr(String url) {
        String s = null;
        b0 response = pUrl(url);
        // 得到需要的数据
        d0 body = null;
        try {
            body = response.h_4;
            s = body.m();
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
    public b0 pUrl(String url) {
        y.a builder = new y.a();
        builder.a(url);

        y request = builder.a();

        b0 response = null;

        e_2 ca = null;
        try {
            // Returns null rather than throwing on both call creation and execution failure; a
            // non-success status still yields a response.
            ca = ohc.a(request);
        } catch (Exception e) {
            return null;
        }

        try {
            response = ((x) ca).a();
        } catch (Exception e) {
            response = null;
        }

        return response;
    }

    public String getUrlStr(String url, a<String, String> urls) {
        String s = null;
        y.a builder = new y.a();
        // Each map entry is added as a request header before the URL is set.
        if (urls != null && urls.d > 0)
            for (String k : urls.keySet())
                builder.a(k, urls.get(k));

        builder.a(url);

        y request = builder.a();

        b0 response = null;

        // 得到需要的数据

        e_2 ca = null;
        try {
            ca = ohc.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        d0 body = null;
        try {
            response = ((x) ca).a();
            body = response.h_4;
            s = body.m();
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
     * @param queryParams  请求头
     * @param formBodyKeys 表单参数，非空时以POST提交
     * @return 响应内容，失败返回null
     */
    public String getJsonUrlStr(String url, a<String, String> queryParams, a<String, String> formBodyKeys) {
        // queryParams become request headers, not URL query parameters.
        y.a builder = new y.a();

        if (queryParams != null && queryParams.d > 0)
            for (String k : queryParams.keySet())
                builder.a(k, queryParams.get(k));

        if (formBodyKeys != null && formBodyKeys.d > 0) {
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            for (String k : formBodyKeys.keySet()) {
                String value = formBodyKeys.get(k);
                // Null names or values throw out of this method, unlike network errors which
                // return null.
                if (k == null)
                    throw new NullPointerException("name == null");
                if (value == null)
                    throw new NullPointerException("value == null");

                // 按表单编码规则转义字段名和值
                names.add(s.a(k, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
                values.add(s.a(value, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
            }

            // Only a non-empty form map makes this a POST; otherwise the request stays a GET.
            builder.a("POST", new p(names, values));
        }

        builder.a(url);
        y request = builder.a();

        String s = null;
        d0 body = null;
        e_2 call = null;

        try {
            call = ohc.a(request);
            b0 response = ((x) call).a();
            MLog.d(TAG, String.format("url=%s code=%d", url, response.d));
            body = response.h_4;
            s = body.m();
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

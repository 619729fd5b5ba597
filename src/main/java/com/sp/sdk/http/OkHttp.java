/*
 * Holds one shared OkHttpClient whose cookie jar keeps cookies per host in a static map. post
 * turns OkHttpParams into a form body, sends it asynchronously, and hands the result to an
 * OKHttpCallback on OkHttp's thread. A non-2xx status counts as a failure. A 2xx reply may be
 * parsed by Gson into the callback's declared type. cleanCookie empties the shared map; the next
 * request to any host then sends no cookies.
 */
package com.sp.sdk.http;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 全局唯一的OkHttpClient, 按域名保存cookie
 */
public class OkHttp {
    /**
     * Lazily created under the class lock in getInstance; the context argument is not used to
     * build it.
     */
    private static OkHttp sInstance;
    /**
     * Keyed by HttpUrl.host(), so every path and port on one host shares a single cookie list.
     * Guarded by synchronizing on the map itself.
     */
    private static final Map<String, List<Cookie>> sCookieStore = new HashMap<String, List<Cookie>>();
    private OkHttpClient mClient;

    private OkHttp() {
        mClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                synchronized (sCookieStore) {
                    // Replaces the whole list stored for the host rather than merging. If a reply
                    // sets only one cookie, earlier cookies for that host are dropped.
                    sCookieStore.put(url.host(), cookies);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                synchronized (sCookieStore) {
                    List<Cookie> cookies = sCookieStore.get(url.host());
                    // An unknown host gets an empty list instead of null.
                    return cookies == null ? new ArrayList<Cookie>() : cookies;
                }
            }
        }).build();
    }

    public static synchronized OkHttp getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttp();
        }
        return sInstance;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * 退出登录时清除cookie
     */
    public static void cleanCookie() {
        synchronized (sCookieStore) {
            // Clears cookies for all hosts at once, not only the current server.
            sCookieStore.clear();
        }
    }

    /**
     * 表单提交, parse 为true时把返回解析为callback声明的类型
     */
    public <T> void post(String url, OkHttpParams params, final boolean parse, final OKHttpCallback<T> callback) {
        FormBody.Builder body = new FormBody.Builder();
        // Parameters are added in the map's insertion order. Null values are sent as empty
        // strings.
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so error replies are consumed as well.
                String resultStr = response.body().string();
                if (!response.isSuccessful()) {
                    // For example, a 500 reply reaches onFailure as an IOException that carries
                    // the code 500; onSuccess is not called.
                    callback.onFailure(new IOException("服务器错误: " + response.code()));
                    return;
                }
                T result = null;
                Type type = callback.getResultType();
                // Parsing needs both the parse flag and a concrete type argument. A raw callback
                // always gets a null result.
                if (parse && type != null) {
                    try {
                        result = new Gson().fromJson(resultStr, type);
                    } catch (Exception e) {
                        // A parse error is only printed. onSuccess still runs, with a null result
                        // and the raw string.
                        e.printStackTrace();
                    }
                }
                callback.onSuccess(resultStr, result);
            }
        });
    }
}

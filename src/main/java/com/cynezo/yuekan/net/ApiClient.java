/*
 * Builds the two-field form that every API call sends, and posts it. A caller turns a JSONObject
 * into params text with encodeParams, wraps it with buildParams, which adds an MD5 sign over the
 * path plus the params, then subscribes to post. Nothing is sent until subscription, and the
 * single value emitted is the raw response body.
 */
package com.cynezo.yuekan.net;

import com.cynezo.yuekan.common.AppConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 接口请求
 */
public class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * 请求参数: params 为编码后的参数，sign 为路径和参数的摘要
     */
    public static Map<String, String> buildParams(String path, String params) {
        Map<String, String> map = new HashMap<>();
        map.put("params", params);
        // The sign covers the path and params text joined with no separator: path /index/user/info
        // with params {} is digested as "/index/user/info{}". Changing either part changes the
        // sign.
        map.put("sign", UrlUtils.digest(path + params));
        return map;
    }

    public static String encodeParams(JSONObject params) {
        return params.toString();
    }

    /**
     * 表单 POST 到 AppConfig.API_URL + path，发出返回的内容
     */
    public Observable<String> post(final String path, final Map<String, String> params) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // An ampersand goes before every pair except the first; HashMap iteration
                    // decides the pair order.
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(UrlUtils.encode(entry.getKey())).append('=')
                            .append(UrlUtils.encode(entry.getValue()));
                }
                // API_URL is read at subscription time, not when post is called, so a value
                // changed in between still applies.
                HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.API_URL + path)
                        .openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // getInputStream throws for an error status, and Observable.create routes
                // exceptions thrown from subscribe to onError. So HTTP errors and timeouts reach
                // the subscriber's onError, while finally still disconnects.
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    conn.disconnect();
                }
                emitter.onNext(body.toString("UTF-8"));
                emitter.onComplete();
            }
        });
    }
}

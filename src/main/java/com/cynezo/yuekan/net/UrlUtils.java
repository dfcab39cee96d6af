/*
 * Static helpers shared by the network and page code. UTF-8 form encoding and MD5 hex digests feed
 * ApiClient's request body and sign, buildUrl forms page addresses, and handleError turns a server
 * code into a toast.
 */
package com.cynezo.yuekan.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 地址工具
 */
public class UrlUtils {

    /**
     * 页面地址（路径和参数）
     */
    public static String buildUrl(String path, String params) {
        // params is appended as given, so callers must encode it first; null or empty params
        // leaves the bare path.
        return TextUtils.isEmpty(params) ? path : path + "?params=" + params;
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 服务器返回错误
     */
    public static void handleError(Context context, String serverNo) {
        Toast.makeText(context, "请求失败(" + serverNo + ")", Toast.LENGTH_SHORT).show();
    }

    /**
     * MD5 摘要（小写十六进制）
     */
    public static String digest(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // %02x keeps leading zeros, so each byte gives exactly two lowercase digits and
                // the result is always 32 characters long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * A WebView with JavaScript enabled that exposes one JsAndroid object to pages under the name
 * JsAndroid. Activities fetch that same object through getJsAndroid to attach a pay callback.
 */
package com.cynezo.yuekan.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * 网页，页面通过 JsAndroid 调用应用
 */
public class BaseWebView extends WebView {

    private final JsAndroid jsAndroid = new JsAndroid();

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public BaseWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(jsAndroid, "JsAndroid");
    }

    public JsAndroid getJsAndroid() {
        return jsAndroid;
    }

    public void load(String url) {
        loadUrl(url);
    }
}

/*
 * Bridge object that page JavaScript calls as JsAndroid.pay. Such calls arrive off the main
 * thread, so each one is posted to the main looper. There, the JsPayCallback set earlier receives
 * the arguments.
 */
package com.cynezo.yuekan.common;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.cynezo.yuekan.common.util.JsonUtils;
import com.cynezo.yuekan.user.recharge.JsPayCallback;

/**
 * 网页调用的接口
 */
public class JsAndroid {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private JsPayCallback payCallback;

    public void setPayCallback(JsPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    /**
     * 支付，custom 为 JSON 文本
     */
    @JavascriptInterface
    public void pay(final int pay_type, final int rule_id, final double rmb, final int counts,
            final String custom) {
        handler.post(new Runnable() {
            @Override public void run() {
                // custom arrives as null when the text is null or is not a JSON object.
                payCallback.onPay(pay_type, rule_id, rmb, counts, JsonUtils.parse(custom));
            }
        });
    }
}

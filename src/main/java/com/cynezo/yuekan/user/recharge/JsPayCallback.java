/*
 * Receives a page's pay request, which JsAndroid delivers on the main thread.
 */
package com.cynezo.yuekan.user.recharge;

import org.json.JSONObject;

/**
 * 网页支付回调
 */
public interface JsPayCallback {
    void onPay(int pay_type, int rule_id, double rmb, int counts, JSONObject custom);
}

/*
 * Hosts the monthly membership purchase web page and carries out the payments its JavaScript asks
 * for, by WeChat, Alipay or account balance. The page calls payCallback, which picks one of three
 * request methods. Each method posts the order to the server, checks ServerNo and then
 * ResultData.status, and then either starts a WeChat PayReq, decodes an Alipay H5 URL for
 * payAlipayH5, or, for balance, ends the purchase directly. Payment outcomes can also arrive as
 * EventBus messages in onEventBus. Every success path ends in onPaySuccess and every failure in
 * onPayFailure, and the EventBus registration in initData must be paired with the unregister in
 * onDestroy.
 */
package com.cynezo.yuekan.user.monthvip;

import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.common.AppConfig;
import com.cynezo.yuekan.common.BaseWebViewActivity;
import com.cynezo.yuekan.common.util.JsonUtils;
import com.cynezo.yuekan.common.util.TimeUtils;
import com.cynezo.yuekan.net.ApiClient;
import com.cynezo.yuekan.net.UrlUtils;
import com.cynezo.yuekan.user.recharge.JsPayCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * vip充值页
 */
public class MonthVipRechargeActivity extends BaseWebViewActivity {

    /**
     * Receives pay requests from the page's JavaScript bridge. The checks are separate ifs, but
     * pay_type can match at most one of 1, 2 or 3, and any other value is ignored without a
     * message. For balance pay, rmb is narrowed to int, so 30.0 becomes 30 and any fraction is
     * dropped.
     */
    private JsPayCallback payCallback = new JsPayCallback() {
        @Override public void onPay(int pay_type, int rule_id, double rmb, int counts,
                JSONObject custom) {
            if (pay_type == 1) {//微信支付
                requestWxPay(rmb, counts, rule_id, custom);
            }
            if (pay_type == 2) {//支付宝支付
                requestAlipay(rmb, counts, rule_id, custom);
            }
            if (pay_type == 3) {//余额支付
                requestBalancePay((int) rmb, counts, rule_id, custom);
            }
        }
    };

    @Override protected void initView() {
        super.initView();
        // The callback is attached to the bridge here so the page can trigger payments; without
        // this call onPay is never reached.
        webView.getJsAndroid().setPayCallback(payCallback);
    }

    /**
     * The register here must stay balanced by the unregister in onDestroy, or EventBus keeps a
     * reference to the finished activity.
     */
    @Override protected void initData() {
        //注册事件订阅
        EventBus.getDefault().register(this);
        //加载URL
        loadPage();
    }

    /**
     * Called from initData and again from onEventBus to reload the page; the path takes no extra
     * parameters.
     */
    @Override protected void loadPage() {
        //加载URL
        String baseUrl = "https://sc.novels.example";
        String url = baseUrl + UrlUtils.buildUrl("/sc/monthly/pay_monthly", "");
        webView.load(url);
    }

    @Override protected void onDestroy() {
        // Unregister happens before super.onDestroy, so no further messages are delivered to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread because its branches show toasts and may call finish(). For the two
     * payment codes, obj must be an Integer, since it is unboxed with an (int) cast; a null or
     * non-Integer obj would throw. The two codes use opposite success values, 0 for 10010 and 1
     * for 10007, and any other value counts as failure. Messages with other what values are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        if (msg.what == 10010) {//obj为0时支付成功
            int type = (int) msg.obj;
            if (type == 0) {
                onPaySuccess();
            } else {
                onPayFailure();
            }
            return;
        }
        if (msg.what == 10007) {//obj为1时支付成功
            int type = (int) msg.obj;
            if (type == 1) {
                onPaySuccess();
            } else {
                onPayFailure();
            }
            return;
        }
        if (msg.what == 10000) {//重新加载页面
            loadPage();
            return;
        }
    }

    /**
     * 微信支付
     */
    private void requestWxPay(double rmb, int counts, int rule_id, JSONObject custom) {
        // The page's amount, count, rule id and custom object are forwarded unchanged. buildParams
        // receives the same path as the post call below, so the two must change together.
        JSONObject postJo = JsonUtils.create();
        JsonUtils.put(postJo, "rmb", rmb);
        JsonUtils.put(postJo, "counts", counts);
        JsonUtils.put(postJo, "rule_id", rule_id);
        JsonUtils.put(postJo, "custom", custom);
        Map<String, String> postMap = ApiClient.buildParams("/index/recharge/wx_monthpay",
                ApiClient.encodeParams(postJo));
        // The request runs on the io scheduler and its callbacks on the main thread, because they
        // show dialogs and toasts and start the WeChat SDK. onSubscribe shows the loading dialog
        // and registers the Disposable through addDisposable, and onComplete dismisses the dialog.
        ApiClient.getInstance().post("/index/recharge/wx_monthpay", postMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override public void onSubscribe(Disposable d) {
                        showLoading("正在获取订单");
                        addDisposable(d);
                    }

                    @Override public void onNext(Object response) {
                        handleResponse((String) response);
                    }

                    // Checks run in order: ServerNo must be SN000, or the code goes to
                    // UrlUtils.handleError; ResultData.status must be 1, or the server's msg is
                    // toasted; wx_order.result_code must be SUCCESS. Only when all three pass is a
                    // PayReq built, and any early return skips the SDK call.
                    public void handleResponse(String response) {
                        JSONObject json = JsonUtils.parse(response);
                        String serverNo = JsonUtils.getString(json, "ServerNo");
                        if (!"SN000".equals(serverNo)) {
                            UrlUtils.handleError(context, serverNo);
                            return;
                        }
                        JSONObject data = JsonUtils.getJSONObject(json, "ResultData");
                        int status = JsonUtils.getInt(data, "status");
                        if (status != 1) {
                            String statusMsg = JsonUtils.getString(data, "msg");
                            YueKan.showToast(2, statusMsg);
                            return;
                        }
                        JSONObject wx_order = JsonUtils.getJSONObject(data, "wx_order");
                        String result_code = JsonUtils.getString(wx_order, "result_code");
                        if (!"SUCCESS".equals(result_code)) {
                            YueKan.showToast(3, "订单获取失败!!!");
                            return;
                        }
                        //获取到微信订单
                        PayReq request = new PayReq();
                        request.appId = JsonUtils.getString(wx_order, "appid");
                        request.partnerId = JsonUtils.getString(wx_order, "mch_id");
                        request.nonceStr = JsonUtils.getString(wx_order, "nonce_str");
                        request.prepayId = JsonUtils.getString(wx_order, "prepay_id");
                        // The timestamp is made on the client rather than taken from the order.
                        // The same value goes into the signed string below, so it must be set
                        // before the sign is built.
                        request.timeStamp = String.valueOf(TimeUtils.getTimestamp());
                        request.packageValue = "Sign=WXPay";
                        // The keys are joined in ascending alphabetical order (appid, noncestr,
                        // package, partnerid, prepayid, timestamp), with the pay key appended
                        // last. Reordering, renaming or adding a field changes the digest that is
                        // sent as request.sign.
                        String sign = "appid=" + request.appId
                                + "&noncestr=" + request.nonceStr
                                + "&package=" + request.packageValue
                                + "&partnerid=" + request.partnerId
                                + "&prepayid=" + request.prepayId
                                + "&timestamp=" + request.timeStamp
                                + "&key=" + AppConfig.WX_PAY_KEY;
                        sign = UrlUtils.digest(sign);
                        request.sign = sign.toUpperCase(Locale.getDefault());
                        // The app id is registered before sendReq. sendReq only launches the
                        // payment; this observer never learns its outcome.
                        IWXAPI api = WXAPIFactory.createWXAPI(MonthVipRechargeActivity.this, null);
                        api.registerApp(AppConfig.WX_APP_ID);
                        api.sendReq(request);
                    }

                    // A network or parsing error only shows a toast here; onPayFailure is not
                    // called.
                    @Override public void onError(Throwable e) {
                        YueKan.showToast(3, "订单获取失败!!!");
                    }

                    @Override public void onComplete() {
                        dismissLoading();
                    }
                });
    }

    /**
     * 支付宝支付
     */
    private void requestAlipay(double rmb, int counts, int rule_id, JSONObject custom) {
        JSONObject postJo = JsonUtils.create();
        JsonUtils.put(postJo, "rmb", rmb);
        JsonUtils.put(postJo, "counts", counts);
        JsonUtils.put(postJo, "rule_id", rule_id);
        JsonUtils.put(postJo, "custom", custom);
        Map<String, String> postMap = ApiClient.buildParams("/index/recharge/alipay_month_android",
                ApiClient.encodeParams(postJo));
        // This is the same request pattern as the WeChat flow, but posted to the Alipay monthly
        // path.
        ApiClient.getInstance().post("/index/recharge/alipay_month_android", postMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override public void onSubscribe(Disposable d) {
                        showLoading("正在获取订单");
                        addDisposable(d);
                    }

                    @Override public void onNext(Object response) {
                        handleResponse((String) response);
                    }

                    // After the same ServerNo and status checks as the WeChat flow, the server
                    // returns redirect_url in Base64. A missing or empty value is rejected before
                    // decoding. The decoded bytes become a String in the platform default charset
                    // and are passed to payAlipayH5.
                    public void handleResponse(String response) {
                        JSONObject json = JsonUtils.parse(response);
                        String serverNo = JsonUtils.getString(json, "ServerNo");
                        if (!"SN000".equals(serverNo)) {
                            UrlUtils.handleError(context, serverNo);
                            return;
                        }
                        JSONObject data = JsonUtils.getJSONObject(json, "ResultData");
                        int status = JsonUtils.getInt(data, "status");
                        if (status != 1) {
                            String statusMsg = JsonUtils.getString(data, "msg");
                            YueKan.showToast(2, statusMsg);
                            return;
                        }
                        String redirect_url = JsonUtils.getString(data, "redirect_url");
                        if (TextUtils.isEmpty(redirect_url)) {
                            YueKan.showToast(3, "订单获取失败!!!");
                            return;
                        }
                        String payUrl = new String(Base64.decode(redirect_url, Base64.DEFAULT));
                        payAlipayH5(payUrl);
                    }

                    @Override public void onError(Throwable e) {
                        YueKan.showToast(3, "订单获取失败!!!");
                    }

                    @Override public void onComplete() {
                        dismissLoading();
                    }
                });
    }

    /**
     * 余额包月支付
     */
    private void requestBalancePay(int rmb, int counts, int rule_id, JSONObject custom) {
        // Unlike the other two flows, the amount is sent under the key money and as an int. The
        // path is a consume endpoint, so no external payment SDK is involved.
        JSONObject postJo = JsonUtils.create();
        JsonUtils.put(postJo, "money", rmb);
        JsonUtils.put(postJo, "counts", counts);
        JsonUtils.put(postJo, "rule_id", rule_id);
        JsonUtils.put(postJo, "custom", custom);
        Map<String, String> postMap = ApiClient.buildParams("/index/consume/monthly_cost",
                ApiClient.encodeParams(postJo));
        ApiClient.getInstance().post("/index/consume/monthly_cost", postMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override public void onSubscribe(Disposable d) {
                        showLoading("正在购买");
                        addDisposable(d);
                    }

                    @Override public void onNext(Object response) {
                        handleResponse((String) response);
                    }

                    // A status of 1 means the purchase is complete, so onPaySuccess is called
                    // directly. Unlike the order-fetching flows, onError below reports through
                    // onPayFailure.
                    public void handleResponse(String response) {
                        JSONObject json = JsonUtils.parse(response);
                        String serverNo = JsonUtils.getString(json, "ServerNo");
                        if (!"SN000".equals(serverNo)) {
                            UrlUtils.handleError(context, serverNo);
                            return;
                        }
                        JSONObject data = JsonUtils.getJSONObject(json, "ResultData");
                        int status = JsonUtils.getInt(data, "status");
                        if (status != 1) {
                            String statusMsg = JsonUtils.getString(data, "msg");
                            YueKan.showToast(2, statusMsg);
                            return;
                        }
                        onPaySuccess();
                    }

                    @Override public void onError(Throwable e) {
                        onPayFailure();
                    }

                    @Override public void onComplete() {
                        dismissLoading();
                    }
                });
    }

    /**
     * 支付宝网页支付
     */
    private void payAlipayH5(final String payUrl) {
        // fetchOrderInfoFromH5PayUrl and payV2 block until the Alipay flow ends, so they run
        // inside Observable.create on the io scheduler, and the result map is delivered back on
        // the main thread. The true argument asks payV2 to show the SDK's loading indicator.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
                PayTask payTask = new PayTask(MonthVipRechargeActivity.this);
                String orderInfo = payTask.fetchOrderInfoFromH5PayUrl(payUrl);
                Map<String, String> resultMap = payTask.payV2(orderInfo, true);
                emitter.onNext(resultMap);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override public void accept(Map<String, String> resultMap) throws Exception {
                String resultStatus = resultMap.get("resultStatus");
                // Only a resultStatus of exactly 9000 leads to onPaySuccess; any other status, or
                // a map without that key, counts as failure.
                if ("9000".equals(resultStatus)) {
                    onPaySuccess();
                } else {
                    onPayFailure();
                }
            }
        });
        // Registering the Disposable tracks the pending Alipay subscription alongside the network
        // requests.
        addDisposable(disposable);
    }

    /**
     * 支付成功
     */
    private void onPaySuccess() {
        // Every success path ends here. It refreshes the account's user info, posts what 10028 for
        // other subscribers, shows a toast, and then closes the activity.
        YueKan.getAccount().refreshUserInfo(context);
        Message msg = Message.obtain();
        msg.what = 10028;
        EventBus.getDefault().post(msg);
        YueKan.showToast(1, "包月支付成功!!!");
        finish();
    }

    /**
     * 支付失败
     */
    private void onPayFailure() {
        // Failure only shows a toast and leaves the activity and its page open.
        YueKan.showToast(3, "包月支付失败!!!");
    }
}

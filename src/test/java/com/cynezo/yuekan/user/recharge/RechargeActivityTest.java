/*
 * Checks the recharge screen opened for a book and chapter. It covers the order page the screen
 * loads, how bus messages end a payment, the WeChat and Alipay orders it requests and its error
 * toasts. It uses the local server from ScreenTest and the SDK stubs.
 */
package com.cynezo.yuekan.user.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.cynezo.yuekan.ScreenTest;
import com.cynezo.yuekan.common.AppConfig;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest extends ScreenTest {

    /**
     * The expected URL is the page path plus the URL-encoded JSON {"wid":12,"cid":34}, built from
     * the intent extras.
     */
    private static final String PAGE = "https://sc.novels.example/sc/order/index?params="
            + "%7B%22wid%22%3A12%2C%22cid%22%3A34%7D";

    private RechargeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class);
        return open(RechargeActivity.class, intent.putExtra("wid", 12).putExtra("cid", 34));
    }

    @Test public void opensOrderPageWithBookAndChapter() {
        assertEquals(PAGE, shadowOf(webView(open())).getLastLoadedUrl());
    }

    @Test public void busResultsEndThePayment() throws Exception {
        RechargeActivity activity = open();
        WebView webView = webView(activity);
        // On this screen 10010 means failure and 10007 means success, the reverse of the monthly
        // screen.
        post(10010, 1);
        assertEquals("充值失败!!!", toast());
        webView.loadUrl("about:blank");
        post(10000, null);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        post(10007, 1);
        assertEquals("充值成功!!!", toast());
        assertTrue(activity.isFinishing());
        // On success the activity posts 10004, and a user info refresh reaches the server.
        assertTrue(posted.contains(10004));
        await(() -> requests.containsKey("/index/user/info"));

        RechargeActivity other = open();
        // 10010 with obj 0 also finishes a fresh screen.
        post(10010, 0);
        assertTrue(other.isFinishing());
    }

    @Test public void wxPaySendsSignedOrder() throws Exception {
        answers.put("/index/recharge/wxpay", "{\"ServerNo\":\"SN000\",\"ResultData\":{\"status\":1,"
                + "\"wx_order\":{\"result_code\":\"SUCCESS\",\"appid\":\"wxa\",\"mch_id\":\"m1\","
                + "\"nonce_str\":\"n1\",\"prepay_id\":\"p1\"}}}");
        // Pay type 1 sends rmb, rule_id, custom and the intent's wid and cid; counts 0 does not
        // appear in the request.
        webView(open()).getJsAndroid().pay(1, 7, 6.5, 0, "{\"k\":\"v\"}");
        await(() -> !ShadowLog.getLogsForTag("WXAPI").isEmpty());
        assertEquals("{\"rmb\":6.5,\"rule_id\":7,\"custom\":{\"k\":\"v\"},\"wid\":12,\"cid\":34}",
                requests.get("/index/recharge/wxpay").toString());
        // The logged request is split at the sign so that the signed part and the signature can be
        // checked separately.
        String[] sent = ShadowLog.getLogsForTag("WXAPI").get(0).msg.split("&sign=");
        // The fields appear in key order, with package Sign=WXPay and a ten-digit timestamp in
        // seconds.
        assertTrue(sent[0], sent[0].matches("appid=wxa&noncestr=n1&package=Sign=WXPay&partnerid=m1"
                + "&prepayid=p1&timestamp=\\d{10}"));
        // The expected sign is uppercase MD5 hex over the signed part followed by &key= and
        // WX_PAY_KEY; %032X keeps leading zeros.
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest((sent[0] + "&key=" + AppConfig.WX_PAY_KEY).getBytes("UTF-8"));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), sent[1]);
    }

    @Test public void alipayPaysDecodedUrl() throws Exception {
        answers.put("/index/recharge/alipay_android", "{\"ServerNo\":\"SN000\",\"ResultData\":{"
                + "\"status\":1,\"redirect_url\":\"" + Base64.encodeToString(
                "https://pay.example/h5?o=1".getBytes("UTF-8"), Base64.NO_WRAP) + "\"}}");
        RechargeActivity activity = open();
        assertEquals("充值失败!!!", payAndAwaitToast(activity, 2));
        assertEquals("https://pay.example/h5?o=1", ShadowLog.getLogsForTag("PayTask").get(0).msg);
        // 9000 makes the stub report success. The finally block restores the static default so
        // later tests are unaffected.
        PayTask.resultStatus = "9000";
        try {
            assertEquals("充值成功!!!", payAndAwaitToast(activity, 2));
        } finally {
            PayTask.resultStatus = "6001";
        }
        assertTrue(activity.isFinishing());
        assertTrue(posted.contains(10004));
    }

    @Test public void orderErrors() throws Exception {
        RechargeActivity activity = open();
        // A ServerNo other than SN000 gives the generic request-failed toast that includes the
        // code.
        answers.put("/index/recharge/wxpay", "{\"ServerNo\":\"SN404\"}");
        assertEquals("请求失败(SN404)", payAndAwaitToast(activity, 1));
        answers.put("/index/recharge/wxpay",
                "{\"ServerNo\":\"SN000\",\"ResultData\":{\"status\":0,\"msg\":\"规则已失效\"}}");
        assertEquals("规则已失效", payAndAwaitToast(activity, 1));
        answers.put("/index/recharge/wxpay", "{\"ServerNo\":\"SN000\",\"ResultData\":{\"status\":1,"
                + "\"wx_order\":{\"result_code\":\"FAIL\"}}}");
        // A WeChat order whose result_code is not SUCCESS and an empty Alipay redirect_url both
        // give the order-failed toast.
        assertEquals("订单获取失败!!!", payAndAwaitToast(activity, 1));
        answers.put("/index/recharge/alipay_android",
                "{\"ServerNo\":\"SN000\",\"ResultData\":{\"status\":1,\"redirect_url\":\"\"}}");
        assertEquals("订单获取失败!!!", payAndAwaitToast(activity, 2));

        stopServer();
        // A network failure gives the same toast, and the loading dialog is expected to still be
        // showing.
        assertEquals("订单获取失败!!!", payAndAwaitToast(activity, 1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Checks the monthly membership pay screen: the page it loads, how bus messages end a payment, and
 * what each pay type sends to the local server. Pay outcomes come from the SDK stubs.
 */
package com.cynezo.yuekan.user.monthvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import com.cynezo.yuekan.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MonthVipRechargeActivityTest extends ScreenTest {

    private static final String PAGE = "https://sc.novels.example/sc/monthly/pay_monthly";

    private MonthVipRechargeActivity open() {
        return open(MonthVipRechargeActivity.class, null);
    }

    @Test public void opensMonthlyPage() {
        assertEquals(PAGE, shadowOf(webView(open())).getLastLoadedUrl());
    }

    @Test public void busResultsEndThePayment() throws Exception {
        MonthVipRechargeActivity activity = open();
        WebView webView = webView(activity);
        // On this screen 10007 ends the payment as a failure, whereas RechargeActivityTest treats
        // 10007 as success.
        post(10007, 0);
        assertEquals("包月支付失败!!!", toast());
        webView.loadUrl("about:blank");
        // 10000 makes the activity load its page again, which shows in the URL returning after
        // about:blank.
        post(10000, null);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        post(10010, 0);
        assertEquals("包月支付成功!!!", toast());
        assertTrue(activity.isFinishing());
        // 10028 is posted by the activity on success. Because posted also holds the test's own
        // messages, only its presence is checked.
        assertTrue(posted.contains(10028));
    }

    @Test public void wxPayAsksForMonthlyOrder() throws Exception {
        answers.put("/index/recharge/wx_monthpay", "{\"ServerNo\":\"SN000\",\"ResultData\":{"
                + "\"status\":1,\"wx_order\":{\"result_code\":\"SUCCESS\",\"prepay_id\":\"p2\"}}}");
        // Pay type 1 goes to wx_monthpay with rmb, counts, rule_id and custom. The WeChat stub's
        // sendReq logs the request instead of paying.
        webView(open()).getJsAndroid().pay(1, 7, 30, 3, "{\"k\":\"v\"}");
        await(() -> !ShadowLog.getLogsForTag("WXAPI").isEmpty());
        assertEquals("{\"rmb\":30,\"counts\":3,\"rule_id\":7,\"custom\":{\"k\":\"v\"}}",
                requests.get("/index/recharge/wx_monthpay").toString());
        assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.contains("&prepayid=p2&"));
    }

    @Test public void alipayAsksForMonthlyOrder() throws Exception {
        answers.put("/index/recharge/alipay_month_android", "{\"ServerNo\":\"SN000\",\"ResultData\":{"
                + "\"status\":1,\"redirect_url\":\"" + Base64.encodeToString(
                "https://pay.example/h5?m=1".getBytes("UTF-8"), Base64.NO_WRAP) + "\"}}");
        // The PayTask stub answers 6001 by default, so the Alipay path ends in the failure toast.
        assertEquals("包月支付失败!!!", payAndAwaitToast(open(), 2));
        assertEquals("https://pay.example/h5?m=1", ShadowLog.getLogsForTag("PayTask").get(0).msg);
    }

    @Test public void balancePaysMonthly() throws Exception {
        answers.put("/index/consume/monthly_cost",
                "{\"ServerNo\":\"SN000\",\"ResultData\":{\"status\":1}}");
        MonthVipRechargeActivity activity = open();
        // Balance payment, type 3, posts money rather than rmb to monthly_cost; on status 1 it
        // shows success, posts 10028 and finishes.
        webView(activity).getJsAndroid().pay(3, 7, 30, 3, "{\"k\":\"v\"}");
        await(activity::isFinishing);
        assertEquals("包月支付成功!!!", toast());
        assertTrue(posted.contains(10028));
        assertEquals("{\"money\":30,\"counts\":3,\"rule_id\":7,\"custom\":{\"k\":\"v\"}}",
                requests.get("/index/consume/monthly_cost").toString());
        // A successful balance payment also triggers a user info refresh, which reaches the server
        // later.
        await(() -> requests.containsKey("/index/user/info"));
    }

    @Test public void balanceErrors() throws Exception {
        MonthVipRechargeActivity activity = open();
        answers.put("/index/consume/monthly_cost",
                "{\"ServerNo\":\"SN000\",\"ResultData\":{\"status\":0,\"msg\":\"余额不足\"}}");
        // With status 0, the server's msg becomes the toast.
        assertEquals("余额不足", payAndAwaitToast(activity, 3));
        stopServer();
        // With the server stopped the request fails, and the generic monthly failure toast is
        // shown.
        assertEquals("包月支付失败!!!", payAndAwaitToast(activity, 3));
    }
}

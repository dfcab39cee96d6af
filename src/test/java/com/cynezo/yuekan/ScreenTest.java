/*
 * Base for Robolectric tests of the pay screens. Before each test it starts an HTTP server on a
 * free port, points AppConfig.API_URL at it and registers on the default EventBus. The server
 * records each request's decoded params by path, then replies with the answer set for that path or
 * a success default. Activities opened through open are destroyed after each test. await pumps the
 * main looper so that results posted back from request threads can run.
 */
package com.cynezo.yuekan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.cynezo.yuekan.common.AppConfig;
import com.cynezo.yuekan.common.BaseWebView;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 两个支付页测试的共同部分: 127.0.0.1 上的接口服务器（AppConfig.API_URL 指向它）、打开页面、事件 */
public abstract class ScreenTest {

    /** 路径 -> 服务器的答复 */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    /** 路径 -> 收到的 params */
    protected final Map<String, JSONObject> requests = new ConcurrentHashMap<>();
    /** 事件总线上发出的 what */
    protected final List<Integer> posted = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private HttpServer server;

    @Before public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build API_URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                // substring(7) drops the seven characters of "params=", and the sign field is
                // ignored. A later request to the same path overwrites the earlier record.
                if (field.startsWith("params=")) {
                    try {
                        requests.put(path, new JSONObject(URLDecoder.decode(field.substring(7), "UTF-8")));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            // The default answer is SN000 with an empty ResultData, so paths without a set answer
            // succeed with no data.
            byte[] body = answers.getOrDefault(path, "{\"ServerNo\":\"SN000\",\"ResultData\":{}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        AppConfig.API_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        EventBus.getDefault().register(this);
    }

    @After public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
        stopServer();
    }

    /** 停止服务器，之后的请求连接失败 */
    protected void stopServer() {
        server.stop(0);
    }

    /**
     * Collects the what of every Message on the bus, including the ones the tests post themselves.
     */
    @Subscribe public void onEvent(Message msg) {
        posted.add(msg.what);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume to visible, so its page is
        // already loaded when the test acts.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected static BaseWebView webView(Activity activity) {
        // initView passes the BaseWebView to setContentView, which makes it the only child of the
        // content frame.
        return (BaseWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** 网页调用支付，等到下一个提示 */
    protected static String payAndAwaitToast(Activity activity, int payType) throws Exception {
        int count = ShadowToast.shownToastCount();
        // Rule 7, 6.5 and count 2 with an empty custom are fixed; only the pay type varies.
        webView(activity).getJsAndroid().pay(payType, 7, 6.5, 2, "{}");
        // Waiting on the toast count rather than the text lets two identical toasts in a row be
        // told apart.
        await(() -> ShadowToast.shownToastCount() > count);
        return toast();
    }

    protected static void post(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        EventBus.getDefault().post(msg);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** 运行主线程的消息直到条件成立 */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Idling once before the first check lets already-queued main-thread work run even when no
        // wait is needed.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // The sleep gives the request thread time to post its result before the next idle; the
            // loop fails after ten seconds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

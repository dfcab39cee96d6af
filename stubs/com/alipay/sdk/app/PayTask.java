// 替身: 支付宝 SDK 的 PayTask（支付服务，不在此重写）。这里没有支付宝: payV2 答复未支付 "6001"，
// 只有测试自己可以通过 resultStatus 设置别的答复
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Returns the URL unchanged, whereas the Alipay SDK derives order info from it.
     */
    public String fetchOrderInfoFromH5PayUrl(String h5PayUrl) {
        return h5PayUrl;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.i("PayTask", orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        return result;
    }
}

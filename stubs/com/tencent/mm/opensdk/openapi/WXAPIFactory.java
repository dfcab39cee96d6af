// 替身: 微信支付 SDK 的 WXAPIFactory。这里没有微信客户端: sendReq 把请求的字段写进日志（tag "WXAPI"），答复未支付(false)
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override public boolean registerApp(String appId) {
                // Returns true without registering anything, unlike the WeChat SDK, which
                // registers the app id with WeChat.
                return true;
            }

            @Override public boolean sendReq(PayReq req) {
                Log.i("WXAPI", "appid=" + req.appId + "&noncestr=" + req.nonceStr
                        + "&package=" + req.packageValue + "&partnerid=" + req.partnerId
                        + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                        + "&sign=" + req.sign);
                return false;
            }
        };
    }
}

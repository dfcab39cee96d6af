// 替身: 微信支付 SDK 的 IWXAPI（支付服务，不在此重写）
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Declares only these two methods; the WeChat SDK interface has many more.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}

// 替身: 微信支付 SDK 的 PayReq（支付服务，不在此重写），只有代码设置的字段
package com.tencent.mm.opensdk.modelpay;

/**
 * Only plain fields, without the SDK class's BaseReq parent and checkArgs.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}

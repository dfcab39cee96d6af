package com.cynezo.yuekan.common;

/**
 * 配置
 */
public class AppConfig {
    /** 微信开放平台 AppID（占位） */
    public static final String WX_APP_ID = "wx0000000000000000";
    /** 微信支付商户密钥（占位） */
    public static final String WX_PAY_KEY = "00000000000000000000000000000000";
    /** 接口服务器地址 */
    public static String API_URL = "https://sc.novels.example";
}

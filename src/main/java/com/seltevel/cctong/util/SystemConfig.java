/*
 * Collects app-wide constants in one place: app IDs and API keys for outside services, and the SMS
 * verification code interval.
 */
package com.seltevel.cctong.util;

/**
 * Function :SystemConfig，程序设置 系统相关配置集中
 */

public class SystemConfig {
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WEB_KEY = "YOUR_WEB_KEY";
    //JuHe_API_KEY
    public static final String JUHE_API_KEY = "YOUR_JUHE_API_KEY";
    //短信验证码间隔时间
    public static final int SMS_INTERVAL_TIME = 60;
}

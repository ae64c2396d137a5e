package com.elneren.shixipc.system;

/**
 * 全局的标志和常量.
 */
public class ContentCommon {
    /** ApConnectActivity: 1 添加, 0 连接. */
    public static int AP_ADD_OR_CON = 0;
    /** 华为推送 token. */
    public static String HW_STRING = "";
    /** 小米推送 regId. */
    public static String XM_REGID = "";
    /** 点击时震动. */
    public static boolean ISVISI = true;
    /** 语音提示. */
    public static boolean ISAUDIOSHOW = true;
}

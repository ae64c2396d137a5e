/*
 * Static fields hold runtime data shared by all code in the process until the process ends. Each
 * starts empty, zero or false, except doorBellAdmin, which starts as "admin".
 */
package com.elneren.shixipc.system;

import com.elneren.shixipc.bean.CameraParamsBean;

import java.util.ArrayList;

/**
 * 运行时的全局数据.
 */
public class SystemValue {
    /** 已添加的摄像机. */
    public static ArrayList<CameraParamsBean> arrayList = new ArrayList<>();
    public static String configWifiSSID = "";
    public static String doorBellAdmin = "admin";
    public static String doorBellPass = "";
    public static String strUUID = "";
    public static String str_CloudDid = "";
    public static int devType = 0;
    public static int isFirstRestart = 0;
    public static int position = 0;
    public static boolean isWXCheck = false;
}

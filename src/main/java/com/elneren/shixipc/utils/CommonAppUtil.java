package com.elneren.shixipc.utils;

/**
 * 应用的开关和服务器地址.
 */
public class CommonAppUtil {

    /** Whether the add-device screen shows the banner. */
    public static boolean APP_adAdd() {
        return true;
    }

    /** Whether the cloud date list shows the banner. */
    public static boolean APP_adCloudD() {
        return true;
    }

    /** The push server's address: the setting shix.push.ip. */
    public static String getDeuIp() {
        return System.getProperty("shix.push.ip", "127.0.0.1");
    }

    /** The push server's port: the setting shix.push.port. */
    public static int getDeuPort() {
        return Integer.parseInt(System.getProperty("shix.push.port", "8090"));
    }
}

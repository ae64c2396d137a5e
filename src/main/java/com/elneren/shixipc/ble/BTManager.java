package com.elneren.shixipc.ble;

/**
 * 蓝牙配网的会话: 配网界面退出时释放.
 */
public class BTManager {

    private static BTManager instance;

    public static synchronized BTManager getInstance() {
        if (instance == null) {
            instance = new BTManager();
        }
        return instance;
    }

    /** Ends the session: the next getInstance starts a new one. */
    public synchronized void release() {
        if (instance == this) {
            instance = null;
        }
    }
}

package com.elneren.shixipc.activity;

/**
 * The camera list's refresh hook: whoever shows the cameras registers here, and is told when a
 * camera is added, changed or removed.
 */
public class FragmentCameraList {

    public interface RefreshInterface {
        void CallBackDelRefresh();
    }

    private static RefreshInterface refreshInterface;

    public static void setRefreshInterface(RefreshInterface callback) {
        refreshInterface = callback;
    }

    public static RefreshInterface getRefreshInterface() {
        return refreshInterface;
    }
}

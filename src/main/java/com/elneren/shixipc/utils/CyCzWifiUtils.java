/*
 * Asks Android to join a camera's Wi-Fi hotspot by SSID and password, binds the whole process to
 * that network once it is up, and reports the outcome through a WifiConnectCallback. Callers get
 * an instance from initialize, set the callback, then call connectWifi. getDevIp reads the joined
 * network's gateway address, and unregisterNetwork drops the request and the binding. Only one
 * request is held at a time, in networkCallback.
 */
package com.elneren.shixipc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;

/**
 * 连接摄像机的热点 (Android 的网络请求), 以及热点的网关地址.
 */
public class CyCzWifiUtils {

    /**
     * onSuccess receives the joined network from onAvailable, and onFailure runs when the system
     * reports the network unavailable.
     */
    public interface WifiConnectCallback {
        void onSuccess(Network network);

        void onFailure();

        void onBroadCastSuccess();
    }

    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;
    private WifiConnectCallback callback;
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Private, so instances come only from initialize, which passes the application context; the
     * instance therefore never holds an activity.
     */
    private CyCzWifiUtils(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static CyCzWifiUtils initialize(Context context) {
        return new CyCzWifiUtils(context.getApplicationContext());
    }

    public void setWifiConnectCallback(WifiConnectCallback callback) {
        this.callback = callback;
    }

    /** Asks the system to join the hotspot ssid; the answer goes to the callback. */
    public void connectWifi(String ssid, String pwd) {
        // With a null or empty pwd no passphrase is set, so the specifier asks for an open
        // network.
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (pwd != null && pwd.length() > 0) {
            specifier.setWpa2Passphrase(pwd);
        }
        // Dropping NET_CAPABILITY_INTERNET lets a hotspot without internet access still match the
        // request.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        // Releases any earlier request first, so a second connectWifi call leaves neither a stale
        // callback nor a stale process binding.
        unregisterNetwork();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The camera is reached through the hotspot, not the phone's default network.
                connectivityManager.bindProcessToNetwork(network);
                CommonUtil.Log(1, "WIFICON onAvailable:" + ssid);
                if (callback != null) {
                    callback.onSuccess(network);
                }
            }

            @Override
            public void onUnavailable() {
                CommonUtil.Log(1, "WIFICON onUnavailable:" + ssid);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        };
        connectivityManager.requestNetwork(request, networkCallback);
    }

    /** The hotspot's gateway, that is the camera ("192.168.x.1"). */
    public String getDevIp() {
        int ip = wifiManager.getDhcpInfo().gateway;
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /** Leaves the hotspot and gives the process back its default network. */
    public void unregisterNetwork() {
        // Does nothing when no request is outstanding. It unbinds before unregistering, so the
        // process returns to its default network.
        if (networkCallback != null) {
            connectivityManager.bindProcessToNetwork(null);
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }
}

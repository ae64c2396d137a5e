/*
 * Stand-in for the camera vendor's native P2P library (object.p2pipcam.nativecaller.NativeCaller),
 * which is the camera itself as the app sees it. It keeps the camera's side in memory: which
 * devices are online, the Wi-Fi settings it was sent, the commands it received. Its key and URL
 * strings come from settings of the run (system properties nativecaller.*), never from the real
 * library's hidden values.
 */
package object.p2pipcam.nativecaller;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeCaller {

    private static final Set<String> online = ConcurrentHashMap.newKeySet();
    /** What the cameras received through TransferMessage, as "did json". */
    public static final List<String> sent = new CopyOnWriteArrayList<>();
    /** The last StartConfigWifi call: ip, did, ssid, pwd; null after StopConfigWifi. */
    public static volatile String[] wifiConfig;

    /** The camera's part: it has joined a network and answers (or has gone away). */
    public static void setDeviceOnline(String did, boolean on) {
        if (on) {
            online.add(did.toUpperCase());
        } else {
            online.remove(did.toUpperCase());
        }
    }

    /** 1 when did is a well-formed id: LETTERS-NNNNNN-REST. */
    public static int PPPPCheckDid(String did) {
        return did != null && did.matches("[A-Za-z]{1,8}-\\d{6}-[A-Za-z0-9]+") ? 1 : 0;
    }

    /** 0..60: online; -1: not reachable. */
    public static int PPPPCheckDevOnline(String did) {
        return did != null && online.contains(did.toUpperCase()) ? 0 : -1;
    }

    public static String SHIXGetAPPKey() {
        return setting("key");
    }

    public static String SHIXGetAPPSer() {
        return setting("ser");
    }

    public static String SHIXGetAPPKey1(int n) {
        return setting("key1." + n);
    }

    public static String SHIXGetAPPSer1(int n) {
        return setting("ser1." + n);
    }

    /** 210 packages, 211 order status (+ orderNo), 212 device orders (+ did), 213 WeChat order. */
    public static String SHIXGetAPPPay(int n) {
        return setting("pay." + n);
    }

    public static int StartConfigWifi(String ip, String did, String ssid, String pwd) {
        wifiConfig = new String[]{ip, did, ssid, pwd};
        // The camera has taken the settings: the library reports it back (result 0).
        ConfigWifiCallback callback = configWifiCallback;
        if (callback != null) {
            callback.onConfigWifiResult(0, did, ssid, pwd);
        }
        return 0;
    }

    public static int StopConfigWifi() {
        wifiConfig = null;
        return 0;
    }

    public static int TransferMessage(String did, String msg, int type) {
        sent.add(did + " " + msg);
        return 0;
    }

    private static String setting(String name) {
        return System.getProperty("nativecaller." + name, "");
    }

    /** Where the library reports a camera's answer to StartConfigWifi. */
    public interface ConfigWifiCallback {
        void onConfigWifiResult(int result, String did, String ssid, String pwd);
    }

    private static volatile ConfigWifiCallback configWifiCallback;

    public static void setConfigWifiCallback(ConfigWifiCallback callback) {
        configWifiCallback = callback;
    }

    /** Opens a P2P session: 0 when the camera answers, -1 when it is not reachable. */
    public static int StartPPPP(String did, String user, String pwd, String server) {
        return PPPPCheckDevOnline(did) >= 0 ? 0 : -1;
    }
}

package com.elneren.shixipc.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具: 日志, 本地保存, 权限, 震动.
 */
public class CommonUtil {

    private static final String SHARE_NAME = "shix_common";

    /** level 1 debug, 2 info, other error. */
    public static void Log(int level, String msg) {
        print("SHIX", level, msg);
    }

    public static void LogAPP(int level, String msg) {
        print("SHIXAPP", level, msg);
    }

    public static void SLog(int level, String msg) {
        print("SHIXS", level, msg);
    }

    private static void print(String tag, int level, String msg) {
        if (level == 1) {
            android.util.Log.d(tag, msg);
        } else if (level == 2) {
            android.util.Log.i(tag, msg);
        } else {
            android.util.Log.e(tag, msg);
        }
    }

    public static int GetCommonShareIntValue(Context context, String key, int def) {
        return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static String GetCommonShareStringValue(Context context, String key, String def) {
        return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).getString(key, def);
    }

    /**
     * Saves s under key when s is not null, otherwise the int i.
     */
    public static void SaveCommonShare(Context context, String key, String s, int i) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit();
        if (s != null) {
            editor.putString(key, s);
        } else {
            editor.putInt(key, i);
        }
        editor.apply();
    }

    public static String getSDFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void Vibrate(Context context, int ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(ms);
        }
    }

    /** True when every permission is granted. */
    public static boolean checkPermissionAll(Context context, String[] permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The permissions a Wi-Fi or BLE search needs on this Android version. */
    public static String[] checkPermissionLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /** The leading letters of s ("DGK123456" -> "DGK"). */
    public static String getLetter(String s) {
        int i = 0;
        while (i < s.length() && Character.isLetter(s.charAt(i))) {
            i++;
        }
        return s.substring(0, i);
    }

    /** The camera command that makes it upload its alarm videos to the cloud and push them. */
    public static String SHIX_RegistCyPushCloudVideo(String did, String user, String pwd) {
        JSONObject json = new JSONObject();
        try {
            json.put("pro", "set_cloud_video");
            json.put("cmd", 161);
            json.put("user", user);
            json.put("pwd", pwd);
            json.put("did", did);
            json.put("enable", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** The camera command that tells it its cloud plan: from time (epoch seconds) for days. */
    public static String setCloudinfo(String user, String pwd, String time, int days) {
        JSONObject json = new JSONObject();
        try {
            json.put("pro", "set_cloud_info");
            json.put("cmd", 162);
            json.put("user", user);
            json.put("pwd", pwd);
            json.put("time", time);
            json.put("days", days);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** A BLE name of a camera that takes the Wi-Fi settings in one write. */
    public static boolean SHIX_isBkDid(String bleName) {
        return bleName != null && bleName.startsWith("BK");
    }

    /** A BLE name of a camera that takes the Wi-Fi settings in 20-byte packets. */
    public static boolean SHIX_isTxDid(String bleName) {
        return bleName != null && bleName.startsWith("TX");
    }

    /** The Wi-Fi settings sent to the camera over BLE. */
    public static String getWifiConfig(String ssid, String pwd, String bleName) {
        JSONObject pJsonObject = new JSONObject();
        try {
            pJsonObject.put("ssid", ssid);
            pJsonObject.put("pwd", pwd);
            pJsonObject.put("did", bleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pJsonObject.toString();
    }

    private static TextToSpeech textToSpeech;

    /** Speaks the prompt once the speech engine is ready. */
    public static void playAudioShow1(Context context, int stringRes) {
        stopAudioShow1(context);
        final String text = context.getString(stringRes);
        textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "shix_prompt");
                }
            }
        });
    }

    public static void stopAudioShow1(Context context) {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }
}

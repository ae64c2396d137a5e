/*
 * Checks whether Bluetooth exists and is switched on, and builds the ripple animations for the
 * search screen. Two rings run the same 1500 ms grow-and-fade cycle forever; the outer one starts
 * 750 ms later, so the two stay half a cycle apart.
 */
package com.elneren.shixipc.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 蓝牙搜索: 蓝牙是否可用, 以及搜索时的两圈波纹动画.
 */
public class BtUtil {

    /** True when the phone has Bluetooth and it is on. */
    public static boolean initBt(Activity activity) {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // A phone with no Bluetooth can give a null manager or adapter; either case counts as
        // unavailable instead of throwing.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void setAnimMiddle(ImageView view) {
        view.startAnimation(wave(0));
    }

    public static void setAnimOutside(ImageView view) {
        // 750 ms is half the 1500 ms cycle, which puts this ring half a wave behind the middle
        // one.
        view.startAnimation(wave(750));
    }

    /** The wave grows and fades out, over and over. */
    private static Animation wave(long offset) {
        AnimationSet set = new AnimationSet(true);
        // Grows from 1x to 1.6x about the view's centre, with both pivots at 0.5 of the view
        // itself.
        ScaleAnimation scale = new ScaleAnimation(1f, 1.6f, 1f, 1.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        // Each child repeats on its own; the set only gives them the shared 1500 ms duration and
        // the start offset.
        scale.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatCount(Animation.INFINITE);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setDuration(1500);
        set.setStartOffset(offset);
        return set;
    }
}

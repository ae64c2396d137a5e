/*
 * A plain Dialog subclass with only a constructor, so it shows whatever content a caller sets on
 * it.
 */
package com.elneren.shixipc.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 加载中对话框 (FragmentEvent 只声明了这个类型的字段).
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }
}

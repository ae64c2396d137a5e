/*
 * Builds a centred prompt from view_cancel_dialog with a title, a message and two buttons. builder
 * must run first, since it creates the views and the Dialog the other methods use. Each button
 * closes the dialog before calling its listener.
 */
package com.elneren.shixipc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elneren.shixipc.R;

/**
 * 提示框: 标题, 内容, 确定和取消.
 */
public class MyCancelDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle, txtMsg, btnPos, btnNeg;

    public MyCancelDialog(Context context) {
        this.context = context;
    }

    public MyCancelDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_cancel_dialog, null);
        txtTitle = view.findViewById(R.id.txt_title);
        txtMsg = view.findViewById(R.id.txt_msg);
        btnPos = view.findViewById(R.id.btn_pos);
        btnNeg = view.findViewById(R.id.btn_neg);
        dialog = new Dialog(context);
        dialog.setContentView(view);
        return this;
    }

    public MyCancelDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public MyCancelDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    /**
     * colorRes is a colour resource id, resolved through Context.getColor, not an ARGB value.
     */
    public MyCancelDialog setPositiveButton(String text, int colorRes, View.OnClickListener listener) {
        return button(btnPos, text, colorRes, listener);
    }

    public MyCancelDialog setNegativeButton(String text, int colorRes, View.OnClickListener listener) {
        return button(btnNeg, text, colorRes, listener);
    }

    /**
     * Shared by both buttons. The dialog is dismissed first, and a null listener makes the button
     * only close it.
     */
    private MyCancelDialog button(TextView btn, String text, int colorRes, final View.OnClickListener listener) {
        btn.setText(text);
        btn.setTextColor(context.getColor(colorRes));
        btn.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return this;
    }

    /**
     * Passes through to Dialog.setCancelable, which decides whether back and outside taps close
     * the dialog.
     */
    public MyCancelDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }
}

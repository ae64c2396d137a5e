/*
 * Builds a dialog anchored to the bottom of the screen, full width, from view_bottom_dialog.
 * builder must be called first, because it inflates the views and creates the Dialog that every
 * other method uses. Typical use is then setTitle, setOneButton once per option, setThreeButton,
 * and show.
 */
package com.elneren.shixipc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneren.shixipc.R;

/**
 * 从底部弹出的选择框: 标题, 带图标的选项, 取消.
 */
public class BottomDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle, txtCancel;
    private LinearLayout llContent;

    public BottomDialog(Context context) {
        this.context = context;
    }

    public BottomDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_bottom_dialog, null);
        txtTitle = view.findViewById(R.id.txt_title);
        llContent = view.findViewById(R.id.ll_content);
        txtCancel = view.findViewById(R.id.txt_cancel);
        // By default the cancel row only closes the dialog. The lambda reads the dialog field when
        // clicked, and by then the field is assigned.
        txtCancel.setOnClickListener(v -> dialog.dismiss());
        dialog = new Dialog(context);
        dialog.setContentView(view);
        // getWindow is used after setContentView, so the window is laid out at the bottom with
        // full width and content height.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public BottomDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    /** An option with its icon; a tap closes the dialog and calls listener. */
    public BottomDialog setOneButton(int iconRes, String text, final View.OnClickListener listener) {
        // Inflated against llContent without attaching, so the row takes its parent's layout
        // params. Rows appear in the order setOneButton is called.
        TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.view_bottom_dialog_item, llContent, false);
        row.setText(text);
        row.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // The dialog closes before listener runs. listener must not be null, since it is called
        // without a check.
        row.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });
        llContent.addView(row);
        return this;
    }

    /** The cancel row. */
    public BottomDialog setThreeButton(String text, final View.OnClickListener listener) {
        // Replaces the default cancel handler from builder. A null listener leaves the row only
        // closing the dialog.
        txtCancel.setText(text);
        txtCancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}

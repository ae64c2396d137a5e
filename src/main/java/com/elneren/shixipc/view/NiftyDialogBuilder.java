/*
 * A Dialog subclass that sets its content from dialog_nifty in the constructor. The chained with*
 * and set* methods fill the views right after getInstance, with no build step. show optionally
 * plays an entry animation on the root view chosen through withEffect.
 */
package com.elneren.shixipc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.elneren.shixipc.R;

/**
 * 带标题, 内容和两个按钮的对话框; 按钮 1 默认 "取消", 按钮 2 默认 "确定".
 */
public class NiftyDialogBuilder extends Dialog {

    private final View root;
    private Effectstype effect;

    /**
     * The content view is set here, so findViewById in the chained methods finds the title,
     * message and buttons at once.
     */
    private NiftyDialogBuilder(Context context) {
        super(context, R.style.customDialog);
        setContentView(R.layout.dialog_nifty);
        root = findViewById(R.id.clView);
    }

    public static NiftyDialogBuilder getInstance(Context context) {
        return new NiftyDialogBuilder(context);
    }

    public NiftyDialogBuilder withTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tvTips)).setText(title);
        return this;
    }

    public NiftyDialogBuilder withMessage(CharSequence msg) {
        ((TextView) findViewById(R.id.tv_msg)).setText(msg);
        return this;
    }

    public NiftyDialogBuilder withEffect(Effectstype effect) {
        this.effect = effect;
        return this;
    }

    public NiftyDialogBuilder withButton1Text(CharSequence text) {
        ((TextView) findViewById(R.id.button1)).setText(text);
        return this;
    }

    public NiftyDialogBuilder withButton2Text(CharSequence text) {
        ((TextView) findViewById(R.id.button2)).setText(text);
        return this;
    }

    public NiftyDialogBuilder isCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * The listener replaces any earlier one and does not close the dialog; click must call dismiss
     * itself if needed.
     */
    public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
        findViewById(R.id.button1).setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
        findViewById(R.id.button2).setOnClickListener(click);
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Only Slidetop animates. A null effect, the default, shows the dialog without animation.
        if (effect == Effectstype.Slidetop) {
            // Moves from one parent height above its place down to its place, sliding in from the
            // top over 400 ms.
            TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0);
            slide.setDuration(400);
            root.startAnimation(slide);
        }
    }
}

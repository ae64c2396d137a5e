/*
 * A bare View with only the layout-inflation constructor, so it draws nothing of its own.
 */
package com.elneren.shixipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 底部动画标签 (FragmentEvent 只声明了这个类型的字段).
 */
public class LottieTabView extends View {

    public LottieTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

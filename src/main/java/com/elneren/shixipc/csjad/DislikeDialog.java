/*
 * A dialog for an ad's "dislike" menu, built in code: one tappable text row per filter word, plus
 * a row for the personalization prompt when the DislikeInfo has one. Taps go to listeners that are
 * set after construction through the two setters.
 */
package com.elneren.shixipc.csjad;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;

/**
 * 广告的"不喜欢"菜单: 每个原因一行, 以及"为什么看到此广告".
 */
public class DislikeDialog extends Dialog {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public interface OnPersonalizationPromptClick {
        void onClick(PersonalizationPrompt personalizationPrompt);
    }

    /**
     * The click lambdas read these fields when a tap happens, so listeners set after construction
     * still receive taps; while a field is null, taps on its rows do nothing.
     */
    private OnDislikeItemClick onDislikeItemClick;
    private OnPersonalizationPromptClick onPersonalizationPromptClick;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A reason tap closes the dialog first, then reports the chosen FilterWord.
        for (final FilterWord word : dislikeInfo.getFilterWords()) {
            TextView row = row(context, word.getName());
            row.setOnClickListener(v -> {
                dismiss();
                if (onDislikeItemClick != null) {
                    onDislikeItemClick.onItemClick(word);
                }
            });
            layout.addView(row);
        }
        final PersonalizationPrompt prompt = dislikeInfo.getPersonalizationPrompt();
        // The prompt row is added only when there is a prompt, and tapping it leaves the dialog
        // open, unlike a reason row.
        if (prompt != null) {
            TextView row = row(context, prompt.getName());
            row.setOnClickListener(v -> {
                if (onPersonalizationPromptClick != null) {
                    onPersonalizationPromptClick.onClick(prompt);
                }
            });
            layout.addView(row);
        }
        setContentView(layout);
    }

    private static TextView row(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setPadding(40, 30, 40, 30);
        return tv;
    }

    public void setOnDislikeItemClick(OnDislikeItemClick listener) {
        onDislikeItemClick = listener;
    }

    public void setOnPersonalizationPromptClick(OnPersonalizationPromptClick listener) {
        onPersonalizationPromptClick = listener;
    }
}

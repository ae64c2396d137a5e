package com.elneren.shixipc;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * 所有 Fragment 的基类.
 */
public class BaseFragment extends Fragment {

    /**
     * Pads the root view by the status bar's height, so content starts below it.
     */
    public void setLinearSystemBarHeight(View root) {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        root.setPadding(root.getPaddingLeft(), height, root.getPaddingRight(), root.getPaddingBottom());
    }

    public void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /** The host screen's permission dialog (every screen extends BaseActivity). */
    public void showDialogPermission(Activity activity, String message, String[] permissions) {
        ((BaseActivity) activity).showDialogPermission(activity, message, permissions);
    }
}

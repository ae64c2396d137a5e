package com.elneren.shixipc.activity;

import android.os.Bundle;

import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.R;
import com.elneren.shixipc.system.StyleCommon;

/**
 * The launcher: the main screen that hosts the tabs.
 */
public class NUIMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nui_main);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.main_container, new FragmentEvent()).commit();
        }
    }
}

/*
 * Shows the strDid and urlTitle extras on two lines of a padded TextView built in code; a missing
 * extra prints as "null".
 */
package com.elneren.shixipc.order;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elneren.shixipc.BaseActivity;

/**
 * 订单管理: 显示设备 ID 和订单服务器地址.
 */
public class OrderFormActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView tv = new TextView(this);
        tv.setPadding(40, 40, 40, 40);
        tv.setText(intent.getStringExtra("strDid") + "\n" + intent.getStringExtra("urlTitle"));
        setContentView(tv);
    }
}

/*
 * Parses one device order from a JSON string into its status, payment time and number of days, and
 * converts the payment time to epoch seconds on request.
 */
package com.elneren.shixipc.order;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 设备的一个订单: 状态, 支付时间 (yyyy-MM-dd HH:mm:ss) 和天数.
 */
public class CheckOrderModel {
    private String orderStatus;
    private String payTime;
    private String goodsDay;

    public static CheckOrderModel jsonToModel(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        CheckOrderModel m = new CheckOrderModel();
        // optString gives "" for a missing key, so orderStatus and payTime are never null.
        m.orderStatus = o.optString("orderStatus");
        m.payTime = o.optString("payTime");
        // A missing goodsDay becomes "0" rather than "".
        m.goodsDay = o.optString("goodsDay", "0");
        return m;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPayTime() {
        return payTime;
    }

    /** The pay time in epoch seconds (0 when it can't be read). */
    public long getLPayTime() {
        try {
            // Parses the text in the phone's default time zone and divides the milliseconds by
            // 1000. An empty or malformed payTime throws ParseException and gives 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(payTime).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    public String getGoodsDay() {
        return goodsDay;
    }
}

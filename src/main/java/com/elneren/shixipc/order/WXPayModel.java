/*
 * Holds the parameters a pay server returns for starting a WeChat payment. jsonToModel parses the
 * JSON text once into a new instance, and the getters only read those fields back; there are no
 * setters.
 */
package com.elneren.shixipc.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付订单 (支付服务器返回的调起支付参数).
 */
public class WXPayModel {
    private String orderNo;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String wxpackage;
    private String noncestr;
    private String timestamp;
    private String sign;

    /**
     * Throws JSONException only when json is not a JSON object. A missing key gives an empty
     * string rather than null, because optString falls back to "".
     */
    public static WXPayModel jsonToModel(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        WXPayModel m = new WXPayModel();
        m.orderNo = o.optString("orderNo");
        m.appid = o.optString("appid");
        m.partnerid = o.optString("partnerid");
        m.prepayid = o.optString("prepayid");
        // The JSON key is "package" while the field is wxpackage, since package is a reserved word
        // in Java.
        m.wxpackage = o.optString("package");
        m.noncestr = o.optString("noncestr");
        m.timestamp = o.optString("timestamp");
        m.sign = o.optString("sign");
        return m;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getWxpackage() {
        return wxpackage;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}

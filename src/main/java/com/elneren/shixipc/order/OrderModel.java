/*
 * Parses one cloud storage plan from a JSON string into its name, description, prices, number of
 * days and spuId, with read-only getters.
 */
package com.elneren.shixipc.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云存储套餐 (支付服务器的套餐列表中的一项).
 */
public class OrderModel {
    private String name;
    private String description;
    private String salesPrice;
    private String discountPrice;
    private String goodsDay;
    private int spuId;

    /**
     * Throws JSONException when the text is not a JSON object. Missing string fields become "",
     * goodsDay becomes "0" and spuId becomes 0.
     */
    public static OrderModel jsonToModel(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        OrderModel m = new OrderModel();
        m.name = o.optString("name");
        m.description = o.optString("description");
        m.salesPrice = o.optString("salesPrice");
        m.discountPrice = o.optString("discountPrice");
        m.goodsDay = o.optString("goodsDay", "0");
        // optInt also accepts a number given as a string, e.g. "12" gives 12, and gives 0 for
        // values it cannot convert.
        m.spuId = o.optInt("spuId");
        return m;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSalesPrice() {
        return salesPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getGoodsDay() {
        return goodsDay;
    }

    public int getSpuId() {
        return spuId;
    }
}

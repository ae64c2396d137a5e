/*
 * Wraps the Play Billing client held by the GoogleBillingManager singleton for three steps of a
 * purchase: looking up a product's details, opening the purchase screen for those details, and
 * consuming a finished purchase so it can be bought again. Each step builds the library's params
 * object and calls the shared BillingClient. Query and consume check isReady first and return
 * silently otherwise, while launching does not check it. Results reach the caller only through the
 * GoogleBillingListener passed in: query and consume call it on success, and launching registers
 * it on the manager once the flow has started. Query and consume failures are only logged under
 * TAG.
 */
package com.elneren.shixipc.order;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own; every call goes through the manager singleton, so any instance
 * behaves the same.
 */
public class GoogleBillHelper {

    /**
     * Log tag shared by every message in this class.
     */
    public static final String TAG = "Google_play";

    /**
     * 查询可用商品
     *
     * @param productType:ProductType.INAPP、ProductType.SUBS
     * @param productId：商品 ID
     */

    public void onQuerySkuDetailsAsync(final GoogleBillingListener listener, final String productType, final String productId) {
        // A null id or an unready client makes the query a no-op, and the listener is never
        // called, so the caller gets no signal either way.
        if (productId == null || !GoogleBillingManager.getInstance().isReady()) {
            return;
        }
        // The list holds exactly one product, built from the given id and type.
        List<QueryProductDetailsParams.Product> queryProductDetailsParamsList = new ArrayList<>();
        queryProductDetailsParamsList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build()
        );
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(queryProductDetailsParamsList)
                        .build();
        GoogleBillingManager.getInstance().getBillingClient().queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    // An OK result with an empty list still reaches onProductDetailsSus; an OK
                    // result with a null listener is dropped without logging.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (listener != null) {
                            Log.e(TAG, "code : " + billingResult.getResponseCode() + " listSize : " + productDetailsList.size());
                            listener.onProductDetailsSus(productDetailsList);
                        }
                    } else {
                        Log.e(TAG, "Error code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
                    }
                }
        );
    }

    /**
     * 启动支付
     *
     * @param listener       支付结果监听
     * @param activity       发起支付的 Activity
     * @param productDetails 要购买的商品
     */
    public void onOpenGooglePlay(final GoogleBillingListener listener, Activity activity, ProductDetails productDetails) {
        // A null product makes this a no-op; unlike the other two methods, readiness is not
        // checked here.
        if (productDetails == null) {
            return;
        }

        // Retrieve a value for "productDetails" by calling queryProductDetailsAsync()
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId("")
                        .setObfuscatedProfileId("")
                        .build();
        // Launch the billing flow
        BillingResult btf = GoogleBillingManager.getInstance().getBillingClient().launchBillingFlow(activity, billingFlowParams);
        // Response code 0 is BillingResponseCode.OK, so the listener is stored only when the
        // purchase screen actually opened; a failed launch leaves any earlier listener on the
        // manager in place.
        if (btf.getResponseCode() == 0) {//成功唤起谷歌支付成功
            GoogleBillingManager.getInstance().setBillingListener(listener);
        }
    }

    /**
     * 消耗型商品，重复购买时可使用，非消耗型不可以
     * 通过 purchaseToken 消费已经购买过的商品
     * 商品重复购买前必须进行消费，然后再次购买
     *
     * @param purchase 已购商品
     */
    public void onConsumeAsync(final GoogleBillingListener listener, final Purchase purchase) {
        //如果为非消耗型商品，此方法不允许使用
        if (!GoogleBillingManager.getInstance().isReady()) {
            // Returns silently when not ready; otherwise purchase must be non-null, since its
            // token is read right below.
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // On OK the listener gets the token from the callback plus the order id from the original
        // purchase; any other code is only logged.
        ConsumeResponseListener listener2 = (billingResult, purchaseToken) -> {
            // Handle the result of the consume operation
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (listener != null) {
                    Log.e(TAG, "消费成功 PurchaseToken : " + purchase.getPurchaseToken());
                    Log.e(TAG, "消费成功 orderId : " + purchase.getOrderId());
                    Log.e(TAG, "消费成功 AccountId : " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                    listener.onConsumeSus(purchaseToken, purchase.getOrderId());
                }
            } else {
                Log.e(TAG, "消费失败 code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
            }
        };
        // Consumption is asynchronous: this returns before listener2 runs, so callers must wait
        // for onConsumeSus before buying the same product again.
        GoogleBillingManager.getInstance().
                getBillingClient().consumeAsync(consumeParams, listener2);
    }
}

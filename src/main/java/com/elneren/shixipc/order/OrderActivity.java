/*
 * Sells cloud-storage packages for one camera, identified by intent extras, and shows how long
 * that camera's paid service lasts. onCreate reads the extras, binds the views and starts
 * GetCloudPackages, which downloads the package list on a worker thread and fills the cards on the
 * UI thread. Each resume checks either a saved order number (GetWXStatus) or the device's paid
 * orders (GetWXDidStatus); the latter rebuilds the status text and pushes cloud settings to the
 * camera through NativeCaller. Picking a card sets selectCloud, and the confirm button starts an
 * Alipay payment whose result returns through mHandler.
 */
package com.elneren.shixipc.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alipay.sdk.app.PayTask;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.CrashApplication;
import com.elneren.shixipc.R;
import com.elneren.shixipc.activity.ClouDateActivity;
import com.elneren.shixipc.push.PushUtils;
import com.elneren.shixipc.system.ContentCommon;
import com.elneren.shixipc.system.StyleCommon;
import com.elneren.shixipc.system.SystemValue;
import com.elneren.shixipc.utils.CommonAppUtil;
import com.elneren.shixipc.utils.CommonUtil;
import com.elneren.shixipc.utils.PayHttpUtils;
import com.elneren.shixipc.utils.PayResult;
import com.elneren.shixipc.view.BottomDialog;
import com.elneren.shixipc.view.MyCancelDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import object.p2pipcam.nativecaller.NativeCaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order number saved under the "wxorderid" preference by getWxOrder. onResume and
     * pull-to-refresh reload it, and any value longer than one character routes them to
     * GetWXStatus instead of GetWXDidStatus.
     */
    String wxorderid;
    private String strDid;
    private String strName;
    private String camName;
    private Bitmap bmp;
    private TextView tv_allprice, tv_allshow;
    private Button btnBack;
    /**
     * Packages parsed from the server. Cards 0 to 3 read the entries at selPo to selPo+3, and card
     * 4 reads the second-to-last or the last entry, depending on getCloudType.
     */
    private List<OrderModel> listOrderModels;
    /**
     * Only those orders of this device whose status equals "支付成功". It drives showBtn, the
     * order-form button and the service-period text built in getCloudStatusStr.
     */
    private List<CheckOrderModel> listCheckOrderModel;
    private TextView tvCloudSure, tv_cloudtime, tv_ordertitle;
    private TextView tv_name0, tv_description0, tv_salesPrice0, tv_discountPrice0, tv_goodsDay0;
    private TextView tv_name1, tv_description1, tv_salesPrice1, tv_discountPrice1, tv_goodsDay1;
    private TextView tv_name2, tv_description2, tv_salesPrice2, tv_discountPrice2, tv_goodsDay2;
    private TextView tv_name3, tv_description3, tv_salesPrice3, tv_discountPrice3, tv_goodsDay3;
    private TextView tv_name4, tv_description4, tv_salesPrice4, tv_discountPrice4, tv_goodsDay4;
    private LinearLayout ll_cloudTime;
    private RelativeLayout rl_cloud0, rl_cloud1, rl_cloud2, rl_cloud3, rl_cloud4;
    private SwipeRefreshLayout swip_refresh_layout;
    /**
     * Message codes for mHandler; only BEND and BEND1 have cases there, and only BEND is sent in
     * this class.
     */
    private final int BEND = 1;
    private final int BEND1 = 2;
    private final int REFRESH = 3;
    private final int REFRESHAll = 4;
    /**
     * Read from the "camera_type" extra and defaults to 0 when the extra is absent.
     */
    private int pushType = 0;


    /**
     * Index of the highlighted card: -1 means none, 0 to 3 are the regular cards and 4 is the
     * single card shown when getCloudType is non-zero. GetCloudPackages resets it to -1 on every
     * load.
     */
    private int selectCloud = -1;
    /**
     * Prepay data parsed in getWxOrder. wxPay dereferences it, so it must be non-null before that
     * call; the confirm button clears it first.
     */
    private WXPayModel wxMode = null;
    private IWXAPI api;
    /**
     * Set by GetCloudPackages only when the list has at least 8 entries and the DID starts with
     * "DGB" or SystemValue.devType is 600. While true, getCloudType returns 0 and selPo becomes 4.
     */
    private boolean isYTJCAM = false;// 是否使用第二组套餐

    /**
     * Offset of card 0 within listOrderModels: 8 for "DGK" devices, 4 when isYTJCAM is true,
     * otherwise 0. The list therefore needs at least selPo+4 entries for the four cards to fill.
     */
    private int selPo = 0;

    /**
     * Raw response bodies, written on worker threads and read inside the following runOnUiThread
     * block. After an IOException they hold the exception text instead.
     */
    private String strTest = "";
    private String strTestStatus = "";
    private String strDidStatus = "";
    /**
     * Only ever set to true, in GetWXDidStatus, when the newest paid order is less than three days
     * old. It lets the order-form button open OrderFormActivity directly.
     */
    private boolean showBtn;
    /**
     * Set by getAliOrder from the DID prefix and sent as the supplier form field.
     */
    private String supplier;

    private Handler BitMapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Builds a paid-order record and posts it to the orders endpoint. strOrderTime fills
     * createTime, overTime and payTime, and strOrderID fills both orderNo and transactionId, with
     * a fixed status and userId 13. Any exception, whether from building the JSON or from the
     * post, is swallowed, so the caller gets no failure signal.
     */
    private void AddOrderToServer(String strOrderTime, String deviceId, int goodsDay, int goodsId, String ordeAmout, String strOrderID, String supplier) {

        PayHttpUtils payHttpUtils = new PayHttpUtils();

        JSONObject jsonObject = new JSONObject();
        CommonUtil.Log(1, "111111111111111111 :");

        try {
            jsonObject.put("createTime", strOrderTime);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("goodsDay", goodsDay);
            jsonObject.put("goodsId", goodsId);
            jsonObject.put("orderAmout", ordeAmout);
            jsonObject.put("orderNo", strOrderID);
            jsonObject.put("orderStatus", "支付成功");
            jsonObject.put("overTime", strOrderTime);
            jsonObject.put("payTime", strOrderTime);
            jsonObject.put("supplier", supplier);
            jsonObject.put("transactionId", strOrderID);
            jsonObject.put("userId", 13);
            CommonUtil.Log(1, "AddOrderToServer :" + jsonObject);
            payHttpUtils.postALi("https://payserver.example/orders/add", jsonObject.toString());

        } catch (Exception e) {

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: getDataFromOther must run before findView, because findView puts
        // camName in the title and calls getCloudType, which reads strDid.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activty_order);
        this.SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        getDataFromOther();
        // A value from 0 to 99, added to the start time that getCloudStatusStr sends to the camera
        // through setCloudinfo.
        numTest = new Random().nextInt(100);

        listOrderModels = new ArrayList<>();
        listCheckOrderModel = new ArrayList<>();

        findView();
        setListener();

        // All cards and the status row stay hidden until GetCloudPackages and GetWXDidStatus have
        // results to show.
        rl_cloud0.setVisibility(View.GONE);
        rl_cloud1.setVisibility(View.GONE);
        rl_cloud2.setVisibility(View.GONE);
        rl_cloud3.setVisibility(View.GONE);
        rl_cloud4.setVisibility(View.GONE);
        ll_cloudTime.setVisibility(View.GONE);

        // Runs in parallel with the order-status query that onResume starts right after onCreate.
        // The two do not wait for each other.
        GetCloudPackages();
        PushUtils.getPhoneType();//获取手机型号
        getToken();// 获取HW 的 ptoken

    }

    // 0: 无需提示, 1: 已超过一个周期, 2: 已超过两个周期
    private int getCloudType() {
        // Result 0 means no overdue offer, 1 means more than one period has passed and 2 means
        // more than two. "DGK" devices return 0 before any timestamp is stored. Otherwise the
        // first call for a DID stores the current epoch seconds under DID+"addnow" and returns 0.
        // Example: cloudLDays 7 gives p_now 604800; with t_now 1000000 and i_now 1700000, 1700000
        // exceeds 1604800 but not 2209600, so the result is 1.
        if (strDid.startsWith("DGK")) {
            return 0;
        }
        int type = 0;
        int i_now = (int) (System.currentTimeMillis() / 1000);
        int t_now = CommonUtil.GetCommonShareIntValue(CrashApplication.getContext(), strDid + "addnow", 0);
        int t_isCloudL = CommonUtil.GetCommonShareIntValue(CrashApplication.getContext(), "isCloudL", 0);
        // 1000 is the default used when "cloudLDays" was never saved; the check further down
        // treats it as "feature off".
        int t_cloudLDays = CommonUtil.GetCommonShareIntValue(CrashApplication.getContext(), "cloudLDays", 1000);
        int p_now = 3600 * 24 * t_cloudLDays;
        CommonUtil.Log(2, "i_now:" + i_now + "  t_now:" + t_now + "  p_now:" + p_now + "  t_isCloudL:" + t_isCloudL + "  t_cloudLDays:" + t_cloudLDays);

        // First visit for this device: the timestamp is recorded, and the period is counted from
        // this moment on later calls.
        if (t_now == 0) {
            try {
                CommonUtil.SaveCommonShare(CrashApplication.getContext(), strDid + "addnow", null, i_now);
            } catch (Exception e) {

            }
            return 0;
        }

        // No prompt when cloudLDays is unset, when the second package set is in use, or when
        // getCloudStatusStr has stored a positive day count under DID+"Cloud" for this device.
        if (t_cloudLDays == 1000 || isYTJCAM || CommonUtil.GetCommonShareIntValue(this, strDid + "Cloud", 0) > 0) {
            return 0;
        }
        // If "isCloudL" is not 1, type stays 0 whatever the elapsed time.
        if (t_isCloudL == 1) {
            if (i_now > t_now + p_now * 2) {
                CommonUtil.Log(2, "i_now > p_now*2");
                type = 2;
            } else {
                if (i_now > t_now + p_now) {
                    CommonUtil.Log(2, "i_now > p_now");
                    type = 1;
                } else {
                    type = 0;
                }
            }
        }

        return type;

    }

    // 获取ptoken
    private void getToken() {
        // Huawei phones (PushUtils.PHONETYPE 1) fetch an HMS token and store it in
        // ContentCommon.HW_STRING only when it is non-empty; an ApiException is logged only. Other
        // phones read the Xiaomi push registration id synchronously instead.
        CommonUtil.SLog(1, "getToken ");
        if (PushUtils.PHONETYPE == 1) {
            // HmsInstanceId.getToken blocks on a network round trip, so it runs on its own thread
            // rather than on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        CommonUtil.SLog(1, "PUSHDEV_getToken 1");
                        String appId = "HMS_APP_ID_PLACEHOLDER";
                        String tokenScope = "HCM";
                        String token = HmsInstanceId.getInstance(OrderActivity.this).getToken(appId, tokenScope);
                        CommonUtil.SLog(1, "PUSHDEV_get token 2: " + token);
                        if (!TextUtils.isEmpty(token)) {
                            ContentCommon.HW_STRING = token;
                            sendRegTokenToServer(token);//没做任何操作
                        }
                    } catch (ApiException e) {
                        Log.e("TAG", "PUSHDEV_get token failed, " + e);
                        CommonUtil.SLog(1, "PUSHDEV_get token failed, " + e);

                    }
                }
            }.start();


        } else {

            ContentCommon.XM_REGID = MiPushClient.getRegId(this);//小米 获取token
            CommonUtil.Log(2, "PUSHDEV_XM_REGID:" + ContentCommon.XM_REGID);
        }

    }

    private void sendRegTokenToServer(String token) {

        Log.i("TAG", "PUSHDEV_sending token to server. token:" + token);
        CommonUtil.SLog(1, "PUSHDEV_sending token to server. token:" + token);
    }


    @Override
    protected void onResume() {


        // Runs on every resume, including the first one after onCreate. A stored order number
        // takes priority, and GetWXStatus later calls GetWXDidStatus itself once the query
        // succeeds.
        wxorderid = CommonUtil.GetCommonShareStringValue(this, "wxorderid", "");
        CommonUtil.Log(2, "DEVWXPAY   Rem 中获取ORDERID ：" + wxorderid);
        if (wxorderid != null && wxorderid.length() > 1) {
            GetWXStatus();
        } else {
            GetWXDidStatus();
        }
        super.onResume();
    }

    private void getDataFromOther() {
        // Called from onCreate and onNewIntent. It only reassigns the fields; the title text was
        // set from camName in findView.
        Intent intent = this.getIntent();
        this.strDid = intent.getStringExtra("cameraid");
        this.strName = intent.getStringExtra("camera_name");
        // camName is the name shown in the title and the status text. It starts equal to strName,
        // while strName itself is used in the push registration label.
        this.camName = this.strName;
        pushType = intent.getIntExtra("camera_type", 0);
    }

    private void setListener() {
        btnBack.setOnClickListener(this);
    }

    private void setAlarmTest() {
        // Builds a "set_alarm" message for the camera, using the shared admin credentials and the
        // listed PIR settings, and sends it to strDid. A JSONException is only printed, and the
        // message is still sent with whatever fields were added before the failure.
        JSONObject pJsonObject = new JSONObject();
        try {
            pJsonObject.put("pro", "set_alarm"); // 协议
            pJsonObject.put("cmd", 108); // 命令
            pJsonObject.put("user", SystemValue.doorBellAdmin); // admin 用户名
            pJsonObject.put("pwd", SystemValue.doorBellPass); // admin 密码
            pJsonObject.put("pirenable", 1);
            pJsonObject.put("pirvideo", 1);
            pJsonObject.put("pirDelayTime", 180);
            pJsonObject.put("pirCloudUpCount", 2000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NativeCaller.TransferMessage(strDid, pJsonObject.toString(), 0);

    }

    private void findView() {
        // Binds every view and installs all listeners. It must run before GetCloudPackages, which
        // writes to tv_allprice, tv_allshow and the card layouts.
        this.btnBack = findViewById(R.id.back);

        this.ll_cloudTime = findViewById(R.id.ll_cloudTime);
        this.tv_cloudtime = findViewById(R.id.tv_cloudtime);
        findViewById(R.id.cloud_remove).setOnClickListener(this);
        this.tv_ordertitle = findViewById(R.id.tv_ordertitle);
        this.tv_ordertitle.setText(camName + " " + getString(R.string.n_play_cloud));

        swip_refresh_layout = findViewById(R.id.swip_refresh_layout);
        swip_refresh_layout.setColorSchemeResources(R.color.colorPrimary);
        swip_refresh_layout.setProgressBackgroundColorSchemeResource(R.color.color_main);

        // A pull hides the cards and the status row, reloads the packages and repeats the same
        // order check as onResume. The spinner is stopped after a fixed 2000 ms, whether or not
        // the requests have finished.
        swip_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                rl_cloud0.setVisibility(View.GONE);
                rl_cloud1.setVisibility(View.GONE);
                rl_cloud2.setVisibility(View.GONE);
                rl_cloud3.setVisibility(View.GONE);
                ll_cloudTime.setVisibility(View.GONE);

                GetCloudPackages();
                wxorderid = CommonUtil.GetCommonShareStringValue(OrderActivity.this, "wxorderid", "");
                CommonUtil.Log(2, "DEVWXPAY   setOnRefreshListener 中获取ORDERID ：" + wxorderid);
                if (wxorderid != null && wxorderid.length() > 1) {
                    GetWXStatus();
                } else {
                    GetWXDidStatus();
                }
                // This Handler is created on the UI thread inside the callback, so the delayed
                // setRefreshing(false) also runs there.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        swip_refresh_layout.setRefreshing(false);
                    }
                }, 2000);
            }
        });


        tv_name0 = findViewById(R.id.tv_name0);
        tv_description0 = findViewById(R.id.tv_description0);
        tv_salesPrice0 = findViewById(R.id.tv_salesPrice0);
        tv_discountPrice0 = findViewById(R.id.tv_discountPrice0);
        tv_goodsDay0 = findViewById(R.id.tv_goodsDay0);

        tv_name1 = findViewById(R.id.tv_name1);
        tv_description1 = findViewById(R.id.tv_description1);
        tv_salesPrice1 = findViewById(R.id.tv_salesPrice1);
        tv_discountPrice1 = findViewById(R.id.tv_discountPrice1);
        tv_goodsDay1 = findViewById(R.id.tv_goodsDay1);

        tv_name2 = findViewById(R.id.tv_name2);
        tv_description2 = findViewById(R.id.tv_description2);
        tv_salesPrice2 = findViewById(R.id.tv_salesPrice2);
        tv_discountPrice2 = findViewById(R.id.tv_discountPrice2);
        tv_goodsDay2 = findViewById(R.id.tv_goodsDay2);

        tv_name3 = findViewById(R.id.tv_name3);
        tv_description3 = findViewById(R.id.tv_description3);
        tv_salesPrice3 = findViewById(R.id.tv_salesPrice3);
        tv_discountPrice3 = findViewById(R.id.tv_discountPrice3);
        tv_goodsDay3 = findViewById(R.id.tv_goodsDay3);

        tv_name4 = findViewById(R.id.tv_name4);
        tv_description4 = findViewById(R.id.tv_description4);
        tv_salesPrice4 = findViewById(R.id.tv_salesPrice4);
        tv_discountPrice4 = findViewById(R.id.tv_discountPrice4);
        tv_goodsDay4 = findViewById(R.id.tv_goodsDay4);


        tv_allprice = findViewById(R.id.tv_allprice);
        tv_allshow = findViewById(R.id.tv_allshow);
        this.tvCloudSure = findViewById(R.id.tvCloudSure);
        rl_cloud0 = findViewById(R.id.rl_cloud0);
        rl_cloud1 = findViewById(R.id.rl_cloud1);
        rl_cloud2 = findViewById(R.id.rl_cloud2);
        rl_cloud3 = findViewById(R.id.rl_cloud3);
        rl_cloud4 = findViewById(R.id.rl_cloud4);

        // This is the first getCloudType call after onCreate, so on a device's first visit it is
        // the call that records the DID+"addnow" timestamp. isYTJCAM is still false at this point.
        if (getCloudType() != 0) {
            this.rl_cloud0.setVisibility(View.GONE);
            this.rl_cloud1.setVisibility(View.GONE);
            this.rl_cloud2.setVisibility(View.GONE);
            this.rl_cloud3.setVisibility(View.GONE);
        }

        // Touch listeners see every MotionEvent (down, move, up), so highlighting and totals are
        // reapplied on each event. Returning false leaves the event for normal click handling.
        rl_cloud0.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(OrderActivity.this, 10);//振动
                }
                rl_cloud0.setBackgroundResource(R.drawable.background_order_select);
                rl_cloud1.setBackgroundResource(R.drawable.background_order);
                rl_cloud2.setBackgroundResource(R.drawable.background_order);
                rl_cloud3.setBackgroundResource(R.drawable.background_order);
                rl_cloud4.setBackgroundResource(R.drawable.background_order);

                // Selection needs at least 4 packages; otherwise only the highlight changes and
                // selectCloud keeps its old value. The entry shown is at selPo, so with isYTJCAM
                // (selPo 4) card 0 shows listOrderModels.get(4).
                if (listOrderModels != null && listOrderModels.size() >= 4) {
                    selectCloud = 0;
                    tv_allprice.setText(getString(R.string.play_cloud_total) + "： ¥" + listOrderModels.get(selPo).getSalesPrice());
                    tv_allshow.setText(getString(R.string.play_cloud_select) + " " + listOrderModels.get(selPo).getName() + "\n" + getString(R.string.play_cloud_combo_time) + ":" + getDayStr(listOrderModels.get(selPo).getGoodsDay()));
                }

                return false;
            }
        });

        rl_cloud1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(OrderActivity.this, 10);//振动
                }
                rl_cloud1.setBackgroundResource(R.drawable.background_order_select);
                rl_cloud0.setBackgroundResource(R.drawable.background_order);
                rl_cloud2.setBackgroundResource(R.drawable.background_order);
                rl_cloud3.setBackgroundResource(R.drawable.background_order);
                rl_cloud4.setBackgroundResource(R.drawable.background_order);
                if (listOrderModels != null && listOrderModels.size() >= 4) {
                    selectCloud = 1;
                    // Each card reads at selPo plus its own number; for example, card 1 with selPo
                    // 8 reads index 9.
                    tv_allprice.setText(getString(R.string.play_cloud_total) + "： ¥" + listOrderModels.get(selPo + 1).getSalesPrice());
                    tv_allshow.setText(getString(R.string.play_cloud_select) + " " + listOrderModels.get(selPo + 1).getName() + "\n" + getString(R.string.play_cloud_combo_time) + ":" + getDayStr(listOrderModels.get(selPo + 1).getGoodsDay()));
                }
                return false;
            }
        });

        rl_cloud2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(OrderActivity.this, 10);//振动
                }
                rl_cloud2.setBackgroundResource(R.drawable.background_order_select);
                rl_cloud1.setBackgroundResource(R.drawable.background_order);
                rl_cloud0.setBackgroundResource(R.drawable.background_order);
                rl_cloud3.setBackgroundResource(R.drawable.background_order);
                rl_cloud4.setBackgroundResource(R.drawable.background_order);
                if (listOrderModels != null && listOrderModels.size() >= 4) {
                    selectCloud = 2;
                    tv_allprice.setText(getString(R.string.play_cloud_total) + "： ¥" + listOrderModels.get(selPo + 2).getSalesPrice());
                    tv_allshow.setText(getString(R.string.play_cloud_select) + " " + listOrderModels.get(selPo + 2).getName() + "\n" + getString(R.string.play_cloud_combo_time) + ":" + getDayStr(listOrderModels.get(selPo + 2).getGoodsDay()));
                }
                return false;
            }
        });

        rl_cloud3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(OrderActivity.this, 10);//振动
                }
                rl_cloud3.setBackgroundResource(R.drawable.background_order_select);
                rl_cloud1.setBackgroundResource(R.drawable.background_order);
                rl_cloud2.setBackgroundResource(R.drawable.background_order);
                rl_cloud0.setBackgroundResource(R.drawable.background_order);
                rl_cloud4.setBackgroundResource(R.drawable.background_order);
                if (listOrderModels != null && listOrderModels.size() >= 4) {
                    selectCloud = 3;
                    tv_allprice.setText(getString(R.string.play_cloud_total) + "： ¥" + listOrderModels.get(selPo + 3).getSalesPrice());
                    tv_allshow.setText(getString(R.string.play_cloud_select) + " " + listOrderModels.get(selPo + 3).getName() + "\n" + getString(R.string.play_cloud_combo_time) + ":" + getDayStr(listOrderModels.get(selPo + 3).getGoodsDay()));
                }
                return false;
            }
        });


        rl_cloud4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(OrderActivity.this, 10);//振动
                }
                rl_cloud4.setBackgroundResource(R.drawable.background_order_select);
                rl_cloud1.setBackgroundResource(R.drawable.background_order);
                rl_cloud2.setBackgroundResource(R.drawable.background_order);
                rl_cloud0.setBackgroundResource(R.drawable.background_order);
                rl_cloud3.setBackgroundResource(R.drawable.background_order);
                if (listOrderModels != null && listOrderModels.size() >= 4) {
                    selectCloud = 4;
                    // Card 4 takes its price from the second-to-last entry when getCloudType is 1
                    // and from the last entry when it is 2. When the type is 0, selectCloud still
                    // becomes 4 but the totals are left unchanged.
                    if (getCloudType() == 1) {
                        tv_allprice.setText(getString(R.string.play_cloud_total) + "： ¥" + listOrderModels.get(listOrderModels.size() - 2).getSalesPrice());
                        tv_allshow.setText(getString(R.string.play_cloud_select) + " " + listOrderModels.get(listOrderModels.size() - 2).getName() + "\n" + getString(R.string.play_cloud_combo_time) + ":" + getDayStr(listOrderModels.get(listOrderModels.size() - 2).getGoodsDay()));
                    } else if (getCloudType() == 2) {
                        tv_allprice.setText(getString(R.string.play_cloud_total) + "： ¥" + listOrderModels.get(listOrderModels.size() - 1).getSalesPrice());
                        tv_allshow.setText(getString(R.string.play_cloud_select) + " " + listOrderModels.get(listOrderModels.size() - 1).getName() + "\n" + getString(R.string.play_cloud_combo_time) + ":" + getDayStr(listOrderModels.get(listOrderModels.size() - 1).getGoodsDay()));
                    }

                }
                return false;
            }
        });

        findViewById(R.id.tv_order_form).setOnClickListener(view -> {
            // OrderFormActivity opens when a paid order is under three days old or when there are
            // no paid orders. Otherwise a dialog offers to copy a support account to the
            // clipboard.
            if (showBtn || listCheckOrderModel.size() <= 0) {
                Intent intent = new Intent(OrderActivity.this, OrderFormActivity.class);
                intent.putExtra("strDid", strDid);
                intent.putExtra("urlTitle", "https://www.payserver.example");
                startActivity(intent);
            } else {
                new MyCancelDialog(this).builder().setTitle("订单管理")
                        .setMsg("订单时间超过三天,请添加云存客服微信号：\nSupport000000")
                        .setPositiveButton("确定", R.color.color_white, view1 -> {
                            // getSystemService may return null, so the copy is skipped in that
                            // case; the toast is still shown either way.
                            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            if (cm != null) {
                                ClipData mClipData = ClipData.newPlainText("label", "Support000000");
                                cm.setPrimaryClip(mClipData);
                            }
                            showToast("微信号已复制到粘贴板");
                        })
                        .setNegativeButton("取消", R.color.color_black, null)
                        .setCancelable(true).show();

            }
        });


        tvCloudSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(OrderActivity.this, 10);//振动
                }
                // selectCloud is -1 until a card is touched or GetCloudPackages preselects card 4.
                // The payment sheet offers only the Alipay option plus cancel.
                if (selectCloud >= 0) {

                    wxMode = null;
                    new BottomDialog(OrderActivity.this)
                            .builder()
                            .setTitle("请选择支付方式")
                            .setOneButton(R.mipmap.order_play_ali, "支付宝支付", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getAliOrder();
                                }
                            })
                            .setThreeButton(OrderActivity.this.getResources().getString(R.string.cancel),
                                    null)
                            .show();
                } else {
                    showToast("请选择购买套餐");
                }

            }
        });

    }

    /**
     * Requests WeChat prepay data on a worker thread from the address returned by
     * NativeCaller.SHIXGetAPPPay(213), sending spuId, userId 13, a supplier chosen by DID prefix,
     * and deviceId. A response longer than 5 characters is parsed on the UI thread; if its "data"
     * object yields a WXPayModel, the order number is saved and wxPay is called.
     */
    private void getWxOrder() {

        new Thread() {
            @Override
            public void run() {
                super.run();
                PayHttpUtils payHttpUtils = new PayHttpUtils();
                try {
                    // The first lookup runs before the overdue override, so index
                    // selPo+selectCloud must be in range even when getCloudType later replaces the
                    // result. Example: selPo 0 and selectCloud 2 give index 2; with type 1 and 10
                    // packages the spuId comes from index 8.
                    int spuid = listOrderModels.get(selPo + selectCloud).getSpuId();
                    if (getCloudType() == 1) {
                        spuid = listOrderModels.get(listOrderModels.size() - 2).getSpuId();
                    } else if (getCloudType() == 2) {
                        spuid = listOrderModels.get(listOrderModels.size() - 1).getSpuId();
                    }

                    if (strDid.startsWith("DDD")) {
                        strTest = payHttpUtils.postWXPay(NativeCaller.SHIXGetAPPPay(213), "spuId=" + spuid + "&userId=13&supplier=DDDCY365&deviceId=" + strDid);
                    } else if (strDid.startsWith("EEE")) {
                        strTest = payHttpUtils.postWXPay(NativeCaller.SHIXGetAPPPay(213), "spuId=" + spuid + "&userId=13&supplier=EEECY365&deviceId=" + strDid);
                    } else {
                        strTest = payHttpUtils.postWXPay(NativeCaller.SHIXGetAPPPay(213), "spuId=" + spuid + "&userId=13&supplier=CY365&deviceId=" + strDid);
                    }
                    CommonUtil.Log(1, "dev strTest: SHIXGetAPPPay" + NativeCaller.SHIXGetAPPPay(213));
                    CommonUtil.Log(1, "dev strTest:" + strTest);
                    if (strTest != null && strTest.length() > 5) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(strTest);
                                    try {
                                        JSONObject dataJson = jsonObject.getJSONObject("data");
                                        wxMode = WXPayModel.jsonToModel(dataJson.toString());
                                    } catch (Exception e) {

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (wxMode != null) {
                                    // The order number is persisted before WeChat opens, so
                                    // onResume can query it with GetWXStatus after the user
                                    // returns.
                                    CommonUtil.SaveCommonShare(OrderActivity.this, "wxorderid", wxMode.getOrderNo(), 0);
                                    CommonUtil.Log(2, "DEVWXPAY  产生微信订单  OrderID:" + wxMode.getOrderNo());
                                    wxPay();
                                }

                            }
                        });


                    }

                } catch (IOException e) {
                    // Only IOException is caught here; a lookup failure in listOrderModels would
                    // propagate out of run().
                    CommonUtil.Log(2, "DEVWXPAY  产生微信订单出错 :" + e.toString());
                    strTest = e.toString();
                    e.printStackTrace();
                }
            }
        }.start();

    }


    private void getAliOrder() {
        // The supplier code depends only on the DID prefix: "DDD", "EEE" or anything else.
        if (strDid.startsWith("DDD")) {
            supplier = "DDDCY365";
        } else if (strDid.startsWith("EEE")) {
            supplier = "EEECY365";
        } else {
            supplier = "CY365";
        }

        // Created on the UI thread but used only inside the worker thread below.
        PayHttpUtils payHttpUtils = new PayHttpUtils();


        new Thread(new Runnable() {
            @Override
            public void run() {

                // Same index rule as in getWxOrder: selPo+selectCloud is read first, and overdue
                // types 1 and 2 replace it with the second-to-last or last package.
                int spuid = listOrderModels.get(selPo + selectCloud).getSpuId();
                if (getCloudType() == 1) {
                    spuid = listOrderModels.get(listOrderModels.size() - 2).getSpuId();
                } else if (getCloudType() == 2) {
                    spuid = listOrderModels.get(listOrderModels.size() - 1).getSpuId();
                }
                try {
                    // Posts the form to the Alipay app-pay endpoint. The response's data.orderInfo
                    // is the string handed to PayTask.
                    String s = payHttpUtils.postWXPay("https://www.payserver.example/alipay/appPay", "deviceId=" + strDid + "&spuId=" + spuid + "&supplier=" + supplier + "&userId=13");
                    // A null response ends the thread silently. Malformed JSON is only printed,
                    // while a missing "data" or "orderInfo" shows the failure toast.
                    if (s != null) {
                        JSONObject dataJson = null;
                        try {
                            dataJson = new JSONObject(s);
                            CommonUtil.Log(1, "dataJson :" + dataJson);
                            try {
                                JSONObject jsonData = dataJson.getJSONObject("data");
                                CommonUtil.Log(1, "data :" + jsonData);

                                String orderInfo = jsonData.getString("orderInfo");

                                CommonUtil.Log(1, "orderInfo :" + orderInfo);

                                PayTask alipay = new PayTask(OrderActivity.this);
                                // payV2 blocks until the Alipay flow ends, which is why it runs on
                                // this worker thread; true asks the SDK to show its loading
                                // indicator. The result map travels to mHandler as a BEND message.
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());

                                Message msg = new Message();
                                msg.what = BEND;
                                msg.obj = result;
                                mHandler.sendMessage(msg);

                            } catch (Exception e) {
                                runOnUiThread(() -> showToast("支付失败"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> showToast("支付失败"));
                }


            }
        }).start();


    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread. GetWXStatus also uses this handler to schedule its retries.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BEND:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // resultStatus is the only field checked; resultInfo is just logged.
                    String resultStatus = payResult.getResultStatus();
                    CommonUtil.Log(1, "resultInfo :" + resultInfo);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        // After a successful payment the device's paid orders are reloaded, which
                        // refreshes the status text and resends the cloud settings to the camera.
                        GetWXDidStatus();
                    } else {
                        showToast("支付失败");
                    }
                    break;
                // BEND1 only writes a separator to the log.
                case BEND1:
                    CommonUtil.Log(1, "------------------");
                    break;
            }
        }
    };

    public void GetCloudPackages() {
        // Clears the selection and totals before the fetch, so a stale selection cannot be paid
        // while the list reloads.
        selectCloud = -1;

        tv_allprice.setText("----");
        tv_allshow.setText("----");
        rl_cloud0.setBackgroundResource(R.drawable.background_order);
        rl_cloud1.setBackgroundResource(R.drawable.background_order);
        rl_cloud2.setBackgroundResource(R.drawable.background_order);
        rl_cloud3.setBackgroundResource(R.drawable.background_order);
        rl_cloud4.setBackgroundResource(R.drawable.background_order);

        new Thread() {
            @Override
            public void run() {
                PayHttpUtils payHttpUtils = new PayHttpUtils();
                try {
                    // Fetches the package list with a GET on the address returned by
                    // NativeCaller.SHIXGetAPPPay(210). On IOException, strTest holds the exception
                    // text, which then fails JSON parsing below.
                    strTest = payHttpUtils.get(NativeCaller.SHIXGetAPPPay(210));
                } catch (IOException e) {
                    CommonUtil.Log(1, "deve:" + e.toString());
                    strTest = e.toString();
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or very short body skips parsing, and an unparsable body throws
                        // before clear(). In both cases the previous listOrderModels is kept and
                        // drawn again.
                        if (strTest == null || strTest.length() <= 5) {


                        } else {

                            JSONObject jsonObject = null;
                            JSONArray dataJsonArr = null;
                            try {
                                jsonObject = new JSONObject(strTest);
                                try {
                                    dataJsonArr = jsonObject.getJSONArray("data");
                                } catch (Exception e) {

                                }


                                // Cleared only after the body parsed as JSON, even if it has no
                                // "data" array, in which case the list ends up empty.
                                listOrderModels.clear();

                                if (dataJsonArr != null) {
                                    for (int i = 0; i < dataJsonArr.length(); i++) {
                                        JSONObject dataJson = null;
                                        try {
                                            dataJson = dataJsonArr.getJSONObject(i);
                                        } catch (Exception e) {

                                        }

                                        if (dataJson != null) {
                                            OrderModel detailPunchModel = OrderModel.jsonToModel(dataJson.toString());
                                            listOrderModels.add(detailPunchModel);
                                        }

                                    }
                                    CommonUtil.Log(1, "listOrderModels size:" + listOrderModels.size());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // An empty list leaves all cards hidden and selectCloud at -1.
                        if (listOrderModels == null || listOrderModels.size() == 0) {
                            return;
                        }
                        if (listOrderModels.size() >= 8) {
                            if (strDid.startsWith("DGB") || SystemValue.devType == 600) {
                                isYTJCAM = true;
                            } else {
                                isYTJCAM = false;
                            }
                        } else {
                            isYTJCAM = false;
                        }

                        // "DGK" takes precedence over isYTJCAM, so those devices always start at
                        // index 8 and need at least 12 packages.
                        if (strDid.startsWith("DGK")) {
                            selPo = 8;
                        } else if (isYTJCAM) {
                            selPo = 4;
                        } else {
                            selPo = 0;
                        }

                        if (listOrderModels != null) {
                            rl_cloud0.setVisibility(View.VISIBLE);
                            rl_cloud1.setVisibility(View.VISIBLE);
                            rl_cloud2.setVisibility(View.VISIBLE);
                            rl_cloud3.setVisibility(View.VISIBLE);
                            // Card 4 is hidden here and only shown by the overdue branch below.
                            rl_cloud4.setVisibility(View.GONE);

                            tv_name0.setText(listOrderModels.get(selPo).getName());
                            tv_description0.setText(listOrderModels.get(selPo).getDescription());
                            tv_salesPrice0.setText("¥:" + listOrderModels.get(selPo).getSalesPrice() + "/" + getDayStr(listOrderModels.get(selPo).getGoodsDay()));
                            tv_discountPrice0.setText("¥:" + listOrderModels.get(selPo).getDiscountPrice() + "/" + getDayStr(listOrderModels.get(selPo).getGoodsDay()));
                            // Draws the original price struck through, beside the sales price.
                            tv_discountPrice0.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tv_goodsDay0.setText(getString(R.string.play_cloud_combo_time) + "：" + getDayStr(listOrderModels.get(selPo).getGoodsDay()));


                            tv_name1.setText(listOrderModels.get(selPo + 1).getName());
                            tv_description1.setText(listOrderModels.get(selPo + 1).getDescription());
                            tv_salesPrice1.setText("¥:" + listOrderModels.get(selPo + 1).getSalesPrice() + "/" + getDayStr(listOrderModels.get(selPo + 1).getGoodsDay()));
                            tv_discountPrice1.setText(listOrderModels.get(selPo + 1).getDiscountPrice() + "/" + getDayStr(listOrderModels.get(selPo + 1).getGoodsDay()));
                            tv_discountPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tv_goodsDay1.setText(getString(R.string.play_cloud_combo_time) + "：" + getDayStr(listOrderModels.get(selPo + 1).getGoodsDay()));


                            tv_name2.setText(listOrderModels.get(selPo + 2).getName());
                            tv_description2.setText(listOrderModels.get(selPo + 2).getDescription());
                            tv_salesPrice2.setText("¥:" + listOrderModels.get(selPo + 2).getSalesPrice() + "/" + getDayStr(listOrderModels.get(selPo + 2).getGoodsDay()));
                            tv_discountPrice2.setText(listOrderModels.get(selPo + 2).getDiscountPrice() + "/" + getDayStr(listOrderModels.get(selPo + 2).getGoodsDay()));
                            tv_discountPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tv_goodsDay2.setText(getString(R.string.play_cloud_combo_time) + "：" + getDayStr(listOrderModels.get(selPo + 2).getGoodsDay()));


                            tv_name3.setText(listOrderModels.get(selPo + 3).getName());
                            tv_description3.setText(listOrderModels.get(selPo + 3).getDescription());
                            tv_salesPrice3.setText("¥:" + listOrderModels.get(selPo + 3).getSalesPrice() + "/" + getDayStr(listOrderModels.get(selPo + 3).getGoodsDay()));
                            tv_discountPrice3.setText(listOrderModels.get(selPo + 3).getDiscountPrice() + "/" + getDayStr(listOrderModels.get(selPo + 3).getGoodsDay()));
                            tv_discountPrice3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tv_goodsDay3.setText(getString(R.string.play_cloud_combo_time) + "：" + getDayStr(listOrderModels.get(selPo + 3).getGoodsDay()));

                        }

                        // Overdue devices see only card 4, preselected with selectCloud 4. Type 1
                        // uses the second-to-last package and type 2 the last; for example, 10
                        // packages and type 2 use index 9.
                        if (listOrderModels != null && listOrderModels.size() >= 5 && getCloudType() != 0) {
                            rl_cloud0.setVisibility(View.GONE);
                            rl_cloud1.setVisibility(View.GONE);
                            rl_cloud2.setVisibility(View.GONE);
                            rl_cloud3.setVisibility(View.GONE);

                            rl_cloud4.setVisibility(View.VISIBLE);
                            if (getCloudType() == 1) {
                                tv_name4.setText(listOrderModels.get(listOrderModels.size() - 2).getName());
                                tv_description4.setText(listOrderModels.get(listOrderModels.size() - 2).getDescription());
                                tv_salesPrice4.setText("¥:" + listOrderModels.get(listOrderModels.size() - 2).getSalesPrice() + "/" + getDayStr(listOrderModels.get(listOrderModels.size() - 2).getGoodsDay()));
                                tv_discountPrice4.setText(listOrderModels.get(listOrderModels.size() - 2).getDiscountPrice() + "/" + getDayStr(listOrderModels.get(listOrderModels.size() - 2).getGoodsDay()));
                                tv_discountPrice4.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                tv_goodsDay4.setText(getString(R.string.play_cloud_combo_time) + "：" + getDayStr(listOrderModels.get(listOrderModels.size() - 2).getGoodsDay()));
                            } else if (getCloudType() == 2) {
                                tv_name4.setText(listOrderModels.get(listOrderModels.size() - 1).getName());
                                tv_description4.setText(listOrderModels.get(listOrderModels.size() - 1).getDescription());
                                tv_salesPrice4.setText("¥:" + listOrderModels.get(listOrderModels.size() - 1).getSalesPrice() + "/" + getDayStr(listOrderModels.get(listOrderModels.size() - 1).getGoodsDay()));
                                tv_discountPrice4.setText(listOrderModels.get(listOrderModels.size() - 1).getDiscountPrice() + "/" + getDayStr(listOrderModels.get(listOrderModels.size() - 1).getGoodsDay()));
                                tv_discountPrice4.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                tv_goodsDay4.setText(getString(R.string.play_cloud_combo_time) + "：" + getDayStr(listOrderModels.get(listOrderModels.size() - 1).getGoodsDay()));
                            }


                            rl_cloud4.setBackgroundResource(R.drawable.background_order_select);
                            rl_cloud1.setBackgroundResource(R.drawable.background_order);
                            rl_cloud2.setBackgroundResource(R.drawable.background_order);
                            rl_cloud0.setBackgroundResource(R.drawable.background_order);
                            rl_cloud3.setBackgroundResource(R.drawable.background_order);
                            selectCloud = 4;
                            if (getCloudType() == 1) {

                                tv_allprice.setText(getString(R.string.play_cloud_total) + "： ¥" + listOrderModels.get(listOrderModels.size() - 2).getSalesPrice());
                                tv_allshow.setText(getString(R.string.play_cloud_select) + " " + listOrderModels.get(listOrderModels.size() - 2).getName() + "\n" + getString(R.string.play_cloud_combo_time) + ":" + getDayStr(listOrderModels.get(listOrderModels.size() - 2).getGoodsDay()));

                            } else if (getCloudType() == 2) {
                                tv_allprice.setText(getString(R.string.play_cloud_total) + "： ¥" + listOrderModels.get(listOrderModels.size() - 1).getSalesPrice());
                                tv_allshow.setText(getString(R.string.play_cloud_select) + " " + listOrderModels.get(listOrderModels.size() - 1).getName() + "\n" + getString(R.string.play_cloud_combo_time) + ":" + getDayStr(listOrderModels.get(listOrderModels.size() - 1).getGoodsDay()));
                            }
                        }

                    }
                });
            }
        }.start();
    }

    /**
     * Initialised in onCreate from Random; declared here beside the status queries.
     */
    int numTest = 0;

    /**
     * Queries the status of the saved order number with a GET on SHIXGetAPPPay(211) plus
     * wxorderid. An IOException schedules another attempt after 2000 ms through mHandler,
     * repeating until a request succeeds or the activity is destroyed.
     */
    public void GetWXStatus() {

        new Thread() {
            @Override
            public void run() {
                PayHttpUtils payHttpUtils = new PayHttpUtils();

                try {
                    strTestStatus = payHttpUtils.get(NativeCaller.SHIXGetAPPPay(211) + wxorderid);

                    CommonUtil.Log(2, "DEVWXPAY   查询订单状态 ：" + strTestStatus);
                } catch (IOException e) {
                    CommonUtil.Log(2, "DEVWXPAY   查询订单状态出错 ：" + e.toString());
                    strTestStatus = e.toString();
                    e.printStackTrace();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Stops the retry loop once the activity is destroyed; each retry uses
                            // the current wxorderid field.
                            if (!isDestroyed()) {
                                GetWXStatus();
                            }
                        }
                    }, 2000);
                    return;


                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A body of 5 characters or fewer leaves the saved order number in place,
                        // so the next resume queries it again.
                        if (strTestStatus == null || strTestStatus.length() <= 5) {
                        } else {

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(strTestStatus);
                                String dataJson = jsonObject.getString("msg");
                                if (dataJson != null) {
                                    // Shows the order number together with the server's "msg"
                                    // text.
                                    showToast(wxorderid + "\n" + dataJson);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CommonUtil.Log(2, "DEVWXPAY   查询支付订单成功，wxid置空，并获取ID状态");
                            // The device's orders are reloaded first, and then the saved number is
                            // cleared even if the JSON failed to parse. Later resumes go straight
                            // to GetWXDidStatus.
                            GetWXDidStatus();
                            CommonUtil.SaveCommonShare(OrderActivity.this, "wxorderid", "", 0);
                        }
                    }
                });
            }
        }.start();
    }

    public void GetWXDidStatus() {
        // Without a DID there is nothing to query, and the status row stays hidden.
        if (strDid == null) {
            CommonUtil.Log(2, "DEVWXPAY  获取设备ID是否购买 : strDid==null");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                PayHttpUtils payHttpUtils = new PayHttpUtils();

                try {
                    // Fetches all orders for this device with a GET on SHIXGetAPPPay(212) plus
                    // strDid. After an IOException, strDidStatus holds the exception text, which
                    // is longer than 5 characters and fails JSON parsing, so the status row is not
                    // updated.
                    strDidStatus = payHttpUtils.get(NativeCaller.SHIXGetAPPPay(212) + strDid);
                    CommonUtil.Log(2, "DEVWXPAY  获取设备ID是否购买 : " + strDidStatus);
                } catch (IOException e) {
                    CommonUtil.Log(2, "DEVWXPAY  获取设备ID是否购买出错 : " + e.toString());
                    strDidStatus = e.toString();
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or very short reply still shows the status row, built from
                        // whatever listCheckOrderModel already holds, which is an empty list on
                        // the first load.
                        if (strDidStatus == null || strDidStatus.length() <= 5) {
                            ll_cloudTime.setVisibility(View.VISIBLE);
                            tv_cloudtime.setText("" + getCloudStatusStr());
                        } else {

                            JSONObject jsonObject = null;
                            JSONArray dataJsonArr = null;
                            try {
                                jsonObject = new JSONObject(strDidStatus);
                                try {
                                    dataJsonArr = jsonObject.getJSONArray("data");

                                } catch (Exception e) {

                                }

                                // Cleared only after the reply parsed as JSON.
                                listCheckOrderModel.clear();
                                if (dataJsonArr != null) {
                                    for (int i = 0; i < dataJsonArr.length(); i++) {
                                        JSONObject dataJson = null;
                                        try {
                                            dataJson = dataJsonArr.getJSONObject(i);
                                        } catch (Exception e) {

                                        }

                                        if (dataJson != null) {
                                            CheckOrderModel detailPunchModel = CheckOrderModel.jsonToModel(dataJson.toString());
                                            // Only orders whose status is "支付成功" (compared
                                            // ignoring case) count toward the period and the
                                            // three-day window.
                                            if (detailPunchModel.getOrderStatus().equalsIgnoreCase("支付成功")) {
                                                listCheckOrderModel.add(detailPunchModel);
                                            }
                                        }

                                    }
                                    CommonUtil.Log(1, "listCheckOrderModel size:" + listCheckOrderModel.size());
                                    if (listCheckOrderModel.size() > 0) {
                                        // Uses the last paid order in the server's order to decide
                                        // the three-day window.
                                        boolean getBoo = getTime(listCheckOrderModel.get(listCheckOrderModel.size() - 1).getPayTime());
                                        if (getBoo) {
                                            showBtn = true;
                                        }
                                    }
                                }
                                ll_cloudTime.setVisibility(View.VISIBLE);
                                // getCloudStatusStr also writes preferences and sends messages to
                                // the camera, so each successful query resends those settings.
                                tv_cloudtime.setText("" + getCloudStatusStr());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                });
            }
        }.start();
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" time in the device's default time zone, adds three calendar
     * days and returns true if that point is still in the future. Example: a payment 50 hours ago
     * ends its window 22 hours from now, so true; one 80 hours ago gives false. A ParseException
     * is printed and returns false.
     */
    private boolean getTime(String time) {
        boolean getBoo = false;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = formatter.parse(time);
            Calendar cl = Calendar.getInstance();
            cl.setTime(date);
            cl.add(Calendar.DATE, 3);
            Date enddate = new Date();
            if (cl.getTime().after(enddate)) {
                getBoo = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return getBoo;
    }


    /**
     * Sends the prepay fields from wxMode to the WeChat app as a PayReq. wxMode must be non-null,
     * which getWxOrder ensures before calling here.
     */
    private void wxPay() {
        SystemValue.isFirstRestart = 0;
        SystemValue.isWXCheck = true;

        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        PayReq request = new PayReq();
        request.appId = wxMode.getAppid();
        request.partnerId = wxMode.getPartnerid();
        request.prepayId = wxMode.getPrepayid();
        request.packageValue = wxMode.getWxpackage();
        request.nonceStr = wxMode.getNoncestr();
        request.timeStamp = wxMode.getTimestamp();
        request.sign = wxMode.getSign();
        api.sendReq(request);
        CommonUtil.Log(2, "DEVWXPAY  调用微信支付");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-reads the camera extras when the activity receives a new intent; the title, packages
        // and status are not reloaded here.
        super.onNewIntent(intent);
        getDataFromOther();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            // Opens ClouDateActivity with the same "cameraid" and "camera_name" extras that
            // getDataFromOther reads.
            case R.id.cloud_remove: {
                Intent intent = new Intent();
                intent.setClass(this, ClouDateActivity.class);
                intent.putExtra("cameraid", strDid);
                intent.putExtra("camera_name", camName);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds the service-period text from listCheckOrderModel and, as side effects, stores
     * DID+"Cloud" and configures the camera. Without paid orders it returns the "no service" text
     * and stores 0.
     */
    private String getCloudStatusStr() {


        String str = camName + "(" + strDid + ")\n" + getString(R.string.play_cloud_state_no);
        if (listCheckOrderModel != null && listCheckOrderModel.size() > 0) {
            int goodsDay = 0;

            // The first paid order's pay time, in epoch seconds as getTimeStrFromLong expects,
            // marks the start of the period.
            long lastTime = listCheckOrderModel.get(0).getLPayTime();
            for (int i = 0; i < listCheckOrderModel.size(); i++) {
                // Sums goodsDay over all paid orders, then adds one day. Example: orders of 30 and
                // 365 days give 396, so the end date falls 396 days after the first pay time. A
                // non-numeric goodsDay throws NumberFormatException out of this method.
                goodsDay = goodsDay + Integer.parseInt(listCheckOrderModel.get(i).getGoodsDay());
            }
            goodsDay = goodsDay + 1;
            // A total over 1000 days is shown with the play_cloud_state string instead of a
            // computed end date.
            if (goodsDay > 1000) {
                str = strDid + "\n\n" + getString(R.string.play_cloud_star_time) + ":" + getTimeStrFromLong(lastTime) + "\n\n" + getString(R.string.play_cloud_end_time) + ":" + getString(R.string.play_cloud_state);
            } else {
                // With goodsDay at most 1000, 86400 * goodsDay is at most 86400000, which stays
                // within int range.
                str = strDid + "\n\n" + getString(R.string.play_cloud_star_time) + ":" + getTimeStrFromLong(lastTime) + "\n\n" + getString(R.string.play_cloud_end_time) + ":" + getTimeStrFromLong(lastTime + (86400 * goodsDay));
            }
            // More than 5 days stores the total under DID+"Cloud", which makes getCloudType return
            // 0. It then registers cloud video push, sends set_alarm and sends the start time
            // (offset by numTest) and day count to the camera. A total of exactly 1 stores 0;
            // totals of 2 to 5 leave the preference unchanged.
            if (goodsDay > 5) {
                CommonUtil.SaveCommonShare(OrderActivity.this, strDid + "Cloud", null, goodsDay);
                NativeCaller.TransferMessage(strDid, CommonUtil.SHIX_RegistCyPushCloudVideo(strDid, SystemValue.doorBellAdmin, SystemValue.doorBellPass), 0);
                setAlarmTest();
                NativeCaller.TransferMessage(strDid, CommonUtil.setCloudinfo(SystemValue.doorBellAdmin, SystemValue.doorBellPass, (lastTime + numTest) + "", goodsDay), 0);

                try {
                    String strpush = CommonUtil.GetCommonShareStringValue(OrderActivity.this, strDid + "checkstr", "");
                    // Falls back to "SHIX" when no check string was saved for this device.
                    if (strpush == null || strpush.length() < 1) {
                        strpush = "SHIX";
                    }

                    String t_IP1 = CommonAppUtil.getDeuIp();
                    int t_Port1 = CommonAppUtil.getDeuPort();
                    CommonUtil.LogAPP(2, "SHIX_RegistCyPushCloud t_IP1:" + t_IP1 + "  t_Port1:" + t_Port1);
                    // RegistCyPush receives the server address as "host:port". Any exception in
                    // this block is swallowed, so a push-registration failure does not stop the
                    // status text from being returned.
                    t_IP1 = t_IP1 + ":" + t_Port1;
                    CommonUtil.Log(2, "PUSHDEV_checkstr:" + strpush);
                    RegistCyPush(t_IP1, strDid, strpush, strName + " " + strDid, SystemValue.strUUID);

                } catch (Exception e) {
                }

            } else if (goodsDay < 2) {
                CommonUtil.LogAPP(1, "------------------<2");
                CommonUtil.SaveCommonShare(OrderActivity.this, strDid + "Cloud", null, 0);
            }
        } else {
            CommonUtil.SaveCommonShare(OrderActivity.this, strDid + "Cloud", null, 0);
        }


        return str;
    }


    /**
     * 将秒级时间戳格式化为年月日.
     */
    public String getTimeStrFromLong(long temp) {
        // Seconds are multiplied by 1000 for Date, and the date is formatted in the device's
        // default time zone.
        String str = "";
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        Date mDate = new Date(temp * 1000);
        str = mSimpleDateFormat.format(mDate);
        CommonUtil.Log(1, "getTimeStrFromLong:" + temp + " dateString:" + str);
        return str;
    }


    /**
     * Turns a day count into display text: below 365 it is the number plus "天", exactly 365 is
     * "一年", and anything larger is "永久". Example: "30" gives "30天" and "400" gives "永久". A
     * non-numeric input throws NumberFormatException.
     */
    private String getDayStr(String day) {
        String str = "";
        int da = Integer.parseInt(day);
        if (da < 365) {
            str = da + "天";
        } else if (da == 365) {
            str = "一年";
        } else {
            str = "永久";
        }
        return str;

    }

}

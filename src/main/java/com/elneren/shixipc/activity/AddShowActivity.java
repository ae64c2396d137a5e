/*
 * Shows the add-device menu and, at the same time, scans for nearby Bluetooth LE devices to offer
 * as quick setup targets. onCreate wires each option button, where an optional vibration is
 * followed by launching a setup screen, and restores the voice-prompt preference. onResume calls
 * getBtViewList, which rebuilds the device panel and then either asks for Bluetooth to be turned
 * on or starts a scan. scanCallback filters results by advertised name, removes duplicates through
 * AddBtCamera and CheckBtInfo into btItems, and pushes that list to the adapter. onPause and
 * onDestroy stop the scan with the same callback instance, and the ad helpers load a banner into
 * mExpressContainer that onDestroy releases.
 */
package com.elneren.shixipc.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.zxing.activity.CaptureActivity;
import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.CrashApplication;
import com.elneren.shixipc.R;
import com.elneren.shixipc.adapter.ConnectWifiAdapter;
import com.elneren.shixipc.ble.BtUtil;
import com.elneren.shixipc.csjad.DislikeDialog;
import com.elneren.shixipc.csjad.TTAdManagerHolder;
import com.elneren.shixipc.push.PushUtils;
import com.elneren.shixipc.system.ContentCommon;
import com.elneren.shixipc.system.StyleCommon;
import com.elneren.shixipc.system.SystemValue;
import com.elneren.shixipc.utils.CommonAppUtil;
import com.elneren.shixipc.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddShowActivity extends BaseActivity {

    /**
     * Banner ad delivered by the ad SDK; set in onNativeExpressAdLoad and destroyed and cleared in
     * onDestroy.
     */
    private TTNativeExpressAd mTTAd;
    private FrameLayout mExpressContainer;
    private TTAdNative mTTAdNative;
    private ImageButton ib_audio;
    /**
     * Voice-prompt switch: 1 means enabled, 0 means off; it is persisted under the key
     * "isPlayAudio_add".
     */
    private int isPlayAudio = 0;
    private RecyclerView rv_bt_view;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Found devices; each map holds the keys camera_mac, camera_name and cameraid, and the list is
     * recreated each time a scan is started.
     */
    private ArrayList<Map<String, Object>> btItems;
    private ConnectWifiAdapter wifiAdapter;
    private TextView tv_find_dev_number1;
    private TextView tv_find_dev_number2;
    private ImageView iv_close_view;
    /**
     * True while the found-device panel is shown; the close controls set it false and a newly
     * found device sets it true.
     */
    private boolean isOpenList = false;
    private ImageView iv_wave_1;
    private ImageView iv_wave_2;
    /**
     * Wires every menu entry, restores the voice-prompt state and may play the prompt; scanning is
     * left to onResume.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.add_show);
        SetTab(this,StyleCommon.Color_All_Top_StatuBar_Bg);
        mExpressContainer = findViewById(R.id.express_container);
        ib_audio = findViewById(R.id.ib_audio);

        // Clears the shared SSID so a setup flow started from here does not reuse a value from an
        // earlier attempt.
        SystemValue.configWifiSSID="";
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibration is gated by ContentCommon.ISVISI, the same pattern every button here
                // follows.
                if (ContentCommon.ISVISI){
                    CommonUtil.Vibrate(AddShowActivity.this, 10);
                }
                finish();
            }
        });

        findViewById(R.id.ll_add1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI){
                    CommonUtil.Vibrate(AddShowActivity.this, 10);
                }
                // The AP flow is blocked until every permission in checkPermissionLocation is
                // granted; the dialog receives the same list so it can request the missing ones.
                if (!CommonUtil.checkPermissionAll(AddShowActivity.this,CommonUtil.checkPermissionLocation())) {
                    showDialogPermission(AddShowActivity.this,getString(R.string.permission_prompt_positioning),CommonUtil.checkPermissionLocation());
                    return;
                }

                // finish only schedules destruction, so the launch below still happens, and this
                // menu is no longer on the back stack.
                finish();
                // Mode 1 tells ApConnectActivity this is the add path; ll_add3 sets 0 and keeps
                // this screen open.
                ContentCommon.AP_ADD_OR_CON = 1;
                Intent intent = new Intent();
                intent.setClass(AddShowActivity.this, ApConnectActivity.class);
                startActivity(intent);
            }
        });

    // The behaviour of the help link depends on the app_name_show resource: the "HDWIFIZH" build
    // opens WxShowActivity, every other build opens a video.
    if (getResources().getString(R.string.app_name_show).equalsIgnoreCase("HDWIFIZH")){
        findViewById(R.id.tvWX).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI){
                    CommonUtil.Vibrate(AddShowActivity.this, 10);
                }

                Intent intent = new Intent(AddShowActivity.this, WxShowActivity.class);
                startActivity(intent);
            }
        });
    }else {
        findViewById(R.id.tvWX).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI){
                    CommonUtil.Vibrate(AddShowActivity.this, 10);
                }
                try {
                    // The intent is pinned to the YouTube app package; without that app,
                    // startActivity throws, and the catch turns that into a toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/efep2pMF5KI"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.google.android.youtube");
                    startActivity(intent);
                }catch (Exception e){
                    showToast(R.string.please_install_youtube);
                }
            }
        });
    }
        findViewById(R.id.ll_add2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI){
                    CommonUtil.Vibrate(AddShowActivity.this, 10);
                }
                if (!CommonUtil.checkPermissionAll(AddShowActivity.this,CommonUtil.checkPermissionLocation())) {
                    showDialogPermission(AddShowActivity.this,getString(R.string.permission_prompt_positioning),CommonUtil.checkPermissionLocation());
                    return;
                }
                finish();
                Intent intent=new Intent(AddShowActivity.this, NApGetWififActivity.class);
                startActivity(intent);
            }
        });

        // This is the same view already found at the top of onCreate; the listener is what matters
        // here.
        ib_audio = findViewById(R.id.ib_audio);
        ib_audio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: going from 1 to 0 stops any prompt that is playing, while going from 0
                // to 1 only swaps the icon; playback happens after the save.
                if (isPlayAudio==1){
                    isPlayAudio=0;
                    ib_audio.setImageResource(R.mipmap.shix_audio_stop);
                    if (ContentCommon.ISAUDIOSHOW){
                        try {
                            CommonUtil.stopAudioShow1(CrashApplication.getContext());
                        }catch (Exception e){
                            CommonUtil.Log(1,"111111111111111----2");
                        }
                    }

                }else{
                    isPlayAudio=1;
                    ib_audio.setImageResource(R.mipmap.shix_audio_play);
                }
                // Saved before playback, so the choice survives even if playing the prompt throws.
                CommonUtil.SaveCommonShare(AddShowActivity.this, "isPlayAudio_add", null,isPlayAudio);
                if (isPlayAudio==1&&ContentCommon.ISAUDIOSHOW){
                    CommonUtil.Log(1,"111111111111111----1");
                    try {
                        CommonUtil.playAudioShow1(AddShowActivity.this, R.string.find_device_msg);
                    }catch (Exception e){
                        CommonUtil.Log(1,"111111111111111----2");
                    }
                }
            }
        });
        CommonUtil.Log(1,"111111111111111----1");
        if (ContentCommon.ISAUDIOSHOW){
            CommonUtil.Log(1,"111111111111111----1");
            try {
                // Defaults to 1, so the first visit plays the prompt; when ISAUDIOSHOW is false,
                // isPlayAudio keeps its initial 0 and the stop icon is shown.
                isPlayAudio = CommonUtil.GetCommonShareIntValue(CrashApplication.getContext(),"isPlayAudio_add", 1);
                if(isPlayAudio==1)
                    CommonUtil.playAudioShow1(this, R.string.find_device_msg);
            }catch (Exception e){
                CommonUtil.Log(1,"111111111111111----2");
            }
        }

        // The icon mirrors the restored state rather than the layout default.
        if(isPlayAudio==1){
            ib_audio.setImageResource(R.mipmap.shix_audio_play);
        }else{
            ib_audio.setImageResource(R.mipmap.shix_audio_stop);
        }

        findViewById(R.id.ll_add4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI){
                    CommonUtil.Vibrate(AddShowActivity.this, 10);
                }
                finish();
                Intent intent=new Intent(AddShowActivity.this, AddCameraActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.ll_add5).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI){
                    CommonUtil.Vibrate(AddShowActivity.this, 10);
                }
                finish();
                // 自定义的扫码界面
                Intent intent = new Intent(AddShowActivity.this, CaptureActivity.class);
                // Type 1 and request code 11002 are handed to the scanner screen; this screen has
                // already called finish.
                intent.putExtra("type", 1);
                startActivityForResult(intent, 11002);
            }
        });

        findViewById(R.id.ll_add3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI){
                    CommonUtil.Vibrate(AddShowActivity.this, 10);
                }
                // Mode 0 selects the connect path in ApConnectActivity; unlike ll_add1, this menu
                // stays open underneath.
                ContentCommon.AP_ADD_OR_CON = 0;
                Intent intent = new Intent();
                intent.setClass(AddShowActivity.this, ApConnectActivity.class);
                startActivity(intent);
            }
        });

        CommonAppUtil.APP_adAdd();

    }

    /**
     * Runs on every resume, so returning from the enable-Bluetooth prompt triggers a fresh attempt
     * to scan.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getBtViewList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scan runs only while this screen is resumed: onResume starts it again.
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    /**
     * Rebuilds the panel views, adapter and listeners on each call, then starts the scan only if
     * BtUtil.initBt reports Bluetooth ready.
     */
    private void getBtViewList() {
        iv_wave_1 = findViewById(R.id.iv_wave_1);
        iv_wave_2 = findViewById(R.id.iv_wave_2);
        tv_find_dev_number1 = findViewById(R.id.tv_find_dev_number1);
        tv_find_dev_number1.setVisibility(View.GONE);
        findViewById(R.id.cl_close_view).setOnClickListener(v -> {
            findViewById(R.id.ll_device_view).setVisibility(View.GONE);
            isOpenList = false;
        });

        tv_find_dev_number1.setOnClickListener(v -> {
            findViewById(R.id.ll_device_view).setVisibility(View.VISIBLE);
            isOpenList = true;
        });
        tv_find_dev_number2 = findViewById(R.id.tv_find_dev_number2);

        rv_bt_view = findViewById(R.id.rv_bt_view);
        rv_bt_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        // A tapped device is passed to NApGetWififActivity with its cameraid as bleName, its MAC
        // as bleAddr and searchType 0, and then this screen finishes.
        wifiAdapter = new ConnectWifiAdapter(this, (position, view) -> {
            if (ContentCommon.ISVISI){
                CommonUtil.Vibrate(AddShowActivity.this, 10);
            }
            Map<String, Object> map = wifiAdapter.getDatas().get(position);
            // Guards against a null entry so the extras below are never read from a missing map.
            if(map == null){
                return;
            }
            String cameraName = (String) map.get("camera_name");
            String cameraid = (String) map.get("cameraid");
            String camera_mac = (String) map.get("camera_mac");
            Intent intent = new Intent(AddShowActivity.this, NApGetWififActivity.class);
            intent.putExtra("bleName", cameraid);
            intent.putExtra("bleAddr", camera_mac);
            intent.putExtra("searchType", 0);
            startActivity(intent);
            finish();
        });
        rv_bt_view.setAdapter(wifiAdapter);

        iv_close_view = findViewById(R.id.iv_close_view);
        iv_close_view.setOnClickListener(v -> {
            findViewById(R.id.ll_device_view).setVisibility(View.GONE);
            isOpenList = false;
        });
        // The wave animations start before the Bluetooth check, so they run even while enabling is
        // being requested.
        BtUtil.setAnimMiddle(iv_wave_1);
        BtUtil.setAnimOutside(iv_wave_2);
        bluetoothAdapter = ((BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // When Bluetooth is not ready, no scan is started here: phone type 3 enables it directly,
        // other phones get the system request dialog, and the scan begins on the next onResume.
        if (!BtUtil.initBt(AddShowActivity.this)){
            if (PushUtils.getPhoneType() == 3) {
                bluetoothAdapter.enable();
            }else{
                Intent intent1 = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(intent1);
            }
        }else {
            // A fresh list per scan start means duplicate detection only covers the current scan
            // session.
            btItems = new ArrayList<>();
            // With an empty filter list there is no hardware filtering, so all selection happens
            // by name in scanCallback.
            ArrayList<ScanFilter> scanFilterList = new ArrayList<>();
            // Low-latency mode with report delay 0 delivers each advertisement to onScanResult at
            // once instead of batching it.
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0L).build();
            bluetoothAdapter.getBluetoothLeScanner().startScan(scanFilterList, scanSettings, scanCallback);
        }
    }

    /**
     * Shared by startScan and both stopScan calls; stopping needs this same instance to match the
     * running scan.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice bluetoothDevice = result.getDevice();
            // The name must be non-empty and either pass one of the two CommonUtil checks or start
            // with "PIX", "AAA" or "ALK"; the prefix test is case-sensitive.
            if (!TextUtils.isEmpty(bluetoothDevice.getName()) && (CommonUtil.SHIX_isBkDid(bluetoothDevice.getName())||CommonUtil.SHIX_isTxDid(bluetoothDevice.getName())||bluetoothDevice.getName().startsWith("PIX")||bluetoothDevice.getName().startsWith("AAA")||bluetoothDevice.getName().startsWith("ALK")) ) {
                String bleName = bluetoothDevice.getName();
                String bleAddr = bluetoothDevice.getAddress();
                CommonUtil.Log(1,"BleName:" + bleName + "    bleAddr:" + bleAddr);
                // Requires more than 3 characters, so a bare "PIX" passes the prefix check but is
                // dropped; "PIX1234 " is stored as "PIX1234".
                if (bleName != null && bleName.length() > 3) {
                    bleName = bleName.trim().toUpperCase();
                    // Only a newly added name touches the UI, so repeated adverts from the same
                    // device do nothing; each new device reopens the panel even if the user closed
                    // it.
                    if (AddBtCamera(bleAddr, "Camera", bleName)) {
                        findViewById(R.id.ll_device_view).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_find_dev_number1).setVisibility(View.VISIBLE);
                        isOpenList = true;
                        // The adapter is given the same list reference every time and then redrawn
                        // in full.
                        wifiAdapter.setDatas(btItems);
                        wifiAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    /**
     * Returns true only when the entry was appended; camera_name is always "Camera" from the scan
     * path.
     */
    private boolean AddBtCamera(String bleAddr, String camera_name, String cameraid) {
        if (!CheckBtInfo(cameraid))
            return false;
        Map<String, Object> map = new HashMap<>();
        map.put("camera_mac", bleAddr);
        map.put("camera_name", camera_name);
        map.put("cameraid", cameraid);
        btItems.add(map);
        return true;
    }

    /**
     * Linear search by exact cameraid; because names are trimmed and uppercased first, two devices
     * advertising the same name are merged, keeping the first MAC seen.
     */
    private boolean CheckBtInfo(String cameraid) {
        int size = btItems.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> map = btItems.get(i);
            String tmp = (String) map.get("cameraid");
            if (cameraid.equals(tmp)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebinds the ad container to a view found inside the given view instead of this activity's
     * layout.
     */
    private void initAdView(final View view) {
        mExpressContainer = view.findViewById(R.id.express_container);
    }

    /**
     * 初始化TT SDK
     */
    private void initTTSDKConfig() {
        //创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
    }

    /**
     * 加载Banner广告
     */
    private void loadExpressAd(String codeId, int expressViewWidth, int expressViewHeight) {
        // Clears the previous ad first, so a failed request leaves the container empty rather than
        // stale.
        mExpressContainer.removeAllViews();
        CommonUtil.Log(1,"SHIX--GG  codeId: "+codeId+" expressViewWidth:"+expressViewWidth+"  expressViewHeight:"+expressViewHeight);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求1条广告
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        //请求广告，调用Banner广告异步请求接口，加载到广告后，拿到广告bannerAd
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String message) {
                mExpressContainer.removeAllViews();
                CommonUtil.Log(1,"SHIX--GG  load error : " + i + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                // 30*1000 gives a 30000 ms rotation interval for the banner carousel.
                mTTAd.setSlideIntervalTime(30*1000);
                // Listeners are bound before render so that onRenderSuccess, which inserts the
                // view, is not missed.
                bindAdListener(mTTAd);
                CommonUtil.Log(1,"SHIX--GG  load success!");

                if (mTTAd != null) {
                    mTTAd.render();
                }
            }
        });
    }
    /**
     * 设置广告的交互监听回调
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                CommonUtil.Log(1,"SHIX--GG  广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                CommonUtil.Log(1,"SHIX--GG  广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                CommonUtil.Log(1,"SHIX--GG  onRenderFail");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                CommonUtil.Log(1,"SHIX--GG  渲染成功");
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // 仅下载类广告设置下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                CommonUtil.Log(1,"SHIX--GG  点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag makes the "downloading" log appear once per activity instance, since
                // nothing resets it.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    CommonUtil.Log(1,"SHIX--GG  下载中，点击暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                CommonUtil.Log(1,"SHIX--GG  下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                CommonUtil.Log(1,"SHIX--GG  下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                CommonUtil.Log(1,"SHIX--GG  安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                CommonUtil.Log(1,"SHIX--GG  点击安装");
            }
        });
    }
    /**
     * 设置广告的不喜欢
     * @param ad
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom branch needs non-empty filter words, otherwise it sets nothing; this file
        // calls it with false, so the default dialog is used.
        if (customStyle) {
            //使用自定义样式
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()){
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(this, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //屏蔽广告
                    CommonUtil.Log(1,"SHIX--GG   点击 " + filterWord.getName());
                    //用户选择不喜欢原因后，移除广告展示
                    mExpressContainer.removeAllViews();
                }
            });
            dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
                @Override
                public void onClick(PersonalizationPrompt personalizationPrompt) {
                    CommonUtil.Log(1,"SHIX--GG   点击了为什么看到此广告 ");
                }
            });

            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认个性化模板中的Dislike弹出框
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Removing the container's children hides the ad; the enforce flag only adds a log
                // line.
                mExpressContainer.removeAllViews();
                CommonUtil.Log(1,"SHIX--GG   用户选择不喜欢原因后，移除广告展示 ");
                if (enforce){
                    CommonUtil.Log(1,"SHIX--GG   强制将view关闭了");
                }
            }

            @Override
            public void onCancel() {
                CommonUtil.Log(1,"SHIX--GG   点击取消");
            }

            @Override
            public void onShow() {
                //do nothing
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the ad and clears the reference so it is not used after destruction.
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
        }
        // Stops the scan again in case it is still running, using the callback instance that
        // started it.
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        super.onDestroy();
    }


    /**
     * Shared by the download listener across ads bound in this activity.
     */
    private boolean mHasShowDownloadActive = false;


}

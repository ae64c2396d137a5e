/*
 * Delivers the home Wi-Fi name and password to a camera and waits for the camera to come online,
 * either over BLE GATT (searchType 0) or through the camera's hotspot plus
 * NativeCaller.StartConfigWifi (searchType 1). In BLE mode connectWifi opens a GATT client; the
 * connection callback requests an MTU, starts service discovery and queues handler message 0,
 * which sends the config through sendWifiConfig once onServicesDiscovered has found the write
 * characteristic. In hotspot mode the CyCzWifiUtils callback set in connectLan, or onResume for
 * phone type 3, calls setWifi. Meanwhile WifiConfigThread raises the shared progress counter and,
 * once isCheckDev is true, polls PPPPCheckDevOnline, with every view update going through mHandler
 * on the main thread. An online result leads to overDialog and done(), which broadcasts the
 * camera; reaching progress 400 shows the retry dialog instead.
 */
package com.elneren.shixipc.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Network;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.R;
import com.elneren.shixipc.bean.CameraParamsBean;
import com.elneren.shixipc.ble.BTManager;
import com.elneren.shixipc.ble.TypeConversion;
import com.elneren.shixipc.push.PushUtils;
import com.elneren.shixipc.system.StyleCommon;
import com.elneren.shixipc.system.SystemValue;
import com.elneren.shixipc.utils.CommonUtil;
import com.elneren.shixipc.utils.CyCzWifiUtils;
import com.elneren.shixipc.view.Effectstype;
import com.elneren.shixipc.view.GradientProgressbarView;
import com.elneren.shixipc.view.NiftyDialogBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * Implements ConfigWifiInterface and registers itself with NUIMainActivity in onCreate so config
 * results reach callBackConfigWifiResult; the extras searchType, strDID, bleName, bleAddr,
 * wifiName and wifiPass are read once in onCreate and drive every later step.
 */
public class WifiConfigActivity extends BaseActivity implements View.OnClickListener, NUIMainActivity.ConfigWifiInterface {
    private GradientProgressbarView gp_view;
    private boolean isSerach = true;

    private int searchType;
    private String strDID;
    private String bleName;
    private String wifiName;
    private String wifiPass;
    private String bleAddr;
    private String bleDid;
    /**
     * Holds the encoded config for the packet thread started by sendWifiConfig, which reads this
     * field directly rather than a local copy.
     */
    byte[] content;

    /**
     * Shared step counter on a 0 to 400 scale, shown as progress / 4 percent, so 200 shows as 50%;
     * WifiConfigThread raises it and mHandler reads the field when each message runs, not the
     * value at the moment it was sent.
     */
    int progress = 0;
    private Dialog dlgExit, overDialog, oppoDialog;
    private NiftyDialogBuilder againdialog;
    private ImageView iv_loading, iv_cloud, iv_over;
    private View view1, view2;
    private TextView tv_wifi_size, tv_msg, tv_cloud, tv_over;
    private long delayMillis = 0;

    private CyCzWifiUtils czWifiUtils;

    /**
     * Running status text: onCreate, callBackConfigWifiResult and WifiConfigThread append to it
     * from different threads and the handler copies it into tv_msg; StringBuffer's synchronized
     * methods keep each single append whole.
     */
    StringBuffer sb = new StringBuffer();

    private WifiManager mWifiManager;

    /**
     * 0xFFFF marks option as unset; done() turns it into 1 before broadcasting it as
     * camera_option.
     */
    private int option = 0xFFFF;
    private int CameraType = 1;

    /**
     * Message codes for mHandler, alongside case 0, which is the delayed BLE config send; they
     * only need to differ from 0 and from each other.
     */
    private final int BLEDIDCONNECT = 890;
    private final int HANDLER_DEVREC = 891;
    private final int HANDLER_CHECKDEV = 892;
    private final int HANDLER_CHECKDEVONLINE = 893;
    private final int HANDLER_CHECKSTATU = 894;


    /**
     * Once true, WifiConfigThread moves from plain counting to online checks; sendWifiConfig,
     * onCharacteristicWrite, callBackConfigWifiResult and the poller itself at progress 80 set it,
     * and only onDestroy and the timeout branch clear it.
     */
    private boolean isCheckDev = false;//是否检测到设备

    /**
     * Loop condition for WifiConfigThread: onCreate sets it true just before the thread starts,
     * and the online, timeout and onDestroy paths set it false; connectLan's success callback
     * finishes the activity when it is false.
     */
    private boolean isCheckSTATU = false;//检测状态
    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so it is tied to the main looper; the GATT callback thread and WifiConfigThread post
     * here so all view changes happen on the main thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_DEVREC://收到设配信息
                    tv_msg.setText(sb.toString());
                    break;
                // Posted 2 or 3 seconds after a GATT_SUCCESS connection callback; wifiName,
                // wifiPass and bleName are packed by CommonUtil.getWifiConfig and the result is
                // written to the device by sendWifiConfig.
                case 0:
                    String wifiConfig = CommonUtil.getWifiConfig(wifiName, wifiPass, bleName);
                    sendWifiConfig(wifiConfig);
                    break;
                case HANDLER_CHECKDEV://设备未上线，更新信息
                    tv_msg.setText(sb.toString());
                    break;
                // Sent by WifiConfigThread right after it sets progress to 400, so the bar and
                // label show 100% before the success dialog; clearing isCheckSTATU also makes a
                // late hotspot callback in connectLan finish the activity instead of starting
                // another config.
                case HANDLER_CHECKDEVONLINE://设备上线成功
                    gp_view.setProgress(progress);
                    tv_wifi_size.setText((progress / 4) + "%");
                    isCheckSTATU = false;

                    tv_msg.setText(sb.toString());
                    if (overDialog != null) {
                        overDialog.show();
                    }
                    break;
                case HANDLER_CHECKSTATU://更新状态
                    // At 400 the poller has used up its time: both step indicators take the main
                    // color, both flags drop so WifiConfigThread stops, and the retry dialog
                    // opens. The return skips setProgress, so the bar keeps its last drawn value
                    // while the label reads 100 %.
                    if (progress >= 400) {
                        int color = ContextCompat.getColor(WifiConfigActivity.this, R.color.color_main);
                        view1.setBackground(getResources().getDrawable(R.color.color_main));
                        ImageViewCompat.setImageTintList(iv_cloud, ColorStateList.valueOf(color));
                        tv_cloud.setTextColor(color);


                        view2.setBackground(getResources().getDrawable(R.color.color_main));
                        ImageViewCompat.setImageTintList(iv_over, ColorStateList.valueOf(color));
                        tv_over.setTextColor(color);

                        isCheckSTATU = false;
                        isCheckDev = false;
                        tv_wifi_size.setText("100 %");
                        if (againdialog != null) {
                            againdialog.show();
                        }
                        return;
                    }
                    // Below 400 the bar takes the raw value; progress 123, for example, draws as
                    // 123 and the label shows 30% by integer division.
                    gp_view.setProgress(progress);
                    tv_wifi_size.setText((progress / 4) + "%");
                    break;
                case BLEDIDCONNECT:
                    // Only a bleDid longer than 5 characters is looked up, and getCameraBean also
                    // records the match index in SystemValue.position; a P2P connection starts
                    // only when that stored camera reports p2p status 6.
                    if (bleDid != null && bleDid.length() > 5) {
                        CameraParamsBean cameraBean = getCameraBean(bleDid);
                        if (cameraBean != null) {

                            if (cameraBean.getDev_p2pstatus() == 6)
                                StartPPPP(cameraBean.getDev_Did(), cameraBean.getDev_User(), cameraBean.getDev_Pwd(), "test");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        isCheckSTATU = false;
        isCheckDev = false;
        // A missing searchType becomes -1, which matches neither branch of connectWifi and gets
        // the hotspot wording in the status text below.
        searchType = getIntent().getIntExtra("searchType", -1);
        strDID = getIntent().getStringExtra("strDID");
        bleName = getIntent().getStringExtra("bleName");

        bleAddr = getIntent().getStringExtra("bleAddr");


        wifiName = getIntent().getStringExtra("wifiName");
        wifiPass = getIntent().getStringExtra("wifiPass");

        NUIMainActivity.setConfigWifiInterface(this);
        findViewById(R.id.tvNext).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        gp_view = findViewById(R.id.gp_view);
        tv_msg = findViewById(R.id.tv_msg);

        if (searchType == 0) {//0: 蓝牙配网  1: AP配网
            sb.append(getString(R.string.wifi_config_setting_wifi_bt_to_device) + ":" + strDID + "\n");
        } else {
            sb.append(getString(R.string.wifi_config_setting_wifi_ap_to_device) + ":" + strDID + "\n");
        }
        // The SSID and password lines are written once here; the callback and the poller append
        // their lines below them.
        sb.append(getString(R.string.add_camera_wifi_ssid) + ": " + wifiName + "\n");
        sb.append(getString(R.string.add_camera_wifi_pwd) + ": " + wifiPass + "\n");
        tv_msg.setText(sb.toString());

        tv_wifi_size = findViewById(R.id.tv_wifi_size);
        iv_loading = findViewById(R.id.iv_loading);
        view1 = findViewById(R.id.view1);
        iv_cloud = findViewById(R.id.iv_cloud);
        tv_cloud = findViewById(R.id.tv_cloud);
        view2 = findViewById(R.id.view2);
        iv_over = findViewById(R.id.iv_over);
        tv_over = findViewById(R.id.tv_over);
        gp_view.setSleepProgress(0);
        // Must be true before WifiConfigThread starts at the end of onCreate, or its loop would
        // exit at the first test.
        isCheckSTATU = true;
        // czWifiUtils has to exist before connectLan, connectWifi and onResume use it.
        czWifiUtils = CyCzWifiUtils.initialize(this);
        // connectLan installs the hotspot callback before connectWifi starts the join that
        // triggers it.
        connectLan();
        connectWifi();
        initAgainDialog();
        initOPPOWifiDialog();
        initOverDialog();
        initExitDialog();
        // The poller starts at once in both modes; until isCheckDev turns true it only counts up.
        new WifiConfigThread().start();
    }

    /**
     * Builds the non-cancelable prompt that onResume shows when the current SSID is not strDID:
     * Cancel finishes the activity, while the other button opens the system Wi-Fi settings, and
     * coming back from there runs onResume's SSID check again.
     */
    private void initOPPOWifiDialog() {
        oppoDialog = new Dialog(this, R.style.customDialog);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        oppoDialog.setContentView(R.layout.dialog_base_layout);
        oppoDialog.setCancelable(false);

        ((TextView) oppoDialog.findViewById(R.id.tvTips)).setText(getString(R.string.wifi_config_connect_device));
        ((TextView) oppoDialog.findViewById(R.id.tv_msg)).setText(getString(R.string.wifi_config_connect_wifi2) + "\n\n" + strDID);
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        View clView = oppoDialog.findViewById(R.id.clView);
        // The card is 80% of the display width, so a display 1080 pixels wide gives a card of 864
        // pixels, with height following its content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (d.getWidth() * 0.80), FrameLayout.LayoutParams.WRAP_CONTENT);
        clView.setLayoutParams(params);

        //取消退出按钮
        oppoDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                oppoDialog.dismiss();
            }
        });
        //跳转wifi设置按钮
        oppoDialog.findViewById(R.id.tvExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oppoDialog.dismiss();
                SystemValue.isFirstRestart=0;
                SystemValue.isWXCheck=true;
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
            }
        });
    }

    /**
     * Builds the success dialog shown by the HANDLER_CHECKDEVONLINE case; its tvExit button calls
     * done(), which broadcasts the camera and finishes this activity.
     */
    private void initOverDialog() {
        overDialog = new Dialog(this, R.style.customDialog);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        overDialog.setContentView(R.layout.dialog_over);
        overDialog.setCancelable(false);

        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        View clView = overDialog.findViewById(R.id.clView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (d.getWidth() * 0.80), FrameLayout.LayoutParams.WRAP_CONTENT);
        clView.setLayoutParams(params);

        overDialog.findViewById(R.id.tvExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();

                overDialog.dismiss();
            }
        });
    }

    /**
     * Builds the timeout dialog shown at progress 400: button 1 returns to NUIMainActivity and
     * button 2 restarts the add flow at AddShowActivity, and both finish this activity so
     * onDestroy stops the native config and the BLE link.
     */
    private void initAgainDialog() {
        againdialog = NiftyDialogBuilder.getInstance(this);
        againdialog.withTitle(getString(R.string.pppp_status_connect_timeout))
                .withMessage(getString(R.string.wifi_config_again_setting_wifi))
                .isCancelable(false)
                .withEffect(Effectstype.Slidetop)
                .withButton1Text(getString(R.string.str_cancel))
                .withButton2Text(getString(R.string.str_ok))
                .setButton1Click(v -> {
                    againdialog.dismiss();
                    startActivity(new Intent(this, NUIMainActivity.class));
                    finish();
                })
                .setButton2Click(v -> {
                    againdialog.dismiss();
                    startActivity(new Intent(this, AddShowActivity.class));
                    finish();
                });
    }


    private void connectLan() {
        // Phone type 3 gets no callback here; for that type onResume checks the joined network
        // instead.
        if (PushUtils.getPhoneType() == 3)
            return;
        czWifiUtils.setWifiConnectCallback(new CyCzWifiUtils.WifiConnectCallback() {
            @Override
            public void onSuccess(Network network) {
                // If the poller has already ended through success, timeout or teardown, a late
                // hotspot join only closes the screen.
                if (!isCheckSTATU) {
                    finish();
                    return;
                }
                CommonUtil.Log(1, "WIFICON   链接热点成功:" + strDID);
                // getDevIp supplies the address that setWifi passes to the native layer together
                // with strDID and the target network's name and password.
                String strip = czWifiUtils.getDevIp();
                setWifi(strip, strDID, wifiName, wifiPass);
            }

            @Override
            public void onFailure() {
                // A failed hotspot join ends the screen, and onDestroy then unregisters the
                // network.
                finish();
            }

            @Override
            public void onBroadCastSuccess() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String ssid = getWifiSSID();
        Log.d("TAG", "SSid: " + ssid);
        // Runs on every resume, including the first one after onCreate and the return from the
        // settings screen opened by oppoDialog; only phone type 3 in hotspot mode acts here.
        if (PushUtils.getPhoneType() == 3 && searchType == 1) {
            // getWifiSSID strips surrounding quotes, so a plain match with strDID starts the
            // native config directly; any other SSID brings up oppoDialog.
            if (ssid.equals(strDID)) {
                String strip = czWifiUtils.getDevIp();
                setWifi(strip, strDID, wifiName, wifiPass);
            } else {
                oppoDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the native config, drop both flags so WifiConfigThread exits at its
        // next loop test, unregister czWifiUtils' network, then in BLE mode close the GATT link,
        // all before the superclass call.
        NativeCaller.StopConfigWifi();
        isCheckSTATU = false;
        isCheckDev = false;
        if (overDialog != null) {
            overDialog = null;
        }
        if (againdialog != null) {
            againdialog = null;
        }
        if (czWifiUtils != null)
            czWifiUtils.unregisterNetwork();
        if (searchType == 0) {
            Log.d("-----BLESHIX", "-----BLESHIX disconnect");

            if (bluetoothGatt != null) {
                // disconnect comes before close because close releases the client and no further
                // calls can be made on it.
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
            BTManager.getInstance().release();
        }
        super.onDestroy();
    }

    /**
     * Starts delivery: in BLE mode it opens a GATT client to bleAddr whose callbacks carry the
     * rest of the flow, and in hotspot mode it asks czWifiUtils to join strDID unless the phone
     * type is 3, where onResume takes over.
     */
    private void connectWifi() {
        if (searchType == 0) {//0: 蓝牙配网  1: AP配网
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            // getRemoteDevice builds a device object for bleAddr without scanning and throws
            // IllegalArgumentException for a malformed address.
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(bleAddr);

            Log.d("-----BLESHIX", "-----BLESHIX Name:" + bleName + " ADDR:" + bleAddr);

            if (bluetoothDevice == null) {
                bluetoothDevice = bluetoothAdapter.getRemoteDevice(bleAddr);
            }
            // autoConnect false asks for a direct connection now; results arrive on
            // bluetoothGattCallback off the main thread.
            bluetoothGatt = bluetoothDevice.connectGatt(this, false, bluetoothGattCallback);
            if (bluetoothGatt == null) {
                Log.d("-----BLESHIX", "-----BLESHIX  bluetoothGatt==null");
                return;
            }

            try {
                Log.d("-----BLESHIX", "-----BLESHIX  bluetoothGatt  connect start");
                // Any exception from this extra connect request is shown as the fl_err_show toast
                // on the UI thread.
                bluetoothGatt.connect();
                Log.d("-----BLESHIX", "-----BLESHIX  bluetoothGatt  connect end");
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.fl_err_show);
                    }
                });
            }


        } else if (searchType == 1) {//0: 蓝牙配网  1: AP配网
            // strDID and an empty string go to czWifiUtils.connectWifi, and the outcome comes back
            // through the callback set in connectLan.
            if (PushUtils.getPhoneType() != 3)
                czWifiUtils.connectWifi(strDID, "");
        }

    }

    //设置wifi信息
    private void setWifi(String strip, String strDID, String encssid, String encpwd) {
        Log.d("SHIX", "SHIX setWifi    strip：" + strip + "  strDID:" + strDID + "  encssid:" + encssid);
        // Hands device address, DID, SSID and password to the native layer; nothing comes back
        // from this call, and onDestroy pairs it with NativeCaller.StopConfigWifi.
        NativeCaller.StartConfigWifi(strip, strDID, encssid, encpwd);
        Log.d("SHIX", "SHIX setWifi    progressDialog.dismiss()");
    }

    /**
     * Shared listener for the toolbar buttons and dlgExit's buttons; dlgExit's tvCancel and tvExit
     * ids have no case in this switch, so their clicks change nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            //完成
            case R.id.tvNext:
                startActivity(new Intent(this, NUIMainActivity.class));
                finish();

                break;
        }
    }

    /**
     * Announces the configured camera to the app by broadcast with a fixed name, user, password
     * and type, then finishes.
     */
    private void done() {
        Intent intent = new Intent();
        String cameraId;
        // AP mode names the camera by strDID, BLE mode by bleName, which sendWifiConfig also
        // copies to bleDid.
        if (searchType == 1)
            cameraId = strDID.toUpperCase();
        else
            cameraId = bleName.toUpperCase();
        // On a match this lookup also sets SystemValue.position to that camera's index.
        CameraParamsBean cameraBean = getCameraBean(cameraId);
        // An empty id stops here with a prompt and leaves the activity open.
        if (cameraId.length() == 0) {
            showToast(R.string.input_camera_id);
            return;
        }

        intent.setAction("object.newui.client.camerainforeceiver");
        //传递参数
        if (option == 0xFFFF)
            option = 1;
        intent.putExtra("camera_option", option);
        if (option != 0xFFFF)
            intent.putExtra("camera_old_id", cameraId);
        intent.putExtra("camera_name", "Camera");
        intent.putExtra("cameraid", cameraId.trim());
        intent.putExtra("camera_user", "admin");
        intent.putExtra("camera_pwd", "6666");
        intent.putExtra("camera_type", CameraType);
        // Receivers match on the action set above; finish() afterwards runs the onDestroy
        // teardown.
        sendBroadcast(intent);
        Log.e("devuser1", "sendBroadcast");
        finish();
    }

    /*-----------------------------------弹窗-----------------------------------------------*/


    private void initExitDialog() {
        // Builds a dialog titled with the app name whose two buttons report to this activity's
        // onClick.
        dlgExit = new Dialog(this, R.style.customDialog);
        dlgExit.setContentView(R.layout.dialog_exit_play);
        dlgExit.findViewById(R.id.tvCancel).setOnClickListener(this);
        ((TextView) dlgExit.findViewById(R.id.tvTips)).setText(getString(R.string.app_name));
        dlgExit.findViewById(R.id.tvExit).setOnClickListener(this);
    }

    /**
     * Defers every key, Back included, to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    //获取设备信息
    private CameraParamsBean getCameraBean(String mCameraId) {
        // Case-insensitive linear search over SystemValue.arrayList: the first match wins and its
        // index goes to SystemValue.position, while no match returns null and leaves position
        // unchanged.
        int count = SystemValue.arrayList.size();
        for (int i = 0; i < count; i++) {
            CameraParamsBean cameraParamsBean = SystemValue.arrayList.get(i);
            if (cameraParamsBean.getDev_Did().equalsIgnoreCase(mCameraId)) {
                SystemValue.position = i;
                return cameraParamsBean;
            }
        }

        return null;
    }

    /**
     * Queueing result of the most recent packet write in the split path; sendWifiConfig has
     * already returned true by the time it is set.
     */
    boolean issendOk = false;

    //发送wifi账号密码
    public boolean sendWifiConfig(String s) {
        // Both writeCharacteristic, set by onServicesDiscovered, and bluetoothGatt must exist or
        // the call returns false with nothing sent; once they do, isCheckDev is raised so the
        // poller begins online checks before any write has completed.
        CommonUtil.Log(1, "-----BLESHIX sendWifiConfig：" + s.length());

        boolean isWriteOk;//写入是否成功

        if (writeCharacteristic == null) {
            CommonUtil.Log(1, "-----BLESHIX sendMessage(byte[])-->writeGattCharacteristic == null");
            return false;
        }

        if (bluetoothGatt == null) {

            CommonUtil.Log(1, "-----BLESHIX sendMessage(byte[])-->mBluetoothGatt == null");

            return false;

        }

        isCheckDev = true;

        //虚蓝数据分包发送，每包最多20字节，间隔500毫秒
        if (CommonUtil.SHIX_isTxDid(bleName)) {
            // The config string becomes bytes through a hex round-trip in TypeConversion, and
            // bleName is kept as bleDid for the BLEDIDCONNECT lookup.
            content = TypeConversion.hexString2Bytes(TypeConversion.string2HexString(s));

            bleDid = bleName;

            // Packets go out from a separate thread so the 500 ms gaps do not block the main
            // thread; the method returns true as soon as the thread starts.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    int i = 0;//已发送字节数
                    boolean isHaveData = true;
                    int count = 0;
                    // Sequence number for packets after the first, starting at 0x00 on the second
                    // packet.
                    byte countByte = 0x00;
                    int start = 0;
                    while (isHaveData) {
                        // No sleep before the first packet; later ones wait 500 ms, and that sleep
                        // is the only pacing, since the loop does not wait for
                        // onCharacteristicWrite.
                        if (i > 0) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Packet one carries content[0..19] with no prefix, and each later packet
                        // is a sequence byte plus up to 19 content bytes. For 50 bytes: packet 1
                        // sends 20 and i becomes 20; packet 2 has end 40, 39 is not past 50, so 20
                        // bytes go out, 0x00 then content[20..38], and i becomes 39; packet 3 has
                        // end 59, 58 > 50, so end is 50 - 39 + 1 = 12, 0x01 then content[39..49],
                        // and i reaches 50.
                        int end = i + 20;
                        byte[] sendData;
                        if (i > 0) {//非首包数据
                            if (end - 1 > content.length) {
                                end = content.length - i + 1;
                            } else
                                end = 20;
                            sendData = new byte[end];
                            // 每个包的数据第1个字节依次为序号
                            sendData[0] = countByte;
                            // end now counts content bytes only, so i advances by 19 for a full
                            // later packet, not 20.
                            end--;
                            System.arraycopy(content, i, sendData, 1, end);
                            countByte++;
                        } else {//首包数据
                            // Content shorter than 20 bytes goes out as a single packet of exactly
                            // that length with no sequence byte.
                            if (end > content.length) {
                                end = content.length - i;
                            } else
                                end = 20;
                            sendData = new byte[end];
                            System.arraycopy(content, i, sendData, 0, end);
                        }
                        i += end;
                        // setValue only stores the packet on the characteristic;
                        // writeCharacteristic queues it, and its result lands in issendOk,
                        // overwritten by each packet.
                        boolean b = writeCharacteristic.setValue(sendData);
                        issendOk = bluetoothGatt.writeCharacteristic(writeCharacteristic);
                        count++;
                        CommonUtil.Log(1, "-----BLESHIX 写特征设置值结果：" + b + "  isOk:" + issendOk + "  第 " + count + " 包数据");

                        // The loop ends once i reaches content.length; empty content still sends
                        // one zero-length first packet before stopping.
                        isHaveData = i < content.length;
                    }
                }
            };
            thread.start();
        } else {
            //非虚蓝数据不分包发送，直接全部发送
            bleDid = bleName;
            content = TypeConversion.hexString2Bytes(TypeConversion.string2HexString(s));//发送命令
            isWriteOk = writeCharacteristic.setValue(content);
            // This result only says the write was queued; the device's answer arrives later in
            // onCharacteristicWrite.
            boolean isOk = bluetoothGatt.writeCharacteristic(writeCharacteristic);
            CommonUtil.Log(1, "-----BLESHIX 写特征设置值结果：" + isWriteOk + "  isOk:" + isOk);
            return isOk;
        }
        return true;
    }

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice bluetoothDevice;

    /**
     * Client returned by connectGatt and used by sendWifiConfig, onMtuChanged and onDestroy; it
     * stays null until connectWifi runs in BLE mode.
     */
    BluetoothGatt bluetoothGatt;
    private BluetoothGattService bluetoothGattService;

    /**
     * These are 16-bit UUIDs in the Bluetooth base UUID form, kept lowercase because
     * onServicesDiscovered compares them with UUID.toString(), which yields lowercase hex.
     */
    public final static String SERVICE_UUID = "0000ffff-0000-1000-8000-00805f9b34fb";//服务uuid

    public final static String WRITE_UUID = "0000ff01-0000-1000-8000-00805f9b34fb";//写特征uuid

    public static final String READ_UUID = "0000ff03-0000-1000-8000-00805f9b34fb";//读特征uuid

    /**
     * Filled in by onServicesDiscovered; while writeCharacteristic is null, sendWifiConfig sends
     * nothing and returns false.
     */
    private BluetoothGattCharacteristic readCharacteristic, writeCharacteristic;

    /**
     * These callbacks run off the main thread, so their only UI effect is the message posted to
     * mHandler; the rest sets fields and flags.
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {


        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);

        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);

        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // The MTU request follows only a connected state, and its successful result in
            // onMtuChanged starts service discovery once more.
            if (newState == BluetoothProfile.STATE_CONNECTED) {//连接成功
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (!CommonUtil.SHIX_isTxDid(bleName)) {

                        // An MTU of 128 allows single writes of up to 125 bytes, which the unsplit
                        // path in sendWifiConfig needs. SHIX_isTxDid devices skip it and use
                        // 20-byte packets instead.
                        boolean isSet = bluetoothGatt.requestMtu(128); // 设置 MTU

                        CommonUtil.Log(1, "-----BLESHIX   设置isSetMtu: " + isSet);

                    }

                }

            }

            // This switch looks at status alone, so a GATT_SUCCESS status schedules the config
            // send and starts discovery whatever newState is; the other cases only log.
            switch (status) {

                case BluetoothGatt.GATT_SUCCESS:
                    Log.w("连接回调：", "-----BLESHIX BluetoothGatt.GATT_SUCCESS");
                    Log.w("连接回调：", "-----BLESHIX BluetoothGatt.GATT_SUCCESS1");
                    // The config write is only queued here, and discoverServices runs after it.
                    // The 2 or 3 second delay gives discovery time to set writeCharacteristic; if
                    // it is still null, sendWifiConfig returns false and queues no retry.
                    if (!CommonUtil.SHIX_isTxDid(bleName)) {//不是虚蓝
                        Message message = new Message();
                        message.what = 0;
                        mHandler.sendMessageDelayed(message, 2000);
                    } else {
                        //如果是虚蓝直接发送拼接字符串
                        Message message = new Message();
                        message.what = 0;
                        mHandler.sendMessageDelayed(message, 3000);
                    }

                    gatt.discoverServices();//打印服务

                    Log.w("连接回调：", "-----BLESHIX BluetoothGatt.GATT_SUCCESS2");
                    break;

                case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                    //没有读的权限
                    Log.w("连接回调：", "-----BLESHIX BluetoothGatt.GATT_READ_NOT_PERMITTED");
                    break;

                case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                    Log.w("连接回调：", "-----BLESHIX BluetoothGatt.GATT_CONNECTION_CONGESTED");
                    break;

                case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                    Log.w("连接回调：", "-----BLESHIX BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION");
                    break;

                case BluetoothGatt.GATT_INVALID_OFFSET:
                    Log.w("连接回调：", "-----BLESHIX BluetoothGatt.GATT_INVALID_OFFSET");
                    break;

                case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                    Log.w("连接回调：", "-----BLESHIX BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED");
                    break;

                case BluetoothGatt.GATT_FAILURE:
                    Log.w("连接回调：", "-----BLESHIX BluetoothGatt.GATT_FAILURE");
                    break;

                case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                    Log.w("连接回调：", "-----BLESHIX BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION");
                    break;
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            CommonUtil.Log(1, "-----BLESHIX   onServicesDiscovered: ");
            // The last service whose UUID equals SERVICE_UUID is kept, and the second discovery
            // pass that follows onMtuChanged finds it again and reassigns the same fields.
            List<BluetoothGattService> services = gatt.getServices();

            for (BluetoothGattService service : services) {

                CommonUtil.Log(1, "-----BLESHIX  ---: " + service.getUuid().toString());

                if (service.getUuid().toString().equals(SERVICE_UUID)) {

                    bluetoothGattService = service;

                    CommonUtil.Log(1, "-----BLESHIX   获取到: ");

                }

            }

            // Without the service, both characteristic fields keep what they held, null on a first
            // pass, and sendWifiConfig will then return false.
            if (bluetoothGattService == null) {

                CommonUtil.Log(1, "-----BLESHIX setupService()-->bluetoothGattService == null");
                return;
            }

            List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();

            for (BluetoothGattCharacteristic characteristic : characteristics) {

                CommonUtil.Log(1, "-----BLESHIX 11 ---: " + characteristic.getUuid().toString());

                // Any other characteristic in the service is only logged.
                if (characteristic.getUuid().toString().equals(READ_UUID)) {

                    readCharacteristic = characteristic;

                    CommonUtil.Log(1, "-----BLESHIX READ_UUID readCharacteristic:" + readCharacteristic);

                } else if (characteristic.getUuid().toString().equals(WRITE_UUID)) {

                    writeCharacteristic = characteristic;
                    CommonUtil.Log(1, "-----BLESHIX WRITE_UUID writeCharacteristic:" + writeCharacteristic);

                } else {

                    CommonUtil.Log(1, "-----BLESHIX setupService()-->uuid == null");

                }

            }

            if (readCharacteristic == null) {

                CommonUtil.Log(1, "-----BLESHIX setupService()-->readCharacteristic == null");

            }

            if (writeCharacteristic == null) {

                CommonUtil.Log(1, "-----BLESHIX setupService()-->writeCharacteristic == null");

            }

            // Notifications need both this local flag and the client configuration descriptor
            // write below; ENABLE_NOTIFICATION_VALUE is written to every descriptor of the read
            // characteristic, and notifications then reach onCharacteristicChanged.
            gatt.setCharacteristicNotification(readCharacteristic, true);

            List<BluetoothGattDescriptor> descriptors = readCharacteristic.getDescriptors();

            for (BluetoothGattDescriptor readDescriptor : descriptors) {

                readDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                gatt.writeDescriptor(readDescriptor);

            }

        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }


        //写入回调
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            CommonUtil.Log(1, "写入回调!!");
            if (characteristic.getValue() == null) {

                CommonUtil.Log(1, "-----BLESHIX characteristic.getValue() == null");

                return;
            }

            String strw = characteristic.getValue().toString();
            if (status == BluetoothGatt.GATT_SUCCESS) {//成功操作
                CommonUtil.Log(1, "-----BLESHIX 写入成功：" + strw.length() + "  " + strw.toString());
                // A successful write raises isCheckDev, which sendWifiConfig has normally already
                // done; failures are only logged and do not stop the poller.
                isCheckDev = true;
            } else if (status == BluetoothGatt.GATT_FAILURE) {//操作到一半失败
                CommonUtil.Log(1, "-----BLESHIX 写入失败：" + strw);
            } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                CommonUtil.Log(1, "-----BLESHIX 没有权限！");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Notifications from the read characteristic are only logged as hex and change no
            // progress or flag.
            byte[] bytes = characteristic.getValue();

            CommonUtil.Log(1, "-----BLESHIX 收到数据str:" + TypeConversion.bytes2HexString(bytes, bytes.length));
        }


        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);

        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

        }


        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);

        }


        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);

        }


        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            CommonUtil.Log(1, "-----BLESHIX   onMtuChanged: " + mtu + "  status:" + status);

            // After a successful MTU change discovery runs again, so onServicesDiscovered can run
            // twice on one connection.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                bluetoothGatt.discoverServices();
                CommonUtil.Log(1, "-----BLESHIX   重新扫描服务: ");
            }

        }
    };

    /**
     * Lowercase hex digits indexed by nibble value 0 to 15.
     */
    private static final char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Two lowercase hex digits per byte, high nibble first. For 0xA5, which is -91 as a Java byte,
     * the int is 0xFFFFFFA5, so b >>> 4 & 0xf is 0xA and b & 0xf is 5, giving a5; the mask removes
     * the sign-extended bits.
     */
    private static String bytesToHexString(byte[] bytes) {

        char[] buf = new char[bytes.length * 2];

        int index = 0;

        for (byte b : bytes) { // 利用位运算进行转换

            buf[index++] = HEX_CHAR[b >>> 4 & 0xf];

            buf[index++] = HEX_CHAR[b & 0xf];

        }

        return new String(buf);

    }

    /**
     * Reverse of bytesToHexString for an even-length hex string: ff01 gives {-1, 1}, since 255
     * cast to byte is -1. Null or blank input gives an empty array, an odd final digit is dropped,
     * and a non-hex pair throws NumberFormatException.
     */
    private static byte[] hexStringToBytes(String hexString) {

        if (hexString == null || hexString.trim().equals("")) {

            return new byte[0];

        }

        byte[] bytes = new byte[hexString.length() / 2];

        for (int i = 0; i < hexString.length() / 2; i++) {

            String subStr = hexString.substring(i * 2, i * 2 + 2);

            bytes[i] = (byte) Integer.parseInt(subStr, 16);

        }

        return bytes;
    }


    /**
     * Reports only through the log whether startAdvertising's request was accepted; errorCode is
     * one of AdvertiseCallback's ADVERTISE_FAILED_ constants.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Log.e("test", "devuser BLE广播开启成功");
        }

        @Override
        public void onStartFailure(int errorCode) {
            Log.e("test", "devuser BLE广播开启失败,错误码:" + errorCode);
        }
    };


    /**
     * Advertises a 7-byte header, four 'n' bytes then limitLength, type and total each cut to
     * their low 8 bits, followed by bs, as manufacturer data with id 0x4104 in both the
     * advertisement and the scan response. It uses bluetoothAdapter, which only connectWifi's BLE
     * branch sets. For example, bs of 10 bytes gives a 17-byte payload, and total 300 becomes the
     * byte 44.
     */
    public void startAdvertising(String name, byte[] bs, int limitLength, int type, int total) {

        // A timeout of 0 means no time limit, so the advertisement runs until stopped, and it is
        // non-connectable, so scanners can only read the data.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                // 广播模式与广播间隔有关，间隔越小耗电越大
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                // 设置广播持续的时间 （0-180000）
                .setTimeout(0).setConnectable(false).build();

        byte data[] = new byte[]{'n', 'n', 'n', 'n', (byte) limitLength, (byte) type, (byte) total};//新增报头
        data = combineArrays(data, bs);


        Log.e("send", "send:" + data.length + "  size:" + total + "  count:" + limitLength + "  nowcount:" + type);

        Log.e("send", "send" + type + " : " + bytesToHexString(data));

        AdvertiseData dataContent = new AdvertiseData.Builder().setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(true)
                .addManufacturerData(0x4104, data)
                .build();

        // setName renames the phone's local Bluetooth adapter, not only this advertisement;
        // setIncludeDeviceName(false) keeps the name out of the packet.
        bluetoothAdapter.setName(name);

        UUID uuid = UUID.randomUUID();

        AdvertiseData resultData = new AdvertiseData.Builder()
                .addManufacturerData(0x4104, data)
                .build();

        // getBluetoothLeAdvertiser returns null when the adapter is off or cannot advertise.
        final BluetoothLeAdvertiser bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        bluetoothLeAdvertiser.startAdvertising(settings, dataContent, resultData, mAdvertiseCallback);


        return;
    }


    /**
     * Concatenates the arrays in argument order into one new array, so {1,2} and {3} give {1,2,3};
     * every argument must be non-null.
     */
    private static byte[] combineArrays(byte[]... arrays) {
        // 计算所有字节数组的总长度
        int totalLength = 0;
        for (byte[] array : arrays) {
            totalLength += array.length;
        }

        // 创建用于保存混合后数组的新字节数组
        byte[] mergedArray = new byte[totalLength];

        // 将所有字节数组合并
        int destPos = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, mergedArray, destPos, array.length);
            destPos += array.length;
        }

        return mergedArray;
    }

    /**
     * Returns the current SSID without quotes, or null ssid when Wi-Fi is off or the list of saved
     * networks is unavailable.
     */
    private String getWifiSSID() {
        String ssid = "null ssid";
        mWifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();

            // An SSID containing any of these substrings is kept as getConnectionInfo reports it;
            // any other is replaced by the SSID of the saved configuration with the same network
            // id, when one is found.
            if (ssid.indexOf("DGO") >= 0 || ssid.indexOf("EEE") >= 0
                    || ssid.indexOf("DDD") >= 0 || ssid.indexOf("AAA") >= 0
                    || ssid.indexOf("DGK") >= 0) {
            } else {
                int netId = wifiInfo.getNetworkId();
                List<WifiConfiguration> configure = mWifiManager.getConfiguredNetworks();
                if (configure == null) {
                    return "null ssid";
                }
                Iterator<WifiConfiguration> iterator = configure.iterator();

                WifiConfiguration wifiConfiguration = null;

                if (iterator != null) {
                    while (iterator.hasNext()) {
                        WifiConfiguration wifi = iterator.next();
                        if (wifi.networkId == netId) {
                            wifiConfiguration = wifi;
                            break;
                        }
                    }
                    if (wifiConfiguration != null) {
                        ssid = wifiConfiguration.SSID;
                    }
                }
            }
            // One pair of surrounding quotes is removed, so a quoted "Home" becomes Home and
            // unquoted names pass through; the null test covers a saved configuration whose SSID
            // is null.
            if (ssid != null) {
                int len = ssid.length();
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, len - 1);
                }
            }
        }
        return ssid;
    }

    /**
     * Acts only while isCheckDev is false: it raises the flag so the poller starts online checks
     * and posts HANDLER_DEVREC to show a line built from the field wifiPass. The result, DeviceID
     * and wifi arguments are only logged, and later calls do nothing.
     */
    @Override
    public void callBackConfigWifiResult(int result, String DeviceID, String wifiName, String wifiPassword) {
        CommonUtil.Log(1, "callBackConfigWifiResult config:" + result + "  devDid:" + DeviceID + "  wifiName:" + wifiName);
        if (!isCheckDev) {
            isCheckDev = true;
            sb.append(getString(R.string.wifi_config_setting_wifi_take_over) + ": " + wifiPass + "\n");
            mHandler.sendEmptyMessage(HANDLER_DEVREC);
        }
    }

    /**
     * Background poller that ends when isCheckSTATU turns false, time runs out (progress 400) or
     * the device is reported online.
     */
    private class WifiConfigThread extends Thread {
        @Override
        public void run() {

            // Each pass ends by sleeping 1 s and adding 2, so while isCheckDev is false progress
            // climbs from 0 to 80 in 40 passes, about 40 s, after which the poller raises
            // isCheckDev itself.
            while (isCheckSTATU) {

                if (isCheckDev) {

                    // A checking pass adds 10 plus 3 here and 2 at the end, 15 in all, over about
                    // 1.6 s plus the native call. Starting from 80 the pass values run 80, 95, ...
                    // 395; the pass starting at 395 reaches 408 and breaks before checking, so 21
                    // online checks are made.
                    progress += 10;
                    for (int i = 0; i < 3; i++) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        progress += 1;
                        mHandler.sendEmptyMessage(HANDLER_CHECKSTATU);
                    }

                    // Time has run out and the handler shows the retry dialog: no late check.
                    if (progress >= 400)
                        break;
                    // strDID is checked in both modes, and a result from 0 to 60 counts as online.
                    int p2pstate = NativeCaller.PPPPCheckDevOnline(strDID);
                    CommonUtil.Log(1, "PPPPCheckDevOnline:" + p2pstate);
                    // On success progress jumps to 400 so the label reads 100%, and the break ends
                    // the thread before the trailing count; any other result is appended to the
                    // status text and polling goes on.
                    if (p2pstate >= 0 && p2pstate <= 60) {
                        progress = 400;
                        sb.append(getString(R.string.wifi_config_setting_wifi_success) + "\n");
                        mHandler.sendEmptyMessage(HANDLER_CHECKDEVONLINE);
                        break;
                    } else {
                        sb.append(getString(R.string.wifi_config_setting_wifi_register_to_cloud) + ":" + p2pstate + "\n");
                        mHandler.sendEmptyMessage(HANDLER_CHECKDEV);
                    }

                } else {
                    // The exact match on 80 is reached because non-checking passes move progress
                    // from 0 in steps of 2.
                    if (progress == 80) {
                        isCheckDev = true;
                    }

                }
                // This trailing count runs on every pass that did not break, checking or not.
                for (int i = 0; i < 2; i++) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    progress += 1;
                    mHandler.sendEmptyMessage(HANDLER_CHECKSTATU);
                }
            }

        }

    }
}

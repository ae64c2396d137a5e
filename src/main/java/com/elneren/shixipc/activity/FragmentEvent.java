package com.elneren.shixipc.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.bumptech.glide.Glide;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.elneren.shixipc.BaseFragment;
import com.elneren.shixipc.R;
import com.elneren.shixipc.adapter.EventCloudAdapter;
import com.elneren.shixipc.bean.CloudBean;
import com.elneren.shixipc.bean.OsMode;
import com.elneren.shixipc.system.ContentCommon;
import com.elneren.shixipc.system.SystemValue;
import com.elneren.shixipc.utils.CommonUtil;
import com.elneren.shixipc.view.CustomDialog;
import com.elneren.shixipc.view.Effectstype;
import com.elneren.shixipc.view.LottieTabView;
import com.elneren.shixipc.view.NiftyDialogBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * Acts as its own calendar-select, year-change and click listener, and implements
 * FragmentCameraList.RefreshInterface so that a device-list change elsewhere reloads this screen
 * through CallBackDelRefresh.
 */
public class FragmentEvent extends BaseFragment implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, View.OnClickListener, FragmentCameraList.RefreshInterface {

    TextView mTextMonthDay;
    TextView mTextYear;
    TextView mTextLunar;
    TextView mTextCurrentDay;
    CalendarView mCalendarView;
    RelativeLayout mRelativeTool;
    private int mYear;
    CalendarLayout mCalendarLayout;

    RecyclerView mRecyclerView;
    TextView tv_developer;
    private LottieTabView tab_view_main;

    /**
     * Message codes for mHandler, the path by which OSS callbacks on worker threads hand results
     * to the main thread before any view or list below is touched.
     */
    private final int EVENT_FOUND = 1;
    private final int LIST_CHANGED = 2;
    private final int DATE_FOUND = 3;
    private final int REFRESH = 4;
    private final int REFRESHAll = 5;

    /**
     * Rows for the event list, kept sorted newest first by the EVENT_FOUND case; cleared whenever
     * the device or the selected day changes, and also indexed by delPosition when a delete
     * succeeds.
     */
    private ArrayList<CloudBean> datas = new ArrayList<>();
    private EventCloudAdapter adapter;
    /**
     * strDid keeps the device id exactly as listed in SystemValue and is used for the per-device
     * share values; did is the working copy that initData may extend with a stored cloud key,
     * upper-case and re-hyphenate, and it goes into OSS prefixes and local file names.
     */
    private String strDid;
    private String did;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment (the main thread for a normal fragment), and messages are handled one
     * at a time in the order sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_FOUND:
                    String path = msg.getData().getString("path");
                    CommonUtil.Log(1, "path:" + path);
                    // path is the full OSS key under did/photos/<day>/; only its last segment, the
                    // file name, carries the time and event type.
                    String fileName = path.substring(path.lastIndexOf("/") + 1);

                    CommonUtil.Log(1, "fileName:" + fileName);

                    // The parsing below reads fixed character positions up to index 18 plus the
                    // character after the last dash, so names shorter than 21 characters are
                    // dropped without a row.
                    if (fileName.length() < 21) {
                        return;
                    }

                    // Characters 0–9 become the day and characters 11–18 the clock part with
                    // dashes turned into colons, joined by two spaces; e.g. a name starting
                    // "AAAA-BB-CC_dd-ee-ff" yields "AAAA-BB-CC  dd:ee:ff".
                    String time = fileName.substring(0, 10) + "  " + fileName.substring(11, 19).replace("-", ":");
                    // The type is the single character just after the last dash; for a name ending
                    // "-2.jpg" it is "2". Integer.parseInt throws if that character is not a
                    // digit, and showPic later maps 2 and 3 to specific titles.
                    String type = fileName.substring(fileName.lastIndexOf("-") + 1, fileName.lastIndexOf("-") + 2);
                    String OsName = msg.getData().getString("OsName");
                    String OsID = msg.getData().getString("OsID");
                    String OsSe = msg.getData().getString("OsSe");
                    String OsPoint = msg.getData().getString("OsPoint");
                    CloudBean cloudBean = new CloudBean();
                    cloudBean.setOsID(OsID);
                    cloudBean.setOsName(OsName);
                    cloudBean.setOsSe(OsSe);
                    cloudBean.setOsPoint(OsPoint);
                    cloudBean.setCloudPath(path);
                    cloudBean.setStrDid(did);
                    cloudBean.setFileName(fileName);
                    cloudBean.setCreateTime(time);
                    cloudBean.setType(Integer.parseInt(type));
                    // Duplicates are detected by createTime alone, so two keys with the same
                    // timestamp, even from different buckets, give one row, and the first one to
                    // arrive is kept.
                    boolean isExist = false;

                    for (CloudBean bean : datas) {
                        if (bean.getCreateTime().equals(cloudBean.getCreateTime())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {
                        return;
                    }

                    datas.add(cloudBean);

                    // Sorts descending by the createTime text; because that text comes from fixed
                    // positions, string order follows time order as long as those positions hold
                    // zero-padded digits.
                    Collections.sort(datas, new Comparator<CloudBean>() {
                        @Override
                        public int compare(CloudBean o1, CloudBean o2) {
                            return o2.getCreateTime().compareTo(o1.getCreateTime());
                        }
                    });


                    // The same list object is handed to the adapter each time and a full refresh
                    // is requested, since an insert can land anywhere after sorting.
                    adapter.setDatas(datas);
                    adapter.notifyDataSetChanged();

                    break;
                case LIST_CHANGED:
                    CommonUtil.Log(1, "------------------");
                    adapter.notifyDataSetChanged();
                    break;
                case DATE_FOUND:
                    // DATE_FOUND carries one key from did/dates/ plus the bucket name, key pair
                    // and endpoint that listed it, so the day can later be queried in the right
                    // bucket.
                    String path1 = msg.getData().getString("path");
                    String OsName1 = msg.getData().getString("OsName");
                    String OsID1 = msg.getData().getString("OsID");
                    String OsSe1 = msg.getData().getString("OsSe");
                    String OsPoint1 = msg.getData().getString("OsPoint");
                    CommonUtil.Log(1, "OSS---getFiles OsName1:" + OsName1 + "  OsID1:" + OsID1 + "  OsPoint:" + OsPoint1 + "  path1:" + path1);
                    // Null keys and keys shorter than 10 characters are skipped; the last path
                    // segment must start with eight digits read as year (0–3), month (4–5) and day
                    // (6–7) in the parsing below.
                    if (path1 == null || path1.length() < 10) {
                        return;
                    }
                    String date = path1.substring(path1.lastIndexOf("/") + 1);
                    OsMode osMode = new OsMode();
                    osMode.setOsName(OsName1);
                    osMode.setOsID(OsID1);
                    osMode.setOsSe(OsSe1);
                    osMode.setOsPoint(OsPoint1);
                    osMode.setOsDate(date);
                    // One OsMode is appended per dates key per listing, with no duplicate check;
                    // onCalendarSelect scans this list for entries whose OsDate equals
                    // selectedDate.
                    listOsMode.add(osMode);
                    Log.e("getOsMode", " listOsMode.size: " + listOsMode.size());

                    CommonUtil.Log(1, "date:" + date);
                    // Marks the day with a dot in the main colour; getActivity() supplies the
                    // colour, so the fragment must still be attached when this message is handled.
                    setSchemeCalendar(Integer.parseInt(date.substring(0, 4)),
                            Integer.parseInt(date.substring(4, 6)),
                            Integer.parseInt(date.substring(6, 8)),
                            getActivity().getResources().getColor(R.color.color_H_Main),
                            "●");

                    break;
                case REFRESH:
                    // Removes the row at delPosition, which ShowDel stored before the delete
                    // request was sent, so datas must not have been reloaded or reordered between
                    // the tap and the OSS success callback.
                    datas.remove(delPosition);
                    adapter.notifyItemRemoved(delPosition);
                    break;

            }
        }
    };


    /**
     * A public no-argument constructor lets the framework re-create the fragment after a
     * configuration change or process restart.
     */
    public FragmentEvent() {
    }

    /**
     * The day being shown, as an eight-character yyyyMMdd string built with isDatePassTen; it
     * forms the photos prefix in getDeviceData and the key in delAllObject, and it is compared
     * with each OsMode date.
     */
    private String selectedDate;
    private CustomDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initAdapter and getDevlData, which use mRecyclerView,
        // mCalendarView and tv_developer; the popup is built before any row can be tapped so
        // showPic finds its views ready.
        View rootView = inflater.inflate(R.layout.fragmenet_event, container, false);
        setLinearSystemBarHeight(rootView);
        initView(rootView);
        initAdapter();

        initExitPopupWindow_re();
        java.util.Calendar instance = java.util.Calendar.getInstance();
        // java.util.Calendar months start at 0, hence the +1; e.g. month index 0 and day 5 give
        // the year followed by "01" and "05".
        selectedDate = instance.get(java.util.Calendar.YEAR) + isDatePassTen(instance.get(java.util.Calendar.MONTH) + 1) + isDatePassTen(instance.get(java.util.Calendar.DATE));

        CommonUtil.Log(1, "selectedDate:" + selectedDate);
        getDevlData();
        return rootView;
    }


    private TextView textView;
    private TextView textView_name;

    /**
     * Builds the full-screen preview popup once and keeps its views in fields; showPic fills
     * textView and imageView and shows it, and buttonPlay1 is routed through onClick to playVideo.
     */
    public void initExitPopupWindow_re() {
        popv_re = LayoutInflater.from(getActivity()).inflate(R.layout.popup_cloud, null);

        textView = popv_re.findViewById(R.id.textView);
        textView_name = popv_re.findViewById(R.id.textView_name);

        imageView = popv_re.findViewById(R.id.imageView);
        buttonPlay1 = popv_re.findViewById(R.id.buttonPlay1);
        buttonPlay1.setOnClickListener(this);
        popupWindow_re = new PopupWindow(popv_re, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_re.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_re.setFocusable(true);
        popupWindow_re.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it on older platform versions; a transparent ColorDrawable meets that without changing
        // the look.
        popupWindow_re.setBackgroundDrawable(new ColorDrawable(0));

        cancel = popv_re.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_re.dismiss();
            }
        });
        popv_re.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // picPath is the local snapshot file set by showPic, so sharing only works after a
                // row has been opened.
                if (picPath != null) {
                    shareImage(picPath);
                }
            }
        });
        popupWindow_re.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow_re.dismiss();
            }
        });

        // Touches outside the popup close it; returning false in both branches leaves normal event
        // handling to the popup.
        popupWindow_re.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_re.dismiss();
                    return false;
                }
                return false;
            }
        });
    }


    /**
     * Normalises did before listing. A cloud key saved under did+"CLOUDKEY" is appended when
     * longer than three characters; then NativeCaller.PPPPCheckDid decides whether the id is only
     * upper-cased or rebuilt with dashes.
     */
    private void initData() {
        CommonUtil.Log(2, "SHIXCLOUD  test:" + did);
        String cloudKey = CommonUtil.GetCommonShareStringValue(getActivity(), did + "CLOUDKEY", "");
        if (cloudKey != null && cloudKey.length() > 3) {
            did += cloudKey;
        }
        if (NativeCaller.PPPPCheckDid(did) == 1) {
            did = did.toUpperCase();
        } else {
            did = did.toUpperCase().replaceAll("-", "");
            // The rebuild needs at least eight characters after dash removal and at least the
            // prefix length plus six, or substring throws.
            String strMiddle = did.substring(0, 8);
            strMiddle = CommonUtil.getLetter(strMiddle);
            if (strMiddle == null || strMiddle.length() < 1) {
                showToast(getString(R.string.pppp_status_invalid_id));
                return;
            }
            // Only the length of the getLetter result is used: with a three-character result,
            // "ABC123456XYZ" becomes "ABC" + "-" + "123456" + "-" + "XYZ".
            did = did.substring(0, strMiddle.length()) + "-" + did.substring(strMiddle.length(), strMiddle.length() + 6) + "-" + did.substring(strMiddle.length() + 6);
        }
        CommonUtil.Log(1, "ClouDateActivity did:" + did);

        // Ids beginning DGK or KLXA are listed in the hdwificam bucket with getOSSOther left as it
        // is; other ids clear getOSSOther first and are listed in shixdev.
        if (did.startsWith("DGK") || did.startsWith("KLXA")) {
            getFiles("hdwificam");
        } else {
            getOSSOther = false;
            getFiles("shixdev");
        }
    }

    /**
     * getOSSOther lets a successful getTimeData request the shixdev bucket once; listRetried
     * allows one initData re-run after a service error and is cleared whenever the device changes.
     */
    private boolean getOSSOther;
    private boolean listRetried;

    /**
     * Bucket name, access key id, secret and endpoint last chosen by getFiles; getAllVideoPath
     * also overwrites OsName so getOsNameVideoPath checks the right bucket.
     */
    private String OsName;
    private String OsID;
    private String OsSe;
    private String OsPoint;
    /**
     * Shared client, replaced by getTimeData, getDeviceData, getObjectSample and delObject and
     * read by getOsNameVideoPath, MyAsyncTask and delAllObject.
     */
    private OSSClient oss;

    /**
     * Maps a bucket name to a key pair from NativeCaller and an OSS region endpoint; a null or
     * one-character name falls back to choosing by the DGK/KLXA prefix, and an unrecognised name
     * leaves the previous four values in place.
     */
    private void getFiles(String os) {
        if (os == null || os.length() < 2) {
            if (did.startsWith("DGK") || did.startsWith("KLXA")) {
                OsName = "hdwificam";
                OsID = NativeCaller.SHIXGetAPPKey();
                OsSe = NativeCaller.SHIXGetAPPSer();
                OsPoint = "https://oss-cn-hongkong.aliyuncs.com";

            } else {
                OsName = "shixdev";
                OsID = NativeCaller.SHIXGetAPPKey1(1);
                OsSe = NativeCaller.SHIXGetAPPSer1(1);
                OsPoint = "https://oss-cn-shenzhen.aliyuncs.com";
            }
        } else {
            if (os.equals("hdwificam")) {
                OsName = "hdwificam";
                OsID = NativeCaller.SHIXGetAPPKey();
                OsSe = NativeCaller.SHIXGetAPPSer();
                OsPoint = "https://oss-cn-hongkong.aliyuncs.com";
            } else if (os.equals("shixdev")) {
                OsName = "shixdev";
                OsID = NativeCaller.SHIXGetAPPKey1(1);
                OsSe = NativeCaller.SHIXGetAPPSer1(1);
                OsPoint = "https://oss-cn-shenzhen.aliyuncs.com";
            } else if (os.equals("xjpcycz")) {
                OsName = "xjpcycz";
                OsID = NativeCaller.SHIXGetAPPKey1(4);
                OsSe = NativeCaller.SHIXGetAPPSer1(4);
                OsPoint = "https://oss-ap-southeast-1.aliyuncs.com";
            } else if (os.equals("shixdev2")) {
                OsName = "shixdev2";
                OsID = NativeCaller.SHIXGetAPPKey1(1);
                OsSe = NativeCaller.SHIXGetAPPSer1(1);
                OsPoint = "https://oss-cn-shenzhen.aliyuncs.com";
            }
        }
        Log.d("OSS AyncListObjects", "OSS---getFiles start OsName:" + OsName + "  did:" + did + " OsID:" + OsID);
        // The values are copied into locals because the anonymous Runnable can only capture
        // effectively final variables, which also fixes what this listing uses even if another
        // getFiles call changes the fields.
        String finalOsName = OsName;
        String finalOsID = OsID;
        String finalOsSe = OsSe;
        String finalOsPoint = OsPoint;
        // A plain thread is needed because getTimeData blocks on waitUntilFinished until its
        // listing callback has run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getTimeData(finalOsName, finalOsID, finalOsSe, finalOsPoint);
            }
        }).start();
    }

    /**
     * Records, for each day key found, which bucket and credentials hold it; filled by DATE_FOUND
     * and cleared on device changes.
     */
    private List<OsMode> listOsMode = new ArrayList<>();

    /**
     * Lists the dates keys of one bucket, sends each as a DATE_FOUND message, then starts
     * getDeviceData for selectedDate in the same bucket. On a service error it restores did to
     * strDid and re-runs initData, at most once per device selection.
     */
    private void getTimeData(String osName, String osID, String osSe, String osPoint) {
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(osID, osSe);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        conf.setMaxLogSize(5 * 100);

        // getActivity() is called from this worker thread, so the fragment must still be attached;
        // the application context is what the client keeps.
        oss = new OSSClient(getActivity().getApplicationContext(), osPoint, credentialProvider, conf);

        ListObjectsRequest listObjects = new ListObjectsRequest(osName);
        String prefix = did + "/dates/";
        listObjects.setPrefix(prefix);
        // Only one page of up to 500 keys is requested and no continuation marker is followed.
        listObjects.setMaxKeys(500);

        Log.d("OSS AyncListObjects", "OSS---start OsName:" + osName + "  did:" + did + " OsID:" + osID);
        OSSAsyncTask task = oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                Log.d("OSS AyncListObjects", "OSS Success!  size:" + result.getObjectSummaries().size());
                for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                    Log.d("OSS AyncListObjects", "OSS object: " + result.getObjectSummaries().get(i).getKey() + " " + result.getObjectSummaries().get(i).getETag() + " " + result.getObjectSummaries().get(i).getLastModified());
                    String path = result.getObjectSummaries().get(i).getKey();
                    Log.d("path", "onSuccess: path" + path);
                    // Each key goes out as its own message with the bucket details attached, so
                    // the handler can link that day to the bucket that listed it.
                    Message message = mHandler.obtainMessage();
                    message.what = DATE_FOUND;
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bundle.putString("OsName", osName);
                    bundle.putString("OsID", osID);
                    bundle.putString("OsSe", osSe);
                    bundle.putString("OsPoint", osPoint);

                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
                // This branch runs on every success, zero keys included: the first time
                // getOSSOther is false it is set and the shixdev bucket is listed as well.
                if (result.getObjectSummaries().size() >= 0) {
                    if (!getOSSOther) {
                        getOSSOther = true;
                        getFiles("shixdev");
                    }

                }

                // getDeviceData blocks until its own listing finishes, so it gets a fresh thread
                // instead of holding the OSS callback thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceData(osName, osID, osSe, osPoint);
                    }
                }).start();
            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Only service errors lead to the retry below; client errors such as network
                // failures are just printed.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("OSS ErrorCode", "OSS " + serviceException.getErrorCode());
                    Log.e("OSS RequestId", "OSS " + serviceException.getRequestId());
                    Log.e("OSS HostId", "OSS " + serviceException.getHostId());
                    Log.e("OSS RawMessage", "OSS " + serviceException.getRawMessage());
                    if (!listRetried) {
                        listRetried = true;
                        // Resetting did to the unmodified id lets initData apply the cloud key and
                        // normalisation from scratch; listRetried keeps this from repeating on
                        // every further failure.
                        did = strDid;
                        initData();
                    }
                }
                Log.d("OSS AyncListObjects", "OSS---end getTimeData");
            }
        });
        // Blocks the calling worker thread until the callback above has finished.
        task.waitUntilFinished(); // 等待任务完成
    }

    /**
     * Lists up to 500 keys under did/photos/selectedDate/ and sends each as an EVENT_FOUND
     * message, where they are parsed, de-duplicated and sorted; did and selectedDate are read when
     * the prefix is built.
     */
    private void getDeviceData(String osName, String osID, String osSe, String osPoint) {
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(osID, osSe);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        oss = new OSSClient(getActivity().getApplicationContext(), osPoint, credentialProvider, conf);

        ListObjectsRequest listObjects = new ListObjectsRequest(osName);
        // e.g. with selectedDate "YYYYMMDD" the prefix is did + "/photos/YYYYMMDD/".
        String prefix = did + "/photos/" + selectedDate + "/";
        listObjects.setPrefix(prefix);
        listObjects.setMaxKeys(500);

        Log.d("OSS AyncListObjects", "OSS---start   " + prefix + "     OsName1：" + osName);
        OSSAsyncTask task = oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                Log.d("OSS AyncListObjects", "OSS CLOUDBUCKETHQ Success!  size：" + result.getObjectSummaries().size());
                for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                    Log.d("OSS AyncListObjects", "OSS object: " + result.getObjectSummaries().get(i).getKey() + " " + result.getObjectSummaries().get(i).getETag() + " " + result.getObjectSummaries().get(i).getLastModified());
                    String path = result.getObjectSummaries().get(i).getKey();

                    Log.d("TAG", "onSuccess: " + path);
                    Message message = mHandler.obtainMessage();
                    message.what = EVENT_FOUND;
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bundle.putString("OsName", osName);
                    bundle.putString("OsID", osID);
                    bundle.putString("OsSe", osSe);
                    bundle.putString("OsPoint", osPoint);

                    message.setData(bundle);
                    mHandler.sendMessage(message);

                }

            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Failures are only logged; the list keeps whatever rows it already had.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("OSS ErrorCode", "OSS " + serviceException.getErrorCode());
                    Log.e("OSS RequestId", "OSS " + serviceException.getRequestId());
                    Log.e("OSS HostId", "OSS " + serviceException.getHostId());
                    Log.e("OSS RawMessage", "OSS " + serviceException.getRawMessage());
                }
                Log.d("OSS AyncListObjects", "OSS---end getDeviceData");

            }
        });
        task.waitUntilFinished(); // 等待任务完成
    }


    private PopupWindow popupWindow_re;
    private View popv_re;
    private CloudBean cloudBean;

    /**
     * Resets per-device state (calendar marks, map, datas, retry flag, listOsMode) and reloads
     * using the first device in SystemValue.arrayList. With no devices it shows the select-device
     * text, which onCalendarSelect checks to skip fetching.
     */
    public void getDevlData() {
        // The view's marks and map are cleared together because setSchemeCalendar pushes the whole
        // map back into the calendar on every new day.
        mCalendarView.clearSchemeDate();
        map.clear();
        listRetried = false;
        datas.clear();
        List<String> deviceList = new ArrayList<>();
        for (int i = 0; i < SystemValue.arrayList.size(); i++) {
            deviceList.add(SystemValue.arrayList.get(i).getDev_Did());
        }
        Log.d("TAG", "getDevlData: " + deviceList.size());
        if (deviceList.size() >= 1) {
            strDid = deviceList.get(0);
            did = strDid;
            tv_developer.setText(strDid);
            listOsMode.clear();
            initData();
        } else {
            tv_developer.setText(getResources().getString(R.string.select_event_de));
        }
    }

    /**
     * Row taps arrive with the tapped view's id: the row body opens the snapshot preview after a
     * storage-permission check, and the delete icon asks for confirmation. cloudBean is stored on
     * any tap, and playVideo later reads it.
     */
    private void initAdapter() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EventCloudAdapter(getActivity(), new EventCloudAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                cloudBean = adapter.getDatas().get(position);
                Log.d("TAG", "onClick: " + cloudBean.toString());
                switch (view.getId()) {
                    case R.id.ll_item:
                        // Without both storage permissions the request dialog is shown and nothing
                        // opens; the user has to tap the row again after granting.
                        if (!CommonUtil.checkPermissionAll(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                            showDialogPermission(getActivity(), "使用储存权限：保存用户照片、视频等", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            return;
                        }
                        showPic(position, cloudBean.getStrDid(), cloudBean.getFileName(), cloudBean.getCreateTime(), cloudBean.getCloudPath(), null, cloudBean.getType(), cloudBean);
                        break;
                    case R.id.im_del:
                        ShowDel(position, cloudBean.getStrDid(), cloudBean.getCloudPath(), cloudBean.getCreateTime(), cloudBean);

                        break;
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Builds a calendar-library day carrying a colour and scheme text, used both as the map value
     * and to produce its map key.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        return calendar;
    }

    /**
     * Keyed by the Calendar's toString() text; getKeyStr parses each value's toString() as an int,
     * so that text must be all digits for the comparison to work.
     */
    private Map<String, Calendar> map = new HashMap<String, Calendar>();

    private void setSchemeCalendar(int year, int month, int day, int color, String text) {
        Log.d("TAG", "setSchemeCalendar: year:" + year + "  month:" + month + "  day:" + day);
        // Two equal Calendars are built, one for its key text and one as the value; the same day
        // found twice just overwrites its entry, and setSchemeDate receives the whole map so
        // earlier marks stay.
        map.put(getSchemeCalendar(year, month, day, color, text).toString(), getSchemeCalendar(year, month, day, color, text));
        mCalendarView.setSchemeDate(map);
    }

    private void initView(View rootView) {
        // Registers this fragment through a static setter on FragmentCameraList so that list can
        // call CallBackDelRefresh.
        FragmentCameraList.setRefreshInterface(this);
        tv_developer = rootView.findViewById(R.id.tv_developer);
        mCalendarLayout = rootView.findViewById(R.id.calendarLayout);
        mTextMonthDay = rootView.findViewById(R.id.tv_month_day);
        mTextYear = rootView.findViewById(R.id.tv_year);
        mTextLunar = rootView.findViewById(R.id.tv_lunar);
        mRelativeTool = rootView.findViewById(R.id.rl_tool);
        mCalendarView = rootView.findViewById(R.id.calendarView);
        mTextCurrentDay = rootView.findViewById(R.id.tv_current_day);
        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Year selection opens either way; only when the calendar is expanded are the
                // lunar and year labels hidden and the header switched to the year.
                if (!mCalendarLayout.isExpand()) {
                    mCalendarView.showYearSelectLayout(mYear);
                    return;
                }
                mCalendarView.showYearSelectLayout(mYear);
                mTextLunar.setVisibility(View.GONE);
                mTextYear.setVisibility(View.GONE);
                mTextMonthDay.setText(String.valueOf(mYear));
            }
        });
        rootView.findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToCurrent();
            }
        });
        tv_developer.setOnClickListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));
        mYear = mCalendarView.getCurYear();
        // The header reads month, month suffix, day and day suffix, e.g. month 3 and day 7 with
        // those two strings between and after.
        mTextMonthDay.setText(mCalendarView.getCurMonth() + getString(R.string.event_month) + mCalendarView.getCurDay() + getString(R.string.event_sun));
        mTextCurrentDay.setText(String.valueOf(mCalendarView.getCurDay()));

        mRecyclerView = rootView.findViewById(R.id.recyclerView);
    }

    /**
     * Stream shared by getObjectSample and MyAsyncTask, so the two downloads must not run at the
     * same time.
     */
    private FileOutputStream downloadOS;

    /**
     * buttonPlay1 in the popup starts playback; tv_developer opens a picker over the device ids in
     * SystemValue.arrayList.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonPlay1:
                playVideo(1);
                break;
            case R.id.tv_developer:

                List<String> list = new ArrayList<>();
                if (SystemValue.arrayList.size() < 1) {
                    showToast(getString(R.string.four_play_no_show));
                    return;
                }
                for (int i = 0; i < SystemValue.arrayList.size(); i++) {
                    list.add(SystemValue.arrayList.get(i).getDev_Did());
                }
                String[] items = list.toArray(new String[0]);
                if (items.length < 1) {
                    showToast(getString(R.string.four_play_no_show));
                    return;
                }
                OptionPicker picker = new OptionPicker(getActivity(), items);
                // The picker always starts on the first device, whatever is currently selected.
                picker.setOffset(2);
                picker.setSelectedIndex(0);
                picker.setTextSize(16);
                picker.setTextColor(getActivity().getResources().getColor(R.color.color_H_Main));
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(String option) {
                        CommonUtil.Log(1, "---------------选择  option：" + option);
                        showToast(option);
                    }

                    // This listener's own showToast, not the fragment's, handles the choice: it
                    // resets the same state as getDevlData plus showSize, refreshes the list at
                    // once and reloads for the picked id; isCheckd records that a manual choice
                    // was made.
                    private void showToast(String option) {
                        isCheckd = true;
                        tv_developer.setText(option);
                        strDid = option;
                        did = option;
                        datas.clear();
                        adapter.notifyDataSetChanged();
                        showSize.clear();
                        listOsMode.clear();
                        map.clear();
                        listRetried = false;
                        mCalendarView.clearSchemeDate();
                        initData();
                    }
                });
                picker.show();
                break;
        }
    }

    private Button cancel;
    private ImageView imageView;

    /**
     * delPosition and delCloudPath are written by ShowDel and read by the REFRESH case and by
     * delObject; isDelAll chooses between single and whole-day deletion in showDeleteDialog.
     */
    boolean isCheckd = false;
    private boolean isDelAll = false;
    private int delPosition;
    private String delStrDid;
    private String delCloudPath;

    private ArrayList<CloudBean> showSize = new ArrayList<>();
    private Button buttonPlay1;
    private Button buttonPlay2;
    private Button buttonPlay3;


    /**
     * Finds the recording for a snapshot key by swapping "photos" for "records" and trying .h264,
     * .media, .mj and .avi in turn, stopping at the first extension that yields any key. Network
     * calls make it blocking, and any exception returns whatever list was assigned last, possibly
     * empty.
     */
    private ArrayList<String> getAllVideoPath(String recordPath, CloudBean cloudBean) {
        OsName = cloudBean.getOsName();
        ArrayList<String> arrayList = new ArrayList<String>();
        recordPath = recordPath.replace("photos", "records");
        try {
            boolean h264 = true;
            arrayList = getOsNameVideoPath(recordPath, ".h264");
            if (arrayList.size() < 1) {
                h264 = false;
                arrayList = getOsNameVideoPath(recordPath, ".media");
            }
            // h264 is false from here on, so each later check reduces to "nothing found yet".
            if (!h264 && arrayList.size() < 1) {
                h264 = false;
                arrayList = getOsNameVideoPath(recordPath, ".mj");
            }
            if (!h264 && arrayList.size() < 1) {
                h264 = false;
                arrayList = getOsNameVideoPath(recordPath, ".avi");
            }

        } catch (Exception e) {

        }
        return arrayList;
    }

    /**
     * First tries the whole object with the photo extension replaced, e.g. ".../x.jpg" becomes
     * ".../x.h264"; if absent it probes x-1.h264 up to x-6.h264 and stops at the first missing
     * part, so the result is one whole key, a run of one to six parts starting at 1, or nothing.
     */
    private ArrayList<String> getOsNameVideoPath(String recordPath, String extension) throws ServiceException, ClientException {
        ArrayList<String> arrayList = new ArrayList<String>();
        String videoURL;
        if (recordPath.indexOf(".png") > 0) {
            videoURL = recordPath.replace(".png", extension);
        } else {
            videoURL = recordPath.replace(".jpg", extension);
        }
        // doesObjectExist sends a request and waits for the answer, using the shared oss client
        // and the OsName set by getAllVideoPath.
        if (oss.doesObjectExist(OsName, videoURL)) {
            arrayList.add(videoURL);
            Log.d("TAG", "    testURL:" + videoURL);
        } else {
            boolean isOssFile = true;
            for (int i = 1; i <= 6; i++) {
                String partURL;
                if (recordPath.indexOf(".png") > 0) {
                    partURL = recordPath.replace(".png", "-" + i + extension);
                } else {
                    partURL = recordPath.replace(".jpg", "-" + i + extension);
                }
                isOssFile = oss.doesObjectExist(OsName, partURL);
                Log.d("TAG", "i:" + i + " isOssFile :" + isOssFile + "    testURL:" + partURL);
                if (isOssFile) {
                    arrayList.add(partURL);
                } else {
                    break;
                }
            }
        }
        return arrayList;
    }

    /**
     * Runs only when the day count stored under strDid+"Cloud" is positive. The key lookup runs on
     * a new thread because each existence check blocks; the result is posted to mHandler so
     * urlList, downloadPath and the task start happen on the main thread, where AsyncTask.execute
     * belongs.
     */
    private void playVideo(int type) {
        int goodDays = CommonUtil.GetCommonShareIntValue(getActivity(), strDid + "Cloud", 0);
        CommonUtil.Log(1, "-------------------play 1 goodDays:" + goodDays + "  strDid:" + strDid);
        SystemValue.str_CloudDid = strDid;
        if (goodDays > 0) {
            String recordPath = shownCloudPath.replace("photos", "records");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> found = getAllVideoPath(recordPath, cloudBean);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            urlList = found;
                            Log.d("TAG", "onClick:  urlList:" + urlList.size() + " recordPath:" + recordPath);
                            if (urlList != null && urlList.size() >= 1) {
                                downloadPath = urlList.get(0);
                                // MyAsyncTask gets the first key, used to name the local file, and
                                // the bucket name; it then downloads every key in urlList into
                                // that one file.
                                new MyAsyncTask().execute(urlList.get(0), cloudBean.getOsName());
                            } else {
                                showToast("No video");
                            }
                        }
                    });
                }
            }).start();
        } else {
            showToast(R.string.play_cloud_state_no);
        }

    }

    /**
     * Keys of the recording being played, in part order; filled by playVideo and read by
     * MyAsyncTask, including video_size for the player.
     */
    private ArrayList<String> urlList=new ArrayList<>();

    /**
     * Bitmap shared by BitMapHandler, both savePicToSDcard overloads and shareImage.
     */
    private Bitmap bmp;
    /**
     * what 110 shows bmp and starts saving it; any other code, such as the 111 sent by
     * savePicToSDcard once its stream was opened, updates the folder label and refreshes the list.
     */
    private Handler BitMapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 110) {
                imageView.setImageBitmap(bmp);
                takePicture();
            } else {
                textView_name.setText("/mnt/sdcard/CY365/picVisitor/");
                adapter.notifyDataSetChanged();
                Log.d("test", "savePicToSDcard4");
            }
        }
    };
    private String dateTime = "";

    //******************************************保存文件********************************************/
    private void takePicture() {
        // Saving runs on a plain thread because JPEG compression and file writes are slow.
        new Thread() {
            @Override
            public void run() {
                savePicToSDcard();

            }
        }.start();

    }

    /**
     * Minute resolution, "yyyy-MM-dd_HH_mm", so two shares within the same minute reuse one file
     * name and the second overwrites the first.
     */
    private String getStrDate() {

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm");
        return sdf.format(date);
    }


    /**
     * 使用ContentResolver查询Uri指向的jpeg
     *
     * @param context
     * @param uri
     * @return
     */
    private String getFilePathByContentResolver(Context context, Uri uri) {

        // Returns null for a null uri, throws IllegalArgumentException when the query yields no
        // cursor, and returns the DATA column only when exactly one row matched; the cursor is
        // closed in every case.
        String filePath = null;
        if (null == uri) {
            return filePath;
        }
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (null == c) {
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }
        try {
            if ((c.getCount() != 1) || !c.moveToFirst()) {
            } else {
                filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            c.close();
        }
        return filePath;
    }


    /**
     * Writes bmp as a quality-60 JPEG to picPath, returning early when that file already exists;
     * both overloads are synchronized on the fragment, so they never run at the same time.
     */
    private synchronized void savePicToSDcard() {
        Log.d("test", "savePicToSDcard1");


        String filename = "";
        filename = dateTime.replace(" ", "_");
        filename = filename.replace("-", "_");
        filename = filename.replace(":", "_");

        String fileurl = picPath;

        FileOutputStream fos = null;
        try {

            File dir = new File(CommonUtil.getSDFilePath(), "CY365/picVisitor");
            if (!dir.exists())
                dir.mkdirs();

            File file1 = new File(fileurl);
            if (file1.exists()) {
                return;
            }
            Log.d("test", "savePicToSDcard1---file:" + file1.getAbsolutePath());
            fos = new FileOutputStream(file1);
            if (bmp != null) {
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos)) {
                    fos.flush();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("test", "savePicToSDcard2");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("test", "savePicToSDcard3");
                // 111 is sent whenever the stream was opened, even if compress failed; the early
                // return for an existing file leaves fos null, so nothing is sent.
                BitMapHandler.sendEmptyMessage(111);
            }

        }

    }

    /**
     * Decodes the local snapshot, saves a copy through savePicToSDcard(Bitmap) to get a shareable
     * Uri, and opens the system chooser; any exception is swallowed, so a failed share just does
     * nothing.
     */
    public void shareImage(String path) {

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            bmp = BitmapFactory.decodeFile(path);
            Uri u = savePicToSDcard(bmp);

            // Above API 23 the Uri is a FileProvider content Uri, so the receiving app needs the
            // read grant to open it.
            if (Build.VERSION.SDK_INT > 23) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, u);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.send_title)));
        } catch (Exception e) {
        }
    }

    /**
     * Writes a quality-70 JPEG into LDDDD/pic named by getStrDate. On API 24+ it returns a
     * FileProvider Uri whose authority, package name plus ".fileProvider", must match the manifest
     * provider; below that it inserts the bitmap into MediaStore, resolves the new row to a file,
     * returns its file Uri and broadcasts a media scan. It returns null when bmp is null or any
     * step throws.
     */
    private synchronized Uri savePicToSDcard(Bitmap bmp) {
        FileOutputStream fos = null;
        String savepath = "";
        String filename = getStrDate();
        Uri contentUri = null;
        try {
            File dir = new File(CommonUtil.getSDFilePath(), "LDDDD/pic");
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir, filename + ".jpg");
            fos = new FileOutputStream(file);
            if (bmp != null) {
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
                    fos.flush();
                }
                String path = file.getPath();
                if (Build.VERSION.SDK_INT > 23) {
                    contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", new File(path));

                } else {
                    savepath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bmp, "", "");
                    Log.d("test", "zhaogenghuai savepath:" + savepath);
                    if (savepath != null && savepath.length() > 0) {
                        String pathToFile = getFilePathByContentResolver(getActivity(), Uri.parse(savepath));
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        // 根据绝对路径获取file
                        File file1 = new File(pathToFile);
                        // 从file获取uri
                        contentUri = Uri.fromFile(file1);
                        intent.setData(contentUri);
                        getActivity().sendBroadcast(intent);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }
        return contentUri;
    }

//*******************************************************************oss************************************************

    public void getObjectSample(String strDid, String fileName, String cloudPath, CloudBean cloudBean) {

        // Downloads one snapshot, blocking, into CY365/cloud/<strDid><fileName> with a new client
        // built from the bean's bucket, key pair and endpoint, which also replaces the shared oss
        // field; showPic calls it from AsyncTask.doInBackground so it stays off the main thread.
        File dir = new File(CommonUtil.getSDFilePath(), "CY365/cloud");
        if (!dir.exists()) {
            dir.mkdirs();

        }
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(cloudBean.getOsID(), cloudBean.getOsSe());

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        conf.setMaxLogSize(5 * 200);
        oss = new OSSClient(getActivity().getApplicationContext(), cloudBean.getOsPoint(), credentialProvider, conf);
        CommonUtil.Log(1, "SHIXCLOUD  开始获取 OsName：" + cloudBean.getOsName());
        File file = new File(dir, strDid + fileName);
        CommonUtil.Log(1, "SHIXCLOUD getObjectSample path:" + file.getAbsolutePath());
        try {
            // downloadOS is the shared stream field, so this download must not overlap
            // MyAsyncTask's.
            downloadOS = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        CommonUtil.Log(1, "testDown1");
        GetObjectRequest get = new GetObjectRequest(cloudBean.getOsName(), cloudPath);

        try {
            GetObjectResult getObjectResult = oss.getObject(get);
            Log.d("Content-Length", "SHIXCLOUD  len:" + getObjectResult.getContentLength());

            InputStream inputStream = getObjectResult.getObjectContent();
            int len = 0;
            // The body is copied in 2 KB chunks until read returns -1.
            byte[] data = new byte[2048];
            while ((len = inputStream.read(data)) != -1) {
                Log.d("asyncGetObjectSample", "read length: " + len);
                CommonUtil.Log(1, "SHIXCLOUD len:" + len);
                downloadOS.write(data, 0, len);
            }
            inputStream.close();

            Log.d("asyncGetObjectSample", "SHIXCLOUD download success.");
            Log.d("ContentType", getObjectResult.getMetadata().getContentType());
            try {
                downloadOS.flush();
                // Closing again in the finally block has no effect on an already closed
                // FileOutputStream.
                downloadOS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (ClientException e) {
            // 本地异常
            e.printStackTrace();
            // Each error path deletes the partial file, so showPic's exists check never treats a
            // broken download as cached.
            file.delete();
        } catch (ServiceException e) {
            // 服务异常
            Log.e("SHIXCLOUD RequestId", e.getRequestId());
            Log.e("SHIXCLOUD ErrorCode", e.getErrorCode());
            Log.e("SHIXCLOUD HostId", e.getHostId());
            Log.e("SHIXCLOUD RawMessage", e.getRawMessage());
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                downloadOS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    //删除单个云存储事件
    public void delObject(CloudBean cloudBean) {
        // Deletes delCloudPath, set by ShowDel, in the bean's bucket with a fresh client built
        // from the bean's credentials; on success REFRESH removes the row at delPosition, while
        // failures are only logged and the row stays.
        DeleteObjectRequest delete = new DeleteObjectRequest(cloudBean.getOsName(), delCloudPath);
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(cloudBean.getOsID(), cloudBean.getOsSe());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        conf.setMaxLogSize(5 * 200);
        oss = new OSSClient(getActivity().getApplicationContext(), cloudBean.getOsPoint(), credentialProvider, conf);
        OSSAsyncTask task = oss.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                Log.d("asyncCopyAndDelObject", "success!:" + delCloudPath);
                mHandler.sendEmptyMessage(REFRESH);

            }

            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }


    //删除OSS中一整天的数据
    public void delAllObject() {
        // Deletes the day marker did/dates/selectedDate that getTimeData lists, in hdwificam for
        // DGK ids and shixdev otherwise, through the existing shared client, so some earlier call
        // must already have created oss.
        String key = did + "/dates/" + selectedDate;

        DeleteObjectRequest delete = new DeleteObjectRequest("shixdev", key);
        if (did != null && did.startsWith("DGK")) {
            delete = new DeleteObjectRequest("hdwificam", key);
        } else {
            delete = new DeleteObjectRequest("shixdev", key);
        }

        OSSAsyncTask task = oss.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                Log.d("asyncCopyAndDelObject", "success!:::" + did + "/photos/" + selectedDate + "/");
                mHandler.sendEmptyMessage(REFRESHAll);
            }

            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * While the year picker scrolls, the header shows only the year.
     */
    @Override
    public void onYearChange(int year) {
        mTextMonthDay.setText(String.valueOf(year));
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }


    /**
     * Rebuilds selectedDate from the calendar library's month as is, without the +1 that
     * onCreateView adds for java.util.Calendar, then clears the list. Nothing more happens while
     * no day is marked.
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        selectedDate = calendar.getYear() + isDatePassTen(calendar.getMonth()) + isDatePassTen(calendar.getDay());

        datas.clear();
        showSize.clear();
        adapter.notifyDataSetChanged();
        if (map.size() <= 0) {
            return;
        }

        //控制云存储事件 几天
        int goodDays = CommonUtil.GetCommonShareIntValue(getActivity(), strDid + "Cloud", 0);
        CommonUtil.Log(1, "goodDays:" + goodDays + "  strDid：" + strDid + "  strDid：" + selectedDate);
        // Without cloud days (goodDays <= 0), only the latest marked day or later can be opened:
        // with marked days A < B, picking A shows the refusal toast and picking B goes on to load.
        if (goodDays <= 0) {
            String key = getKeyStr(map);
            CommonUtil.Log(1, "map.size:" + map.size());
            int nowDay = Integer.parseInt(key);
            int selectDay = Integer.parseInt(selectedDate);
            CommonUtil.Log(1, "goodDays:" + goodDays + "  nowDay：" + nowDay + "  selectDay:" + selectDay);
            if (nowDay > selectDay) {
                showToast(R.string.play_cloud_state_no);
                return;
            }
        }

        mTextYear.setVisibility(View.VISIBLE);
        mTextMonthDay.setText(calendar.getMonth() + getString(R.string.event_month) + calendar.getDay() + getString(R.string.event_sun));
        mTextYear.setText(String.valueOf(calendar.getYear()));
        mTextLunar.setText(calendar.getLunar());
        mYear = calendar.getYear();

        // With no device chosen the header still updates but no listing starts.
        if (tv_developer.getText().toString().trim().equals(getString(R.string.select_event_de))) {
            return;
        }
        Log.e("getOsMode", " listOsMode.size: " + listOsMode.size());

        // Iterates over a copy of listOsMode and queries every bucket whose dates listing included
        // this day, one after another, since each getDeviceData call blocks until its listing
        // ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (OsMode osMode : new ArrayList<>(listOsMode)) {
                    if (osMode != null) {
                        if (osMode.getOsDate().equals(selectedDate)) {
                            getDeviceData(osMode.getOsName(), osMode.getOsID(), osMode.getOsSe(), osMode.getOsPoint());
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the entry whose Calendar text parses to the largest int, which for digit dates is
     * the latest marked day; ties are gathered in key order and the last one kept, and the part
     * before any "_" is returned. With marked texts "15" and "27" the result is "27"; an empty
     * map, or one with no value above 0, gives "".
     */
    private static String getKeyStr(Map<String, Calendar> m) {
        String key = null;
        Map<String, Integer> retMap = new TreeMap<String, Integer>();
        int maxValue = 0;
        for (Map.Entry<String, Calendar> entry : m.entrySet()) {
            String key1 = entry.getKey();
            int value1 = Integer.parseInt(entry.getValue().toString());
            if (value1 > maxValue) {
                //找到最大元素值
                maxValue = value1;
                if (key != null) {
                    retMap.clear();
                }
                key = key1;
                retMap.put(key1, maxValue);
            } else {
                //如果当前entry的值与上次找到的最大值相等的话，也put进retMap
                if (value1 == maxValue) {
                    retMap.put(key1, maxValue);
                }
            }
        }
        String maxKey = "";
        for (Map.Entry<String, Integer> entry : retMap.entrySet()) {
            maxKey = entry.getKey().split("_")[0];
        }
        return maxKey;
    }


    /**
     * Called through the interface registered with FragmentCameraList; reloads from the first
     * device in the list, replacing any device chosen in the picker.
     */
    @Override
    public void CallBackDelRefresh() {
        getDevlData();
        Log.d("CallBackDelRefresh", "CallBackDelRefresh:  ");
    }

    /**
     * Pads single digits to two characters so dates stay eight characters long: 5 gives "05", 12
     * gives "12".
     */
    private String isDatePassTen(int day) {
        if (day >= 10) {
            return day + "";
        } else {
            return "0" + day;
        }
    }


    /**
     * Vibrates briefly when ContentCommon.ISVISI is set, then stores position and key for the
     * REFRESH case and delObject before asking for confirmation; the record's creation time is
     * used for both dialog arguments, and only the second becomes the title.
     */
    public void ShowDel(int position, String StrDid, String cloudpath, String creatTime, CloudBean cloudBean) {
        if (ContentCommon.ISVISI) {//是否开启震动
            CommonUtil.Vibrate(getActivity(), 10);
        }

        if (cloudBean == null) {
            return;
        }
        delPosition = position;
        delStrDid = StrDid;
        delCloudPath = cloudpath;
        showDeleteDialog(creatTime, creatTime, cloudBean);
    }

    /**
     * Button1 only closes the dialog; Button2 closes it and then deletes either the whole day,
     * when isDelAll is set and cleared afterwards, or the single object of the given bean.
     */
    private void showDeleteDialog(final String strTime, final String strName, CloudBean cloudBean) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
        Effectstype effect = Effectstype.Slidetop;
        dialogBuilder.withTitle(strName).withMessage(getString(R.string.del_sucess_title)).withEffect(effect).setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        if (isDelAll) {
                            delAllObject();
                            isDelAll = false;
                        } else {
                            delObject(cloudBean);
                        }
                    }
                }).
                show();
    }


    /**
     * picPath is the local cache file of the opened snapshot; shownCloudPath is its OSS key, which
     * playVideo and the .avi fallback turn into record keys.
     */
    String picPath;
    String shownFileName;
    String shownCloudPath;

    /**
     * Builds the cache path CY365/cloud/<did><FileName>; a missing file is downloaded on an
     * AsyncTask and decoded into imageView afterwards, a cached one is decoded at once and handed
     * to Glide, and an undecodable file shows the event_cloud_bg placeholder.
     */
    public void showPic(int position, String StrDid, String FileName, String CreateTime, String cloudPath, String uuid, int type, CloudBean cloudBean) {
        if (cloudBean == null) {
            return;
        }
        picPath = CommonUtil.getSDFilePath() + "/CY365/cloud/" + did + FileName;
        int itemres;
        // The title comes from the event type: 2 gives doorbell_fangke, 3 gives doorbell_alerm11
        // and any other value doorbell_alerm, followed by two spaces and the creation time.
        if (type == 2) {
            itemres = R.string.doorbell_fangke;
        } else if (type == 3) {
            itemres = R.string.doorbell_alerm11;
        } else {
            itemres = R.string.doorbell_alerm;
        }
        shownFileName = FileName;
        shownCloudPath = cloudPath;
        Log.d("ssssssssss", "showPic: " + shownCloudPath);
        Log.d("ssssssssss", "picPath: " + picPath);
        if (type != 1) {
            adapter.notifyDataSetChanged();
        }

        if (!new File(picPath).exists()) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // did is used rather than the StrDid argument, so the downloaded file name
                    // matches picPath.
                    getObjectSample(did, shownFileName, shownCloudPath, cloudBean);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    CommonUtil.Log(1, "--------picPath:" + picPath);
                    try {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 1 decodes the snapshot at full resolution.
                        options.inSampleSize = 1;
                        Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageResource(R.mipmap.event_cloud_bg);
                        }
                    } catch (Exception e) {
                        imageView.setImageResource(R.mipmap.event_cloud_bg);
                    }

                }
            }.execute();
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
                if (bitmap != null) {
                    Glide.with(getActivity()).load(bitmap).into(imageView);
                } else {
                    Glide.with(getActivity()).load(getResources().getDrawable(R.mipmap.event_cloud_bg)).into(imageView);
                }
            } catch (Exception e) {
                Glide.with(getActivity()).load(getResources().getDrawable(R.mipmap.event_cloud_bg)).into(imageView);
            }
        }
        // strTitle is kept for MyAsyncTask, which passes it to the player as camera_name.
        strTitle = getResources().getString(itemres) + "  " + CreateTime;
        textView.setText(getResources().getString(itemres) + "  " + CreateTime);
        // The popup appears straight away, before a pending download has finished; cancel only
        // supplies the window token for showAtLocation.
        popupWindow_re.showAtLocation(cancel, Gravity.CENTER, 0, 0);


    }

    private String strTitle;


    /**
     * Downloads every key in urlList, in order, appended into one local file named after the last
     * segment of the first parameter, then opens a player for it. The parameters are that key and
     * the bucket name, and requests go through the shared oss client.
     */
    class MyAsyncTask extends AsyncTask<String, Integer, String> {

        private long downLen = 0;
        /**
         * allLen starts at 1 so the progress division never divides by zero before the first
         * content length arrives.
         */
        private long allLen = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downLen = 0;
            allLen = 1;
            // The play button is hidden during the download so it cannot start a second task;
            // onPostExecute shows it again.
            buttonPlay1.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String videoPath = params[0];
            String osName = params[1];
            CommonUtil.Log(1, "MyAsyncTask OsName:" + osName + "     url:" + videoPath);
            File dir = new File(CommonUtil.getSDFilePath(), "CY365/cloud");
            if (!dir.exists()) {
                dir.mkdirs();

            }
            String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
            // Same 21-character minimum as EVENT_FOUND; a shorter name returns null, which
            // onPostExecute turns into "No video".
            if (fileName.length() < 21) {
                return null;
            }
            File file = new File(dir, did + fileName);
            CommonUtil.Log(1, "getObjectSample path:" + file.getAbsolutePath());
            String path = file.getAbsolutePath();
            // A cached file over 1000 bytes is reused without downloading; a smaller one is
            // treated as incomplete and overwritten.
            if (file.exists()) {
                if (file.length() > 1000) {
                    return path;
                }
            }
            try {
                downloadOS = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            // All parts share one open stream, so the local file holds the parts concatenated in
            // list order; allLen is set to the current part's length on each pass.
            for (int i = 0; i < urlList.size(); i++) {
                Log.d("url", "doInBackground urlList: " + urlList.get(i));
                CommonUtil.Log(1, "testDown1");
                GetObjectRequest get = new GetObjectRequest(osName, urlList.get(i));
                CommonUtil.Log(1, "downloadPath url:" + urlList.get(i) + "    url:" + videoPath);
                try {
                    GetObjectResult getObjectResult = oss.getObject(get);
                    allLen = getObjectResult.getContentLength();
                    Log.d("Content-Length", "allLen:" + allLen);

                    InputStream inputStream = getObjectResult.getObjectContent();
                    int len = 0;
                    byte[] data = new byte[2048];
                    while ((len = inputStream.read(data)) != -1) {
                        Log.d("asyncGetObjectSample", "read length: " + len);
                        CommonUtil.Log(1, "len:" + len);
                        downloadOS.write(data, 0, len);
                        downLen += len;
                        float progress = (float) downLen / allLen;
                        Log.d("test", "progress:" + progress + " downLen:" + downLen + "  allLen:" + allLen);
                        publishProgress((int) (progress * 100));
                    }
                    inputStream.close();

                    Log.d("asyncGetObjectSample", "download success.");
                    Log.d("ContentType", getObjectResult.getMetadata().getContentType());
                } catch (ClientException e) {
                    CommonUtil.Log(1, "downloadPath e2:" + e.toString());
                    // 本地异常
                    e.printStackTrace();
                    try {
                        downloadOS.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    file.delete();
                    return null;
                } catch (ServiceException e) {
                    CommonUtil.Log(1, "downloadPath e3:" + e.toString());
                    // 服务异常
                    Log.e("RequestId", e.getRequestId());
                    Log.e("ErrorCode", e.getErrorCode());
                    Log.e("HostId", e.getHostId());
                    Log.e("RawMessage", e.getRawMessage());
                    try {
                        downloadOS.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    file.delete();
                    return null;
                } catch (IOException e) {
                    CommonUtil.Log(1, "downloadPath e4:" + e.toString());
                    e.printStackTrace();
                }
            }
            try {
                downloadOS.flush();
                downloadOS.close();
            } catch (IOException e) {
                CommonUtil.Log(1, "downloadPath e:" + e.toString());
                e.printStackTrace();
            }
            // The path is returned even when some part hit an IOException.
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            Log.d("test", "onPostExecute path:" + path);
            buttonPlay1.setVisibility(View.VISIBLE);
            if (path != null && path.length() > 5) {
                if (path.indexOf(".mj") > 0 || path.indexOf(".h264") > 0 || path.indexOf(".media") > 0) {
                    buttonPlay1.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(getActivity(), CloudVideoMjActivity.class);
                    if (path.indexOf(".h264") > 0 || path.indexOf(".media") > 0) {
                        CommonUtil.Log(1, "ZHAOCloudPLAY   CloudVideoHActivity");
                        intent = new Intent(getActivity(), CloudVideoHActivity.class);
                    }
                    intent.putExtra("filepath", path);
                    intent.putExtra("camera_name", strTitle);
                    intent.putExtra("video_size", urlList.size());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(path);
                    Log.d("test", "FILEpath:" + path);
                    Uri uri = null;
                    if (file.exists()) {
                        if (path.indexOf("avi") > 0) {
                            // API 24+ needs a FileProvider content Uri instead of a file Uri for
                            // another app to read the file.
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file);
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, "video/*");
                            startActivity(intent);

                        }
                    }
                }

            } else {
                // A null result, from an error or a too-short name, ends with "No video".
                if (path == null) {
                    showToast("No video");
                    return;
                }
                if (downloadPath == null) {
                    showToast("No video");
                    return;
                }
                // At most one fallback to the .avi record key derived from shownCloudPath is
                // started, tracked by DownLoadCount.
                if (downloadPath.indexOf(".mj") > 0 || path.indexOf(".h264") > 0 || path.indexOf(".media") > 0) {
                    if (DownLoadCount == 0) {
                        String aviPath = shownCloudPath.replace("photos", "records").replace(".jpg", ".avi");
                        DownLoadCount = 1;
                        new MyAsyncTask().execute(aviPath);
                    } else {
                        showToast("No video");
                    }
                } else {
                    showToast("No video");
                }
            }
        }

        /**
         * Progress values are only logged; no view shows them.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d("test", "onProgressUpdate values:" + values[0]);
        }
    }

    /**
     * Counts .avi fallback attempts made by MyAsyncTask.onPostExecute; downloadPath holds the
     * first key of the current playback request.
     */
    int DownLoadCount = 0;
    private String downloadPath = "";
}

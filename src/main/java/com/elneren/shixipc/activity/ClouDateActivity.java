/*
 * Shows a camera's cloud-recording dates as a list and opens a day's log when a row is tapped.
 * onCreate reads the camera id, appends any stored cloud key and reformats the id. It then picks a
 * storage bucket by id prefix and calls getFiles, which lists objects under "<id>/dates/" on a
 * worker thread. The listing callback turns each key into an OsMode entry in listOsMode and posts
 * DATES_LISTED, so handler binds the adapter on the UI thread. Row taps open CloudLogActivity with
 * that entry's bucket settings, or OrderActivity for accounts without the cloud flag. A banner ad
 * may be loaded into mExpressContainer, and onDestroy releases the ad and cancels the listing
 * task.
 */
package com.elneren.shixipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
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
import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.R;
import com.elneren.shixipc.adapter.CloudDateAdapter;
import com.elneren.shixipc.bean.OsMode;
import com.elneren.shixipc.csjad.DislikeDialog;
import com.elneren.shixipc.csjad.TTAdManagerHolder;
import com.elneren.shixipc.order.OrderActivity;
import com.elneren.shixipc.system.StyleCommon;
import com.elneren.shixipc.system.SystemValue;
import com.elneren.shixipc.utils.CommonAppUtil;
import com.elneren.shixipc.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.nativecaller.NativeCaller;

public class ClouDateActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private String TAG = "ClouDateActivity";

	private Button btnBack;// 返回
	/**
	 * did is rewritten in onCreate: cloud key appended, uppercased and dash-formatted; that final
	 * form is what getFiles lists and what CloudLogActivity receives.
	 */
	private String did, camName;
	private List<String> listDate;
	private ListView listView;
	private CloudDateAdapter mAdapter;

	private String clouddate;

	private FrameLayout mExpressContainer;

	private final int BEND = 1;
	/**
	 * Sent by the listing callback once its loop reaches the last object summary.
	 */
	private final int DATES_LISTED = 2;

	/**
	 * Bucket name, key id, secret and endpoint chosen by getFiles on its worker thread, then
	 * copied into every OsMode built from that listing.
	 */
	private String OsName = "", OsID = "", OsSe = "", OsPoint = "";

	/**
	 * Filled by the listing callback and shown by the adapter; onItemClick indexes it by row
	 * position, which lines up because the adapter wraps this same list.
	 */
	private List<OsMode> listOsMode;

	private OSS oss;
	/**
	 * Kept so onDestroy can cancel a listing still in flight.
	 */
	private OSSAsyncTask task;

	/**
	 * Created on the UI thread in field init, so handleMessage runs there; only DATES_LISTED is
	 * acted on, and each one builds a fresh adapter over the shared list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DATES_LISTED) {
				mAdapter = new CloudDateAdapter(ClouDateActivity.this,
						listOsMode);
				listView.setAdapter(mAdapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = this.getIntent();
		did = intent.getStringExtra("cameraid");
		// The raw id as passed, saved before key append and reformatting; onItemClick uses it for
		// the cloud-flag lookup and the order screen.
		SystemValue.str_CloudDid = intent.getStringExtra("cameraid");
		camName = intent.getStringExtra("camera_name");

		setContentView(R.layout.clouddateactivity);

		mExpressContainer = findViewById(R.id.express_container);

		listDate = new ArrayList<String>();
		listOsMode = new ArrayList<OsMode>();
		findView();
		setListener();
		TextView tv_CameraSettingName = findViewById(R.id.tv_camera_setting);
		tv_CameraSettingName.setText(camName + "  "
				+ getResources().getString(R.string.cloud_log));
		SetTab(ClouDateActivity.this, StyleCommon.Color_All_Top_StatuBar_Bg);
		listView.setOnItemClickListener(this);

		handler.sendEmptyMessageDelayed(3, 1000);
		// A key stored under "<id>CLOUDKEY" is appended to did only when it is longer than three
		// characters.
		String s_ClouKey = CommonUtil.GetCommonShareStringValue(
				this, did + "CLOUDKEY", "");
		if (s_ClouKey != null && s_ClouKey.length() > 3) {
			did += s_ClouKey;
		}

		// When the native check returns 1 the id is only uppercased; any other result strips
		// dashes and rebuilds it as prefix-six characters-rest.
		int n_CheckInt = NativeCaller.PPPPCheckDid(did);
		if (n_CheckInt == 1) {
			did = did.toUpperCase();
		} else {
			did = did.toUpperCase().replaceAll("-", "");
			// The prefix comes from the first eight characters, so did needs at least eight
			// characters and at least prefix length plus six, or substring throws. An empty or
			// null prefix closes the screen. For example, a four-letter prefix turns ABCD123456XYZ
			// into ABCD-123456-XYZ.
			String s_Pre = CommonUtil.getLetter(did.substring(0, 8));
			if (s_Pre == null || s_Pre.length() < 1) {
				finish();
				return;
			}
			did = did.substring(0, s_Pre.length()) + "-"
					+ did.substring(s_Pre.length(), s_Pre.length() + 6) + "-"
					+ did.substring(s_Pre.length() + 6);
		}

		CommonUtil.Log(1, "SHIXCLOUD" + "  did:" + did);

		// Ids starting with DGK or KLXA are listed from the hdwificam bucket; all others from
		// shixdev.
		if (did.startsWith("DGK") || did.startsWith("KLXA")) {
			getFiles("hdwificam");
		} else {
			getOSSOther = false;
			getFiles("shixdev");
		}

		// The ad container is shown only when the app flag allows it; any exception during ad
		// setup hides it again.
		if (CommonAppUtil.APP_adCloudD()) {
			mExpressContainer.setVisibility(View.VISIBLE);
			try {
				initTTSDKConfig();
				// 请求广告
				loadExpressAd("YOUR_AD_CODE_ID", 640, 100); // 这里的单位是dp，如果UI给的width是320 pixel,那这里的宽度应该传320 / density(UI设计图的显示密度)
			} catch (Exception e) {
				mExpressContainer.setVisibility(View.GONE);
			}
		} else {
			mExpressContainer.setVisibility(View.GONE);
		}

	}

	private boolean getOSSOther = false;
	/**
	 * Runs the whole listing on a new thread. A name matching none of the four known buckets
	 * leaves the Os fields at their previous values, which are empty strings on first use.
	 */
	private void getFiles(final String strOsName){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 根据存储桶名称选择OSS配置，未指定时按设备ID前缀选择
				if (strOsName != null && strOsName.length() >= 2) {
					if (strOsName.equals("hdwificam")) {
						OsName = "hdwificam";
						OsID = NativeCaller.SHIXGetAPPKey();
						OsSe = NativeCaller.SHIXGetAPPSer();
						OsPoint="https://oss-cn-hongkong.aliyuncs.com";//香港
					} else if (strOsName.equals("shixdev")) {
						OsName = "shixdev";
						OsID = NativeCaller.SHIXGetAPPKey1(1);
						OsSe = NativeCaller.SHIXGetAPPSer1(1);
						OsPoint="https://oss-cn-shenzhen.aliyuncs.com";//深圳
					} else if (strOsName.equals("xjpcycz")) {
						OsName = "xjpcycz";
						OsID = NativeCaller.SHIXGetAPPKey1(4);
						OsSe = NativeCaller.SHIXGetAPPSer1(4);
						OsPoint="https://oss-ap-south-1.aliyuncs.com";//印度
					} else if (strOsName.equals("shixdev2")) {
						OsName = "shixdev2";
						OsID = NativeCaller.SHIXGetAPPKey1(1);
						OsSe = NativeCaller.SHIXGetAPPSer1(1);
						OsPoint="https://oss-cn-shenzhen.aliyuncs.com";//深圳
					}
				}
				else {
					// Fallback when the name is null or shorter than two characters: choose the
					// bucket from the id prefix, the same rule as onCreate.
					if (did.startsWith("DGK") || did.startsWith("KLXA")) {
							OsName = "hdwificam";
							OsID = NativeCaller.SHIXGetAPPKey();
							OsSe = NativeCaller.SHIXGetAPPSer();
							OsPoint = "https://oss-cn-hongkong.aliyuncs.com";
					}
					else{
						OsName = "shixdev";
						OsID = NativeCaller.SHIXGetAPPKey1(1);
						OsSe = NativeCaller.SHIXGetAPPSer1(1);
						OsPoint = "https://oss-cn-shenzhen.aliyuncs.com";//深圳
					}
				}

				// A new client is built on each call, with 15-second connect and socket timeouts,
				// at most five concurrent requests and two retries.
				OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OsID,OsSe);
				ClientConfiguration conf = new ClientConfiguration();
				conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
				conf.setSocketTimeout(15 * 1000); // socket超时15秒
				conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
				conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
				conf.setMaxLogSize(1000); // 设置本地日志大小
				oss = new OSSClient(getApplicationContext(), OsPoint, credentialProvider, conf);
				ListObjectsRequest listObjects = new ListObjectsRequest(OsName);
				// One request for up to 500 keys under "<did>/dates/"; no further pages are
				// fetched.
				listObjects.setPrefix(did+"/dates/");
				listObjects.setMaxKeys(500);
				Log.d("OSS AyncListObjects", "OSS---start"+" OsName:"+OsName+"  did:"+did);
				task = oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
					@Override
					public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
						if (result == null) return;
						Log.d("shixos", "shixos Success!"+" 文件数量:"+result.getObjectSummaries().size());
						for (int i = 0; i < result.getObjectSummaries().size(); i++) {
							Log.d("shixos", "shixos object: " + result.getObjectSummaries().get(i).getKey() + " "
									+ result.getObjectSummaries().get(i).getETag() + " "
									+ result.getObjectSummaries().get(i).getLastModified());
							String strPath = result.getObjectSummaries().get(i).getKey();
							// Keys of ten characters or fewer are skipped. For the rest, the date
							// is the text after the last slash, so "DEV/dates/day1" gives osDate
							// "day1".
							if (strPath != null && strPath.length() > 10) {
								OsMode osMode = new OsMode();
								osMode.setOsName(OsName);
								osMode.setOsID(OsID);
								osMode.setOsSe(OsSe);
								osMode.setOsPoint(OsPoint);

								osMode.setOsPath(strPath);
								if (strPath == null || strPath.length() < 10) return;
								if (strPath.indexOf("/") > 0) {
									osMode.setOsDate(strPath.substring(strPath.lastIndexOf("/") + 1));
								}
								// Inserting at index 0 makes the shown order the reverse of the
								// listing order.
								listOsMode.add(0,osMode);
							}
 							// The adapter message depends only on the loop index, so it is posted
 							// even when the last key was skipped; an empty result posts nothing
 							// and the list stays blank.
 							if (i == result.getObjectSummaries().size() - 1) {
								handler.sendEmptyMessage(DATES_LISTED);
							}
						}
					}
					@Override
					public void onFailure(ListObjectsRequest request, ClientException clientExcepion, ServiceException serviceException) {
						// 请求异常
						if (clientExcepion != null) {
							// 本地异常如网络异常等
							clientExcepion.printStackTrace();
						}
						if (serviceException != null) {
							// 服务异常
							Log.e("shixos ErrorCode", "shixos " +serviceException.getErrorCode());
							Log.e("shixos RequestId", "shixos " +serviceException.getRequestId());
							Log.e("shixos HostId", "shixos " +serviceException.getHostId());
							Log.e("shixos RawMessage", "shixos " +serviceException.getRawMessage());
						}
						Log.d("shixos", "shixos---end ");
					}
		});
		// Blocks this worker thread until the async listing and its callback have finished.
		task.waitUntilFinished();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化按钮
	 */
	private void findView() {

		listView = findViewById(R.id.piclistview);
		btnBack = findViewById(R.id.back);// 返回
		btnBack.setOnClickListener(this);
	}

	/**
	 * 初始点击监听
	 */
	private void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			finish();
			this.overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
			break;
		}
	}

	/**
	 * A cloud flag above zero, stored under "<raw id>Cloud", lets any row open its day log.
	 * Without it only row 0 opens, and other rows go to OrderActivity. The log screen gets the
	 * formatted did, the row's date and bucket settings, and the total entry count as
	 * cameraoneday.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int n_VipFlag = CommonUtil.GetCommonShareIntValue(ClouDateActivity.this, SystemValue.str_CloudDid + "Cloud", 0);
		if (n_VipFlag > 0) {
			Intent intentLog = new Intent(ClouDateActivity.this,
					CloudLogActivity.class);
			intentLog.putExtra("cameraid", did);
			intentLog.putExtra("camera_name", camName);
			intentLog.putExtra("cloud_date", listOsMode.get(position).getOsDate());
			intentLog.putExtra("cameraoneday", listOsMode.size());
			intentLog.putExtra("OsName", listOsMode.get(position).getOsName());
			intentLog.putExtra("OsID", listOsMode.get(position).getOsID());
			intentLog.putExtra("OsSe", listOsMode.get(position).getOsSe());
			intentLog.putExtra("OsPoint", listOsMode.get(position).getOsPoint());
			startActivity(intentLog);
			this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		} else {
			if (position == 0) {
				Intent intentLog = new Intent(ClouDateActivity.this,
						CloudLogActivity.class);
				intentLog.putExtra("cameraid", did);
				intentLog.putExtra("camera_name", camName);
				intentLog.putExtra("cloud_date",
						listOsMode.get(position).getOsDate());
				intentLog.putExtra("cameraoneday", listOsMode.size());
				intentLog.putExtra("OsName", listOsMode.get(position).getOsName());
				intentLog.putExtra("OsID", listOsMode.get(position).getOsID());
				intentLog.putExtra("OsSe", listOsMode.get(position).getOsSe());
				intentLog.putExtra("OsPoint", listOsMode.get(position).getOsPoint());
				startActivity(intentLog);
				this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			} else {
				Intent intent_OnepermonthActivity = new Intent();
				intent_OnepermonthActivity.setClass(ClouDateActivity.this,
						OrderActivity.class);
				intent_OnepermonthActivity.putExtra("cameraid",
						SystemValue.str_CloudDid);
				intent_OnepermonthActivity.putExtra("camera_name", camName);
				startActivity(intent_OnepermonthActivity);
			}
		}
	}

	/**
	 * Set by initTTSDKConfig; loadExpressAd needs it set first.
	 */
	private TTAdNative mTTAdNative;
	private void initTTSDKConfig() {
		mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
	}

	private TTNativeExpressAd mTTAd;
	/**
	 * Requests up to three banner ads at the given dp size and renders only the first. The view
	 * enters the container only in onRenderSuccess, and a load error clears and hides the
	 * container.
	 */
	private void loadExpressAd(String codeId, int expressViewWidth,
			int expressViewHeight) {
		mExpressContainer.removeAllViews();
		CommonUtil.Log(1, "SHIX--GG" + "  codeId: " + codeId + " expressViewWidth:" + expressViewWidth + "  expressViewHeight:" + expressViewHeight);
		// 创建广告请求参数AdSlot
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(codeId)
				.setSupportDeepLink(true)
				.setAdCount(3)
				//期望模板广告view的size,单位dp
				.setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
				.setAdLoadType(TTAdLoadType.LOAD)
				.build();
		// 请求Banner模板广告，加载成功后渲染
		mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				mExpressContainer.removeAllViews();
				CommonUtil.Log(1,"SHIX--GG" + "  load error : " + code + ", " + message);
				mExpressContainer.setVisibility(View.GONE);
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				if (ads == null || ads.size() == 0){
					return;
				}
				mTTAd = ads.get(0);
				// The loaded banner rotates every 30 seconds.
				mTTAd.setSlideIntervalTime(30 * 1000);
				bindAdListener(mTTAd);
				CommonUtil.Log(1,"SHIX--GG" + "  load success!");
				if (mTTAd != null) {
					mTTAd.render();
				}
			}
		});
	}

	/**
	 * Makes the download-active log fire only once for this activity's lifetime.
	 */
	private boolean mHasShowDownloadActive = false;
	private void bindAdListener(TTNativeExpressAd ad) {
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
				CommonUtil.Log(1, "SHIX--GG" + "  广告被点击");
			}

			@Override
			public void onAdShow(View view, int type) {
				CommonUtil.Log(1, "SHIX--GG" + "  广告展示");
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
				CommonUtil.Log(1, "SHIX--GG" + "  onRenderFail");
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				CommonUtil.Log(1, "SHIX--GG" + "  渲染成功");
				//返回view的宽高 单位 dp
				mExpressContainer.removeAllViews();
				mExpressContainer.addView(view);
			}
		});
		//dislike设置
		bindDislike(ad, false);
		// The download listener is attached only for ads whose interaction type is a download.
		if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
			return;
		}
		ad.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {
				CommonUtil.Log(1, "SHIX--GG" + "  点击开始下载");
			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
				if (!mHasShowDownloadActive) {
					mHasShowDownloadActive = true;
					CommonUtil.Log(1, "SHIX--GG" + "  下载中，点击暂停");
				}
			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
				CommonUtil.Log(1, "SHIX--GG" + "  下载暂停，点击继续");
			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
				CommonUtil.Log(1, "SHIX--GG" + "  下载失败，点击重新下载");
			}

			@Override
			public void onInstalled(String fileName, String appName) {
				CommonUtil.Log(1, "SHIX--GG" + "  安装完成，点击图片打开");
			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {
				CommonUtil.Log(1, "SHIX--GG" + "  点击安装");
			}
		});
	}
	/**
	 * 设置广告的不喜欢
	 * @param ad
	 * @param customStyle 是否自定义样式，false的话使用默认样式
	 */
	private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
		// The only call here passes false, so the default dislike callback is used, which clears
		// the container when a reason is chosen. The custom path needs a dialog with a non-empty
		// filter-word list and otherwise attaches nothing.
		if (customStyle) {
			//使用自定义样式
			DislikeInfo dislikeInfo = ad.getDislikeInfo();
			if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
				return;
			}
			final DislikeDialog dislikeDialog = new DislikeDialog(this, dislikeInfo);
			dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
				@Override
				public void onItemClick(FilterWord filterWord) {
					//用户选择不喜欢原因后，移除广告展示
					CommonUtil.Log(1, "SHIX--GG" + "   点击 " + filterWord.getName());
					mExpressContainer.removeAllViews();
				}
			});
			dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
				@Override
				public void onClick(PersonalizationPrompt personalizationPrompt) {
					CommonUtil.Log(1, "SHIX--GG" + "   点击了为什么看到此广告 ");
				}
			});
			ad.setDislikeDialog(dislikeDialog);
			return;
		}
		//使用默认模板中默认dislike弹出样式
		ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
					@Override
					public void onShow() {
					}

					@Override
					public void onSelected(int position, String value, boolean enforce) {
						mExpressContainer.removeAllViews();
						CommonUtil.Log(1, "SHIX--GG" + "   用户选择不喜欢原因后，移除广告展示 ");
						if (enforce) {
							CommonUtil.Log(1, "SHIX--GG" + "   强制将view关闭了");
						}
					}

					@Override
					public void onCancel() {
						CommonUtil.Log(1, "SHIX--GG" + "   点击取消");
					}
				});
	}

	@Override
	public void onDestroy() {
		// Releases the loaded ad and cancels the listing task before the activity is torn down, so
		// callbacks stop reaching this screen.
		if (mTTAd != null) {
			mTTAd.destroy();
			mTTAd = null;
		}
		if(task != null) {
			task.cancel();
		}
		super.onDestroy();
	}
}

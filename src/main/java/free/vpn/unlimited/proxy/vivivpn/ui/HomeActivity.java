/*
 * Runs the main screen: it sends the device id and stores the returned token and user fields,
 * downloads the line list, tracks the chosen region and drives the connect flow. The download
 * callback fills lineData, getVipLine marks VIP lines and copies their regions to line1Data, and
 * setLine or resetParentModel puts the saved region in AppConfig.selectLine. A tap runs
 * clickConnect, which arms a timeout and gets VPN consent; assignLine picks a random line,
 * checkLine may hold it behind an unlock dialog, and toConnect starts bgService. connectProgress
 * moves the ring until connected() or stopAnimation resets the views.
 */
package free.vpn.unlimited.proxy.vivivpn.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;

import free.vpn.unlimited.proxy.vivivpn.AppConfig;
import free.vpn.unlimited.proxy.vivivpn.LWProfile;
import free.vpn.unlimited.proxy.vivivpn.R;
import free.vpn.unlimited.proxy.vivivpn.model.ChildLineModel;
import free.vpn.unlimited.proxy.vivivpn.model.DownloadModel;
import free.vpn.unlimited.proxy.vivivpn.model.ParentLineModel;
import free.vpn.unlimited.proxy.vivivpn.model.V2rayConfig;
import free.vpn.unlimited.proxy.vivivpn.ui.adapter.BaseAdapter;
import free.vpn.unlimited.proxy.vivivpn.util.AppLanguage;
import free.vpn.unlimited.proxy.vivivpn.util.ad.ADUtils;
import free.vpn.unlimited.proxy.vivivpn.util.ad.GoogleInterstitialAd;
import free.vpn.unlimited.proxy.vivivpn.util.ad.NoHttpUtils;
import free.vpn.unlimited.proxy.vivivpn.util.common.LineUtils;
import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;
import free.vpn.unlimited.proxy.vivivpn.util.common.T;
import free.vpn.unlimited.proxy.vivivpn.util.common.Utils;
import free.vpn.unlimited.proxy.vivivpn.util.http.DownloadCallBack;
import free.vpn.unlimited.proxy.vivivpn.util.http.FLHttp;
import free.vpn.unlimited.proxy.vivivpn.util.http.FLHttpDownload;
import free.vpn.unlimited.proxy.vivivpn.util.http.RequestCallBack;
import free.vpn.unlimited.proxy.vivivpn.util.http.URLParams;
import free.vpn.unlimited.proxy.vivivpn.widget.Loading;
import free.vpn.unlimited.proxy.vivivpn.widget.SystemDialog;
import free.vpn.unlimited.proxy.vivivpn.widget.TasksCompletedView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseConn {
	private final String TAG = "HomeActivity";
	DrawerLayout drawer;
	private RelativeLayout fl1;
	private ImageView ivState;
	private ImageView iv_connect_bac;
	FrameLayout adContent;
	ADUtils adUtils;
	GoogleInterstitialAd googleInterstitialAd;
	FrameLayout flqiandao;
	private FrameLayout flConn, flLine, flAbout, flRaoxing, fllang, flAbouts;
	private TextView tvSelect;
	private TextView tvSelects;
	private ImageView ivGq, ivShare;
	private TextView tvState, tv_text1, tv_text2, tv_text3, tv_text4, tv_text5, tv_text6, tv_qiandao, tv_jifgen, tv_goget, tv_setting;
	/**
	 * Request code passed to startActivityForResult for the system VPN consent screen and matched
	 * in onActivityResult.
	 */
	public static final int REQUEST_CODE_VPN_PREPARE = 0;
	private FLHttpDownload downloadRequest;
	/**
	 * Handler and runnable of the connection timeout; armConnectTimeout replaces both on each
	 * attempt, and connected() and assignLine remove the pending runnable.
	 */
	private Handler handler;
	private Runnable runnable;
	/**
	 * Non-cancelable loading dialog created in findWidgets, shown by freeLogin and dismissed by
	 * the login, download and line-parsing callbacks.
	 */
	private Loading mLoading;
	FrameLayout llBack;
	private Switch switch_daili;
	private TextView tvdesc;

	/**
	 * Reapplies the localized strings of the fixed labels from AppLanguage; it runs at the end of
	 * findWidgets, after initText has bound the views, and unlike initText it leaves tvSelects and
	 * tvSelect alone.
	 */
	@Override
	void SwitchLang() {
			tvState.setText(AppLanguage.getString("k259"));
			tv_text1.setText(AppLanguage.getString("k205"));
			tv_text2.setText(AppLanguage.getString("k224"));
			tv_text3.setText(AppLanguage.getString("k204"));
			tv_text4.setText(AppLanguage.getString("k240"));
			tv_text5.setText(AppLanguage.getString("k239"));
			tv_text6.setText(AppLanguage.getString("k236"));
			tv_qiandao.setText(AppLanguage.getString("a1"));
			tvdesc.setText(AppLanguage.getString("a14"));
			tv_jifgen.setText(AppLanguage.getString("a21"));
			tv_goget.setText(AppLanguage.getString("a22"));
			tv_setting.setText(AppLanguage.getString("a32"));
	}

	/**
	 * Sends request 1002 and, on success, reads line_zip_info into a DownloadModel that download
	 * fetches into the line folder. A body without those keys is dropped silently and a failed
	 * request does nothing, so no line list is downloaded on that pass.
	 */
	private void getLine() {
		RequestCallBack callBack = new RequestCallBack() {
			@Override
			public void requestSuccess(int type, String body) {
				runOnUiThread(() -> {
					try {
						// The language code is lower-cased for the MD5 key, for example US gives
						// key.us_line_md5.
						String lang = SPUtil.getString("key.language", "US").toLowerCase();
						JSONObject zipObj = new JSONObject(body).getJSONObject("data").getJSONObject("line_zip_info");
						DownloadModel model = new DownloadModel();
						model.setMd5(zipObj.getString("line_zip_md5"));
						model.setMd5Key("key." + lang + "_line_md5");
						model.setSaveFolder("line");
						model.setFileUrl(zipObj.getString("line_zip_url"));
						download(model);
					} catch (JSONException ignored) {
					}
				});
			}

			@Override
			public void requestFailed(int type, String body) {
				runOnUiThread(() -> {
				});
			}
		};
		FLHttp http = new FLHttp(1002, callBack);
		http.request();
	}

	private int[] mShaderColors = new int[]{0xFF4FEAAC, 0xFFA8DD51, 0xFFE8D30F, 0xFFA8DD51, 0xFF4FEAAC};
	/**
	 * Circular progress view drawn by connectProgress; it is bound last in onCreate.
	 */
	TasksCompletedView pro;

	/**
	 * Order matters: initText binds the text views before findWidgets, whose setLine and
	 * SwitchLang write to them, and findWidgets creates mLoading before freeLogin shows it.
	 * getLine and getVipLine only start requests, so their results arrive later. progressHandler,
	 * random and pro are set last; they are used only once a connection starts or onResume runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		TextView tvAppName = findViewById(R.id.tv_appname);
		// The app-name font is loaded from the aidu.ttf asset; a missing asset makes
		// createFromAsset throw and onCreate fail.
		Typeface typ = Typeface.createFromAsset(getAssets(),"aidu.ttf");
		tvAppName.setTypeface(typ);

		initText();
		getLine();
		findWidgets();
		freeLogin();
		initAD();
		getVipLine();
		progressHandler = new Handler();
		random = new Random();
		pro = findViewById(R.id.pro);
	}

	/**
	 * Binds the labels and sets their localized text; tvSelects gets the same k205 string that
	 * setLine shows when no line name is saved.
	 */
	private void initText() {
			tv_setting = findViewById(R.id.tv_setting);
			tvSelect = findViewById(R.id.tvSelect);
			tvSelects = findViewById(R.id.tvSelects);
			tvState = findViewById(R.id.tvState);
			tv_text1 = findViewById(R.id.tv_text1);
			tv_text2 = findViewById(R.id.tv_text2);
			tv_text3 = findViewById(R.id.tv_text3);
			tv_text4 = findViewById(R.id.tv_text4);
			tv_text5 = findViewById(R.id.tv_text5);
			tv_text6 = findViewById(R.id.tv_text6);
			tv_qiandao = findViewById(R.id.tv_qiandao);
			tv_jifgen = findViewById(R.id.tv_jifgen);
			tv_goget = findViewById(R.id.tv_goget);
			tvdesc = findViewById(R.id.tvdesc);

		tvState.setText(AppLanguage.getString("k259"));
		tv_text1.setText(AppLanguage.getString("k205"));
		tv_text2.setText(AppLanguage.getString("k224"));
		tv_text3.setText(AppLanguage.getString("k204"));
		tv_text4.setText(AppLanguage.getString("k240"));
		tv_text5.setText(AppLanguage.getString("k239"));
		tv_text6.setText(AppLanguage.getString("k236"));
		tv_qiandao.setText(AppLanguage.getString("a1"));
		tv_jifgen.setText(AppLanguage.getString("a21"));
		tv_goget.setText(AppLanguage.getString("a22"));
		tvdesc.setText(AppLanguage.getString("a14"));
		tvSelects.setText(AppLanguage.getString("k205"));
		tv_setting.setText(AppLanguage.getString("a32"));
		View settings = findViewById(R.id.setting);
		// Despite the view's id, a tap opens a share chooser with the same text as shareFile.
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=free.vpn.unlimited.proxy.vivivpn");
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(shareIntent, "Share files"));
			}
		});

	}


	/**
	 * Binds the drawer and the controls and sets their listeners; it ends with setLine and
	 * SwitchLang, so it must run after initText.
	 */
	private void findWidgets() {
		llBack = findViewById(R.id.llBack);
		drawer = findViewById(R.id.drawer_layout);
		drawer.setFitsSystemWindows(true);
		drawer.setClipToPadding(false);
		// The drawer gets no scrim, so the main screen stays undimmed while it is open.
		drawer.setScrimColor(Color.TRANSPARENT);
		// The llBack view toggles the left drawer: when open it closes it, when closed it opens
		// it.
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (drawer.isDrawerOpen(Gravity.LEFT)) {
						drawer.closeDrawer(Gravity.LEFT);
					} else {
						drawer.openDrawer(Gravity.LEFT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mLoading = new Loading(this);
		// The user cannot dismiss the loading dialog, so only the callbacks that call dismiss
		// close it.
		mLoading.setCancelable(false);
		mLoading.setTitle("加载中");
		switch_daili = findViewById(R.id.switch_daili);
		// The switch mirrors key.accelmode: checked when it is smart, which is also the default
		// when nothing is saved; toConnect reads this key on the next connection.
		if (SPUtil.getString("key.accelmode", "smart").equals("smart")) {
			switch_daili.setChecked(true);
		} else {
			switch_daili.setChecked(false);
		}
		// Toggling writes smart or all at once; a running connection keeps its profile until the
		// next toConnect.
		switch_daili.setOnCheckedChangeListener((compoundButton, isCheck) -> {
			if (isCheck) {
				SPUtil.putString("key.accelmode", "smart");
			} else {
				SPUtil.putString("key.accelmode", "all");
			}
		});
		flLine = findViewById(R.id.flLine);
		flAbout = findViewById(R.id.flAbout);
		flRaoxing = findViewById(R.id.flRaoxing);
		flqiandao = findViewById(R.id.qiandao);
		// rl_jifen and qiandao both open IntegralActivity.
		findViewById(R.id.rl_jifen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (drawer.isDrawerOpen(Gravity.LEFT)) {
					drawer.closeDrawer(Gravity.LEFT);
				}
				// Each drawer item closes the drawer first and starts its screen 100 ms later on a
				// new main-thread Handler, so the close begins before the next screen covers it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this, IntegralActivity.class);
						startActivity(intent);
					}
				}, 100);

			}
		});

		flAbouts = findViewById(R.id.flAbouts);
		fllang = findViewById(R.id.fllang);

		flqiandao.setOnClickListener(view -> {
			if (drawer.isDrawerOpen(Gravity.LEFT)) {
				drawer.closeDrawer(Gravity.LEFT);
			}
			new Handler().postDelayed(() -> {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, IntegralActivity.class);
				startActivity(intent);
			}, 100);

		});

		flLine.setOnClickListener(view -> {
			if (drawer.isDrawerOpen(Gravity.LEFT)) {
				drawer.closeDrawer(Gravity.LEFT);
			}
			new Handler().postDelayed(() -> {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, NewLineActivity.class);
				startActivity(intent);
			}, 100);


		});
		// Unlike flLine, this opens the line picker at once, without touching the drawer.
		findViewById(R.id.rl_line).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, NewLineActivity.class);
				startActivity(intent);
			}
		});

		flAbout.setOnClickListener(view -> {
			if (drawer.isDrawerOpen(Gravity.LEFT)) {
				drawer.closeDrawer(Gravity.LEFT);
			}
			new Handler().postDelayed(() -> {
				// Both links open in whatever app handles ACTION_VIEW for the URI.
				Uri uri = Uri.parse("https://www.appvendor.example/terms.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}, 100);

		});
		flAbouts.setOnClickListener(view -> {
			if (drawer.isDrawerOpen(Gravity.LEFT)) {
				drawer.closeDrawer(Gravity.LEFT);
			}
			new Handler().postDelayed(() -> {
				Uri uri = Uri.parse("https://www.appvendor.example/privacy_policy.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}, 100);

		});
		fllang.setOnClickListener(view -> {
			if (drawer.isDrawerOpen(Gravity.LEFT)) {
				drawer.closeDrawer(Gravity.LEFT);
			}
			new Handler().postDelayed(() -> {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, LangActivity.class);
				startActivity(intent);
			}, 100);

		});
		// This item only closes the drawer and opens nothing.
		flRaoxing.setOnClickListener(view -> {
			if (drawer.isDrawerOpen(Gravity.LEFT)) {
				drawer.closeDrawer(Gravity.LEFT);
			}
		});

		ivGq = findViewById(R.id.ivGq);
		flConn = findViewById(R.id.flConn);
		// flConn and fl1 are two tap targets for the same connect toggle; clickConnect disables
		// only the one tapped.
		flConn.setOnClickListener(view -> clickConnect(flConn));
		fl1 = findViewById(R.id.fl1);
		fl1.setOnClickListener(view -> clickConnect(fl1));
		iv_connect_bac = findViewById(R.id.iv_connect_bac);
		ivState = findViewById(R.id.ivState);
		ivShare = findViewById(R.id.ivShare);
		ivShare.setOnClickListener(view -> shareFile());
		// setLine shows the saved region before any network result arrives; SwitchLang then resets
		// the labels.
		setLine();
		SwitchLang();


	}

	/**
	 * Refreshes the saved region and the VIP list, then syncs the views with bgService. State 2
	 * gets the same views as connected() and clears the timeout; a null service or state 4 shows
	 * the idle views; any other state leaves them as they are. A RemoteException is ignored and
	 * the views stay unchanged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setLine();
		// getVipLine runs again on each resume; a region already in line1Data is not added twice.
		getVipLine();
		try {
			if (bgService != null && bgService.getState() != 4) {
				if (bgService.getState() == 2) {
					ivState.setBackgroundResource(R.drawable.kico1);
					iv_connect_bac.setBackgroundResource(R.mipmap.bg3);
					pro.setVisibility(View.INVISIBLE);
					mConnectProgress = 0;
					tvState.setText(AppLanguage.getString("k258"));
					tvdesc.setText(AppLanguage.getString("k258"));
					flConn.setEnabled(true);
					fl1.setEnabled(true);
					if (handler != null) {
						handler.removeCallbacks(runnable);
					}
				}
			} else {
				ivState.setBackgroundResource(R.drawable.kico3);
				iv_connect_bac.setBackgroundResource(R.mipmap.bg1);
				tvState.setText(AppLanguage.getString("k259"));
				tvdesc.setText(AppLanguage.getString("k259"));
				flConn.setEnabled(true);
				fl1.setEnabled(true);
			}
		} catch (RemoteException e) {

		}
	}


	/**
	 * Shows the saved region name and its flag from the guoqi asset folder, named by
	 * key.line_icon, so an icon us loads guoqi/us.png. It then parses the cached line list from
	 * LineUtils and makes the region whose line_region_id equals key.line_group_id the
	 * AppConfig.selectLine, with its lines built by getChildLines. With no saved name it shows the
	 * k205 prompt and leaves AppConfig.selectLine as it is.
	 */
	public void setLine() {
		String lineName = SPUtil.getString("key.line_name", "");
		if (!lineName.equals("")) {
			tvSelect.setText(SPUtil.getString("key.line_name"));
			String ico = SPUtil.getString("key.line_icon", "");
			Glide.with(this).load("file:///android_asset/guoqi/" + ico + ".png").into(ivGq);

			String lineId = SPUtil.getString("key.line_group_id");
			String response = LineUtils.getXianlu();
			try {
				JSONObject jsonObj;
				JSONArray jsonArr = new JSONArray(response);
				// Only the first matching region is used; with no match AppConfig.selectLine keeps
				// its earlier value.
				for (int i = 0, j = jsonArr.length(); i < j; i++) {
					jsonObj = jsonArr.getJSONObject(i);
					if (jsonObj.getString("line_region_id").equals(lineId)) {
						//开始指定 选择的线路
						ParentLineModel model = new ParentLineModel();
						model.setArrName(jsonObj.getString("line_region_name"));
						model.setIcon(jsonObj.getString("line_region_icon"));
						model.setMyId(jsonObj.getString("line_region_id"));
						model.setLineArr(getChildLines(jsonObj.getJSONArray("line_group_list")));
						model.setSelected(false);
						AppConfig.selectLine = model;
						break;
					}
				}
			} catch (JSONException e) {
				// Unparseable cached JSON leaves the selection unchanged and closes the loading
				// dialog.
				mLoading.dismiss();
				e.printStackTrace();
			}
		} else {
			tvSelect.setText(AppLanguage.getString("k205"));
		}
	}

	/**
	 * start VPN anim
	 */
	private void connectAnimation() {
		// Resets progress to 0 and clears isCancelStart, then starts the progress loop; it posts
		// to the UI thread because assignLine calls it from a worker thread.
		runOnUiThread(() -> {
			mConnectProgress = 0f;
			isCancelStart = false;
			pro.setProgress(0);
			pro.setVisibility(View.VISIBLE);
			connectProgress();
		});
	}

	/**
	 * stop VPN anim
	 */
	private void stopAnimation() {
		// Returns every view to the idle state and re-enables both tap targets; nulling
		// connectRunnable makes the next connectProgress build a new runnable instead of reposting
		// the old one.
		runOnUiThread(() -> {
			connectRunnable = null;
			mConnectProgress = 0;
			pro.setVisibility(View.INVISIBLE);
			pro.setProgress(0);
			ivState.setBackgroundResource(R.drawable.kico3);
			iv_connect_bac.setBackgroundResource(R.mipmap.bg1);
			tvState.setText(AppLanguage.getString("k259"));
			tvdesc.setText(AppLanguage.getString("k259"));
			flConn.setEnabled(true);
			fl1.setEnabled(true);
		});
	}

	/**
	 * 分享文件
	 */
	public void shareFile() {
		// Opens a chooser that sends the app's store link as plain text; ivShare calls it.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=free.vpn.unlimited.proxy.vivivpn");
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, "分享文件"));
	}

	/**
	 * Arms a check on the main thread 8000 ms later: if isConnect is still false and bgService
	 * exists, it shows k263, stops the service and resets the views. connected() and the
	 * blocked-line path of assignLine remove it before it fires.
	 */
	private void armConnectTimeout() {
		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				if (!isConnect && bgService != null) {
					try {
						Log.e("2222222", "超时断开连接" + isConnect);
						T.showLong(HomeActivity.this, AppLanguage.getString("k263"));
						bgService.stop();
						stopAnimation();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// stop the connection attempt if it has not connected within the timeout
		handler.postDelayed(runnable, 8000);
	}

	/**
	 * The tapped view is disabled first so repeated taps do not start a second attempt. It is
	 * enabled again by connected(), stopAnimation or the no-line path, which no region or a region
	 * with no line takes. When the state is 2, the tap stops the service instead.
	 */
	private void clickConnect(View v) {
		v.setEnabled(false);
		try {
			if (bgService != null && bgService.getState() == 2) {
				bgService.stop();
			} else {
				if (AppConfig.selectLine == null || !AppConfig.selectLine.isAvailable()) {
					v.setEnabled(true);
					runOnUiThread(() -> {
						T.showShort(HomeActivity.this, AppLanguage.getString("k205"));
						startActivity(new Intent(this, NewLineActivity.class));
					});
					return;
				}
				// Order: arm the timeout, then start the connection or ask for VPN permission,
				// then show the interstitial.
				tvdesc.setText(AppLanguage.getString("a15"));
				armConnectTimeout();
				doneAdComplete();
				googleInterstitialAd.showInterstitial();

			}
		} catch (RemoteException e) {
			// A failed state query re-enables the tapped view so the user can tap again.
			v.setEnabled(true);
		}
	}


	/**
	 * Shows the loading dialog and sends the device id, with newlines removed, as free_id in
	 * request 1012. Success stores the token and user fields in SPUtil one by one, so a missing
	 * key stops at that field and keeps the ones written before it. Failure shows a dialog with
	 * the server body that only its button closes, and that button finishes the activity.
	 */
	private void freeLogin() {
		RequestCallBack callBack = new RequestCallBack() {
			@Override
			public void requestSuccess(int type, String body) {
				runOnUiThread(() -> {
					mLoading.dismiss();
					try {
						JSONObject jsonObj = new JSONObject(body);
						String token = jsonObj.getJSONObject("data").getString("token");
						SPUtil.putString("key.token", token);
						JSONObject userObj = jsonObj.getJSONObject("data").getJSONObject("user_info");
						SPUtil.putString("key.userId", userObj.getString("userId"));
						SPUtil.putString("key.userType", userObj.getString("userType"));
						SPUtil.putString("key.userTime", userObj.getString("userTime"));
						SPUtil.putString("key.userTimeStr", userObj.getString("userTimeStr"));
						// toConnect reads key.uuid when it builds the connection config.
						SPUtil.putString("key.uuid", userObj.getString("uuid"));
						SPUtil.putString("key.account", userObj.getString("user_email"));
					} catch (JSONException ignored) {
					}
				});

			}

			@Override
			public void requestFailed(int type, String body) {
				runOnUiThread(() -> {
					mLoading.dismiss();
					SystemDialog dialog = new SystemDialog(HomeActivity.this);
					dialog.setCancelable(false);
					dialog.setMessage(body);
					dialog.hideClose();
					dialog.setTitle(AppLanguage.getString("k228"));
					dialog.setClick(view -> {
						dialog.dismiss();
						HomeActivity.this.finish();
					});
					dialog.show();
				});
			}
		};

		mLoading.show();
		String uuid = Utils.getUUID(this).replace("\n", "");
		URLParams params = new URLParams().setKey("free_id").setValue(uuid);
		FLHttp http = new FLHttp(1012, callBack, params);
		http.request();
	}

	/**
	 * Does the same as getLine, but also closes the loading dialog when the request fails or its
	 * body lacks the expected keys.
	 */
	private void getDownInfo() {
		RequestCallBack callBack = new RequestCallBack() {
			@Override
			public void requestSuccess(int type, String body) {
				runOnUiThread(() -> {
					try {
						String lang = SPUtil.getString("key.language", "US").toLowerCase();
						JSONObject zipObj = new JSONObject(body).getJSONObject("data").getJSONObject("line_zip_info");
						DownloadModel model = new DownloadModel();
						model.setMd5(zipObj.getString("line_zip_md5"));
						model.setMd5Key("key." + lang + "_line_md5");
						model.setSaveFolder("line");
						model.setFileUrl(zipObj.getString("line_zip_url"));
						// 开始自动下载线路文件
						download(model);
					} catch (JSONException e) {
						mLoading.dismiss();
					}
				});
			}

			@Override
			public void requestFailed(int type, String body) {
				runOnUiThread(() -> {
					mLoading.dismiss();
				});
			}
		};
		FLHttp http = new FLHttp(1002, callBack);
		http.request();
	}

	/**
	 * Syncs the views with bgService before calling super.onStart: state 2 shows the connected
	 * views, and a null service or state 4 shows the idle views. Unlike onResume it re-enables
	 * only flConn and leaves the progress ring and the timeout alone.
	 */
	@Override
	protected void onStart() {
		try {
			if (bgService != null && bgService.getState() != 4) {
				if (bgService.getState() == 2) {
					ivState.setBackgroundResource(R.drawable.kico1);
					iv_connect_bac.setBackgroundResource(R.mipmap.bg3);
					tvState.setText(AppLanguage.getString("k258"));
					tvdesc.setText(AppLanguage.getString("k258"));
					flConn.setEnabled(true);
				}
			} else {
				ivState.setBackgroundResource(R.drawable.kico3);
				iv_connect_bac.setBackgroundResource(R.mipmap.bg1);
				tvState.setText(AppLanguage.getString("k259"));
				tvdesc.setText(AppLanguage.getString("k259"));
				flConn.setEnabled(true);
			}
		} catch (RemoteException e) {

		}

		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A denied permission sets isCancelStart, which halts the progress loop at its next tick;
		// the next attempt's connectAnimation clears it.
		if (requestCode == REQUEST_CODE_VPN_PREPARE) {
			if (resultCode == RESULT_OK) {
				startV2Ray();
			} else {
				isCancelStart = true;
			}
		}
	}

	/**
	 * Builds the connection profile for one line and passes it to bgService.start. The accel mode
	 * picks the config's last argument: all gives 3, and smart or any other value gives 2. The
	 * profile also carries the mode and the app list saved under key.proxy, empty when unset. Any
	 * exception from start is only logged.
	 */
	private void toConnect(ChildLineModel lineModel) {
		V2rayConfig config = new V2rayConfig();
		String uuid = SPUtil.getString("key.uuid", "00000000-0000-0000-0000-000000000000");
		String accType = SPUtil.getString("key.accelmode", "smart");
		int uhost = accType.equals("all") ? 3 : 2;
		String json = config.create(lineModel.getLineIp(), lineModel.getLinePort(), uuid, 0, uhost);
		LWProfile profile = new LWProfile();
		profile.setModel(accType);
		profile.setAccelApp(SPUtil.getString("key.proxy", ""));
		profile.setConfig(json);
		try {
			bgService.start(profile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached from doneAdComplete when consent is already held, or from onActivityResult after the
	 * user grants it; it shows the a15 status and hands off to assignLine.
	 */
	private void startV2Ray() {
		tvState.setText(AppLanguage.getString("a15"));
		assignLine();
	}

	/**
	 * Runs off the main thread, and its UI work goes through runOnUiThread. The line is picked at
	 * random from the selected region: for example, 3 lines give max 2 and an index of 0, 1 or 2.
	 * clickConnect sends a region with no line to the picker, so the region holds one here.
	 */
	final void assignLine() {
		new Thread(() -> {
			// The animation starts before the line checks, so a blocked line still shows the ring
			// until stopAnimation resets it.
			connectAnimation();
			Random random = new Random();
			List<ChildLineModel> lines = AppConfig.selectLine.getLineArr();
			int min = 0;
			int max = lines.size() - 1;
			int index = random.nextInt(max - min + 1) + min;
			ChildLineModel pickedLine = lines.get(index);
			// Every line in the region is checked, not just the picked one, so one blocked line
			// ends the attempt whichever line was picked.
			for (ChildLineModel line : AppConfig.selectLine.getLineArr()) {
				if (!checkLine(line.getLineId() + "")) {
					stopAnimation();
					// Removing the timeout keeps it from firing while the unlock dialog from
					// checkLine is open.
					handler.removeCallbacks(runnable);
					runOnUiThread(() -> T.showLong(HomeActivity.this, AppLanguage.getString("a33")));
					return;
				}
			}
			toConnect(pickedLine);
		}).start();

	}

	/**
	 * Returns false only when the id belongs to a line in line1Data with group type 2 and unlock
	 * state 2, after posting a dialog that offers to unlock it; any other id, an id missing from
	 * line1Data, or an empty line1Data returns true. An exception while searching returns false
	 * with no dialog. Confirming the dialog sends request 1113 with the line id; on code 200 the
	 * line gets type 1 and unlock state 1 and assignLine runs again, so the next check passes.
	 */
	private boolean checkLine(String lineId) {
		try {
			if (line1Data.size() > 0) {
				for (ParentLineModel region : line1Data) {
					for (ChildLineModel line : region.getLineArr()) {
						// an empty entry ends the search in this region
						if (line == null || line.getLineId() == null) {
							break;
						}
						if (line.getLineId().equals(lineId)) {
							if (line.getLine_group_type() == 2 && line.getIsunlock() == 2) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										SystemDialog dialog = new SystemDialog(HomeActivity.this);
										// The score shown comes from getVipLine, which stored it
										// on the line.
										dialog.setMessage(AppLanguage.getString("a28") + line.getLine_group_score() + AppLanguage.getString("a29"));
										dialog.setClick(view -> {
											new NoHttpUtils().init(1113, line.getLineId() + "", HomeActivity.this, new NoHttpUtils.OnPostCallBack() {
												@Override
												public void onSucceed(String response) {
													dialog.dismiss();
													try {
														JSONObject rt = new JSONObject(response);
														int code = rt.getInt("code");
														if (code == 200) {
															runOnUiThread(() -> {
																line.setIsunlock(1);
																line.setLine_group_type(1);
																assignLine();
															});
														}
														// The server message is shown whatever the code; a
														// failed request shows a31 instead.
														T.showLong(HomeActivity.this, rt.getString("message"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onFailed(String error) {
													dialog.dismiss();
													T.showLong(HomeActivity.this, AppLanguage.getString("a31"));
												}
											});

										});
										dialog.show();
									}
								});
								return false;
							} else {
								return true;
							}

						}
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * line1Data holds only regions with at least one VIP line, filled by getVipLine and searched
	 * by checkLine; lineData holds all downloaded regions except those whose icon is cn.
	 */
	private List<ParentLineModel> line1Data = new ArrayList<>();
	private List<ParentLineModel> lineData = new ArrayList<>();

	/**
	 * Marks matching lines in lineData as VIP and copies their region into line1Data, which
	 * checkLine searches. Only regions already loaded by the download callback can match. A region
	 * is added once, however many of its lines match and however often onCreate and onResume call
	 * this.
	 */
	private void getVipLine() {
		new NoHttpUtils().init(1114, HomeActivity.this, new NoHttpUtils.OnPostCallBack() {
			@Override
			public void onSucceed(String response) {
				Log.e(TAG, "onSucceed: " + response);
				try {
					JSONObject rt = new JSONObject(response);
					int code = rt.getInt("code");
					if (code == 200) {
						JSONArray dataArr = rt.getJSONArray("data");
						for (int i = 0; i < dataArr.length(); i++) {
							// Each entry updates every loaded line with that line_group_id; a
							// missing id, type, unlock flag or time throws and ends the loop,
							// keeping the entries done so far.
							String lineGroupId = dataArr.getJSONObject(i).getString("line_group_id");
							int lineGroupType = dataArr.getJSONObject(i).getInt("line_group_type");
							int isunlock = dataArr.getJSONObject(i).getInt("isunlock");
							String unlockTime = dataArr.getJSONObject(i).getString("unlock_time");
							try {
								line_group_score = dataArr.getJSONObject(i).getString("line_group_score");
							} catch (Exception e) {
								// an entry without a score gives its line none
								line_group_score = null;
								e.printStackTrace();
							}
							for (ParentLineModel region : lineData) {
								for (ChildLineModel line : region.getLineArr()) {
									if (line.getLineId().equals(lineGroupId)) {
										line.setLine_group_type(lineGroupType);
										line.setIsunlock(isunlock);
										line.setUnlock_time(unlockTime);
										line.setLine_group_score(line_group_score);
										line.setVip(true);
										if (!line1Data.contains(region)) line1Data.add(region);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String error) {

			}
		});
	}

	/**
	 * Scratch field reused for each entry's score in getVipLine; its value is copied into every
	 * matched line.
	 */
	String line_group_score;

	/**
	 * down file
	 */
	private void download(DownloadModel model) {
		// Runs the download on a new thread and reports to the shared callBack; downloadRequest
		// holds the latest request.
		new Thread(() -> {
			downloadRequest = new FLHttpDownload(HomeActivity.this, model, callBack);
			downloadRequest.download();
		}).start();
	}

	/**
	 * onFinish parses the line list LineUtils returns, appends each region to lineData, then
	 * resetParentModel selects the saved region. A parse error stops at that region, keeps the
	 * earlier ones and still runs resetParentModel.
	 */
	private DownloadCallBack callBack = new DownloadCallBack() {
		@Override
		public void onFinish() {
			String response = LineUtils.getXianlu();
			try {
				JSONObject jsonObj;
				JSONArray jsonArr = new JSONArray(response);
				int len = jsonArr.length();
				for (int i = 0; i < len; i++) {
					jsonObj = jsonArr.getJSONObject(i);
					ParentLineModel model = new ParentLineModel();
					model.setArrName(jsonObj.getString("line_region_name"));
					model.setIcon(jsonObj.getString("line_region_icon"));
					model.setMyId(jsonObj.getString("line_region_id"));
					model.setLineArr(getChildLines(jsonObj.getJSONArray("line_group_list")));
					model.setSelected(false);
					// Regions whose icon is cn in any case, such as CN or cn, are left out of
					// lineData.
					if (!model.getIcon().toLowerCase().equals("cn"))
						lineData.add(model);
				}
			} catch (JSONException e) {
				mLoading.dismiss();
				e.printStackTrace();
			}
			resetParentModel();
		}

		@Override
		public void onError(String error) {
			mLoading.dismiss();
		}
	};

	/**
	 * Closes the loading dialog, then makes the region whose id equals key.line_group_id the
	 * AppConfig.selectLine; with no saved id or no match the selection is left as it was.
	 */
	private void resetParentModel() {
		mLoading.dismiss();
		String sLineId = SPUtil.getString("key.line_group_id", "");
		if (sLineId.equals("")) {
			//没指定线路
		} else {
			//开始指定 选择的线路
			String lineId = SPUtil.getString("key.line_group_id");
			for (ParentLineModel x : lineData) {
				if (x.getMyId().equals(lineId)) {
					AppConfig.selectLine = x;
					break;
				}
			}
		}
	}

	/**
	 * Builds one ChildLineModel per entry of line_group_list with its region id, address, port,
	 * name and id, delay 0 and the fixed alert id. A JSON error stops at that entry and returns
	 * the lines read so far. The port arrives as a string and is parsed to an int.
	 */
	private List<ChildLineModel> getChildLines(JSONArray lineArr) {
		List<ChildLineModel> childList = new ArrayList<>();
		JSONObject lineItem;
		ChildLineModel lineModel;
		for (int i = 0, j = lineArr.length(); i < j; i++) {
			try {
				lineItem = lineArr.getJSONObject(i);
				lineModel = new ChildLineModel();
				lineModel.setParentId(lineItem.getString("line_group_region_id"));
				lineModel.setAlertId(54);
				lineModel.setDelay(0);
				lineModel.setLineIp(lineItem.getString("line_group_ip"));
				lineModel.setLinePort(Integer.parseInt(lineItem.getString("line_group_port")));
				lineModel.setLineName(lineItem.getString("line_group_name"));
				lineModel.setLineId(lineItem.getString("line_group_id"));
				lineModel.setSelected(false);
				childList.add(lineModel);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return childList;
	}


	/**
	 * Accepts a region only when isAvailable is true: it shows its name, saves its id, icon and
	 * name under the keys setLine and resetParentModel read, and sets AppConfig.selectLine.
	 * Otherwise it shows the a20 toast and keeps the current selection.
	 */
	private BaseAdapter.OnItemClickListener<ParentLineModel> itemClickListener = selectLine -> {
		if (selectLine.isAvailable()) {
			tvSelect.setText(selectLine.getArrName());
			SPUtil.putString("key.line_group_id", selectLine.getMyId());
			SPUtil.putString("key.line_icon", selectLine.getIcon());
			SPUtil.putString("key.line_name", selectLine.getArrName());
			AppConfig.selectLine = selectLine;
		} else {
			T.showShort(this, AppLanguage.getString("a20"));
		}
	};

	/**
	 * VpnService.prepare returns null when the app already holds VPN consent, so the connection
	 * starts at once; otherwise the consent screen opens and onActivityResult continues the flow.
	 */
	private void doneAdComplete() {
		Intent socketIntent = VpnService.prepare(HomeActivity.this);
		if (socketIntent == null) {
			startV2Ray();
		} else {
			startActivityForResult(socketIntent, REQUEST_CODE_VPN_PREPARE);
		}
	}

	/**
	 * Back sends the user to the home screen instead of finishing, so this activity is not
	 * destroyed.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * After the base handling, the views reset only when bgService reports state 4; other states
	 * leave them as they are.
	 */
	@Override
	protected void disconnect() {
		super.disconnect();
		try {
			if (bgService.getState() == 4) {
				stopAnimation();
			}
		} catch (RemoteException e) {
		}
	}

	/**
	 * Shows the connected views, hides the ring, re-enables both tap targets and removes the
	 * pending timeout so it cannot stop the new connection.
	 */
	@Override
	protected void connected() {
		super.connected();
		ivState.setBackgroundResource(R.drawable.kico1);
		iv_connect_bac.setBackgroundResource(R.mipmap.bg3);
		pro.setVisibility(View.INVISIBLE);
		mConnectProgress = 0;
		tvState.setText(AppLanguage.getString("k258"));
		tvdesc.setText(AppLanguage.getString("k258"));
		flConn.setEnabled(true);
		fl1.setEnabled(true);
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * Loads the banner into ad_content and prepares the interstitial that clickConnect shows; both
	 * take their unit ids from string resources, and the interstitial's callback does nothing.
	 */
	private void initAD() {
		adContent = findViewById(R.id.ad_content);
		adUtils = new ADUtils();
		adUtils.bannerAD(adContent, this, getString(R.string.bottom));

		googleInterstitialAd = new GoogleInterstitialAd(this, getString(R.string.connect), new GoogleInterstitialAd.AdNext() {
			@Override
			public void next(int position) {

			}
		});
	}

	/**
	 * Ring progress in percent, a float so the slow phase can step by 0.1.
	 */
	protected float mConnectProgress = 0; //vpn 开启进度
	protected boolean isCancelStart = false; //是否取消开启
	/**
	 * Posts the progress ticks; it is created in onCreate, so connectProgress must not run before
	 * then.
	 */
	protected Handler progressHandler;
	private Random random;

	/**
	 * Reused across ticks while an attempt runs; stopAnimation sets it back to null.
	 */
	public Runnable connectRunnable = null;

	/**
	 * Each tick draws the current value and, while isConnect is false, steps it and posts the next
	 * tick: up to 90 it adds 1, above 90 and below 99 it adds 0.1, and from 99 it holds at 99.2.
	 * For example, 0 reaches 91 after 91 ticks, then needs about 80 slow ticks to pass 99. Once
	 * isConnect is true it takes a larger step, stops posting, and calls connected() only if the
	 * value is exactly 100 after the step.
	 */
	private void connectProgress() {
		if (connectRunnable == null) {
			connectRunnable = new Runnable() {
				@Override
				public void run() {
					if (isCancelStart) {
						return;
					}
					// Clamps to 100 before drawing, since a connected step can overshoot.
					if (mConnectProgress > 100) {
						mConnectProgress = 100;
					}
					pro.setProgress((int) mConnectProgress);
					if (mConnectProgress < 100) {
						if (mConnectProgress > 90 && mConnectProgress < 99) {
							if (isConnect) {
								mConnectProgress += 2;
							} else {
								mConnectProgress += 0.1;
							}
						} else if (mConnectProgress >= 99 && mConnectProgress < 99.9) {
							if (isConnect) {
								mConnectProgress += 1;
							} else {
								mConnectProgress = 99.2f;
							}
						} else {
							if (isConnect) {
								mConnectProgress += 100;
							} else {
								mConnectProgress += 1;
							}
						}
						//vpn没连接并且progress小于100 才执行执行
						if (!isConnect) {
							connectProgress();
						}
					}
					//这边判断接受到了 vpn 已经连接
					if (isConnect) {
						if (mConnectProgress == 100) {
							connected();
						}
					}
				}
			};
		}
		// random.nextInt(10) gives 0 to 9, so each tick comes 20 to 29 ms after the last.
		progressHandler.postDelayed(connectRunnable, random.nextInt(10) + 20);
	}


}

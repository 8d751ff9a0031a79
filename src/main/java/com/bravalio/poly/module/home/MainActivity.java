/*
 * Hosts the home screen: a four-tab bottom bar, the open-door button and two red-packet banners.
 * onCreate may start the shake service, registers a broadcast receiver, wires the views and picks
 * the first tab; switching tabs hides the current fragment and either shows or adds the chosen
 * one. Opening a door sends the stored keys and the account in a broadcast and shows a loading
 * dialog, which LLingResultReceiver dismisses when a result arrives. When the network becomes
 * available, the receiver uploads locally logged door openings as comma-joined lists and clears
 * the log on success. A running flag keeps these uploads from overlapping. onStart asks the server
 * which red-packet banner to show.
 */
package com.bravalio.poly.module.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelio.api.lling.LLingOpenDoorReceiver;
import com.bravalio.poly.PLogger;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.WeiXinHelper;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.dao.DoorKeyDao;
import com.bravalio.poly.dao.OpenDoorLogDao;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.modal.UserBean;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.module.home.fragment0.Fragment0;
import com.bravalio.poly.module.home.fragment1.Fragment1;
import com.bravalio.poly.module.home.fragment2.Fragment2;
import com.bravalio.poly.module.home.fragment3.Fragment3;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.bravalio.poly.service.KaimenGlobalService;
import com.bravalio.poly.update.UpdateChecker;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.SharedPreferencesUtil;
import com.bravalio.poly.utils.TokenUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 *
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity {

	private Context context;

	private Fragment frament0, frament1, frament2, frament3;

	private RadioButton homeButton, proxyButton;
	private RadioGroup radioGroup;
	/**
	 * True while a tap on the open-door button is allowed; each accepted tap clears it and
	 * open_door_handler sets it again.
	 */
	private boolean open_door_status = true;
	/**
	 * Only the delayed empty message from the click listener is posted here, so any message simply
	 * re-enables the button.
	 */
	private Handler open_door_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			open_door_status = true;
		}
	};

	/**
	 * Fragments already added to R.id.relContent; showFragment checks this list so a fragment is
	 * shown again rather than added twice.
	 */
	private List<Fragment> fragmentList = new ArrayList<>();
	private Fragment currentFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);

		// 摇一摇开门开关，默认开启
		SharedPreferencesUtil spu = new SharedPreferencesUtil(this);
		// The preference defaults to true, so the service starts on a first run before the user
		// has changed the setting.
		final boolean sharkset = spu.getBoolean("shake_open_door", true);
		if (sharkset) {
			Intent serviceIntent = new Intent(this, KaimenGlobalService.class);
			startService(serviceIntent);
		}
		registerBrocasts();

		initView();

		// 把应用程序注册到微信
		WeiXinHelper.registerAppToWeiXin();
		radioGroup = (RadioGroup) findViewById(R.id.main_bottom_bar_group);
		// The listener is attached before the buttons are checked, so checking proxyButton below
		// shows the proxy tab through bottomBarChangeListener.
		radioGroup.setOnCheckedChangeListener(bottomBarChangeListener);

		frament0 = new Fragment0();

		homeButton = (RadioButton) $(R.id.rbHome);
		proxyButton = (RadioButton) $(R.id.rbProxy);
		// An activity started with a KEY_SHOW_PROXY extra opens on the proxy tab; otherwise the
		// home fragment is shown directly.
		if (this.getIntent().getStringExtra("KEY_SHOW_PROXY") == null) {
			homeButton.setChecked(true);
			showFragment(frament0);
		} else {
			proxyButton.setChecked(true);
		}

		$(R.id.open_door_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "kaimen");
				// Taps during the cooldown only show a toast and do not send another open request.
				if (!open_door_status) {
					Toast.makeText(MainActivity.this, "请三秒后再执行开门", Toast.LENGTH_LONG).show();
					return;
				}

				open_door_status = false;
				// Re-enables the button 2000 ms after an accepted tap.
				open_door_handler.sendEmptyMessageDelayed(0, 2 * 1000);
				openDoor();
			}
		});
	}

	/**
	 * The first call adds the fragment and makes it current. Later calls hide the current
	 * fragment, then show the target if it was added before or add it otherwise.
	 * commitAllowingStateLoss lets the switch commit even after the activity state is saved.
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		if (currentFragment == null) {
			currentFragment = fragment;
			transaction.add(R.id.relContent, currentFragment);
			fragmentList.add(currentFragment);
		} else {
			transaction.hide(currentFragment);

			if (fragmentList.contains(fragment)) {
				currentFragment = fragmentList.get(fragmentList.indexOf(fragment));
				transaction.show(currentFragment);
			} else {
				currentFragment = fragment;
				fragmentList.add(currentFragment);
				transaction.add(R.id.relContent, currentFragment);
			}
		}

		transaction.commitAllowingStateLoss();
	}

	/**
	 * Handles connectivity changes (uploading the open-door log), requests to show the opening
	 * dialog, and requests to jump to the proxy tab.
	 */
	private BroadcastReceiver rec = new BroadcastReceiver() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				// Skips the work while an earlier upload is still in flight.
				if (!is_update_open_log_running) {
					Log.d("mark", "网络状态已经改变");
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = connectivityManager.getActiveNetworkInfo();
					if (info != null && info.isAvailable()) {

						// Returns without uploading when UpdateChecker.isLockNetWork reports true.
						if (UpdateChecker.isLockNetWork(context)) {
							return;
						}
						try {
							synchronized (is_update_open_log_running) {
								if (is_update_open_log_running) {
									return;
								}
							}
							// 开始 通过查询本地表更新log
							OpenDoorLogDao openLog = OpenDoorLogDao.getInstance(context);
							List<Map<String, Object>> maps = openLog.queryAll();
							// An empty log sends no request.
							if (maps.size() == 0) {
								return;
							}
							// 本地有开门记录 更新到服务器
							List<String> openTime = new ArrayList<String>();
							List<String> wifi_ssif = new ArrayList<String>();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							for (Map<String, Object> map : maps) {
								// open_door_time must be a Long in epoch milliseconds. Times and
								// SSIDs are collected in the same order, so rows (A, "Home") and
								// (B, "Office") become open_time "A,B" and wifi_ssid
								// "Home,Office".
								openTime.add(sdf.format(new Date(((Long) map.get("open_door_time")).longValue())));
								// String concatenation turns a null SSID into the text "null"
								// rather than failing.
								wifi_ssif.add(map.get("open_door_wifi") + "");
							}
							StringBuffer timebuffer = new StringBuffer();
							for (String string : openTime) {
								if (timebuffer.length() == 0) {
									timebuffer.append(string);
								} else {
									timebuffer.append(",").append(string);
								}
							}

							StringBuffer buffer = new StringBuffer();
							for (String string : wifi_ssif) {
								if (buffer.length() == 0) {
									buffer.append(string);
								} else {
									buffer.append(",").append(string);
								}
							}
							Map<String, String> data = new HashMap<>();
							data.put("uid", PolyApplication.getCurrentUID());
							data.put("access_token", TokenUtils.getAccessToken(context));
							data.put("open_time", timebuffer.toString());
							data.put("wifi_ssid", buffer.toString());
							// 防止重复添加
							synchronized (is_update_open_log_running) {
								if (is_update_open_log_running) {
									return;
								}
								is_update_open_log_running = true;
							}

							HttpUtils.post("https://www.portal.example/API/door/open", data, new NormalJsonResponseHandler(context) {

								@Override
								public void onTokenDeprecated() {
									super.onTokenDeprecated();
								}

								@Override
								public void onSuccess(JSONObject response) throws JSONException {
									// 成功更新服务器 立即删除本地表
									OpenDoorLogDao openLog = OpenDoorLogDao.getInstance(context);
									// Clears every local row once the server accepts the batch.
									openLog.resetTable();
								}

								@Override
								public void onFinish() {
									super.onFinish();
									// Clearing the flag here allows the next connectivity change
									// to try again.
									is_update_open_log_running = false;
								}

							});
						} catch (Exception e) {
							MobclickAgent.reportError(context, e);
						}
					}
				}
			} else if ("KEY_SHOW_OPEN_DOOR_LOADING".equals(action)) {
				// This is the same dialog openDoor shows, so LLingResultReceiver's dismiss closes
				// it whichever path opened it.
				PolyApplication.LoadingDialog.show(MainActivity.this, "开门中...");
			}
			// 显示
			else if ("KEY_SHOW_PROXY".equals(action)) {
				// Checking the button fires bottomBarChangeListener, which performs the actual tab
				// switch.
				proxyButton.setChecked(true);
			}
		}
	};
	private TextView main_tv_redpaper_small;
	private boolean main_tv_redpaper_small_b;
	private TextView home_tv_close_red_paper;
	private TextView home_tv_loot_red_paper_big;
	private RelativeLayout home_rl_loot_red_paper_big;

	private void registerBrocasts() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("title2");
		filter.addAction("KEY_SHOW_PROXY");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("KEY_SHOW_OPEN_DOOR_LOADING");
		// rec stays registered until onDestroy unregisters it.
		registerReceiver(rec, filter);
	}

	/**
	 * Each tab creates its fragment only on first selection, logs an analytics event and shows the
	 * fragment through showFragment.
	 */
	private RadioGroup.OnCheckedChangeListener bottomBarChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.rbHome:
					MobclickAgent.onEvent(context, "index");
					if (frament0 == null) {
						frament0 = new Fragment0();
					}
					showFragment(frament0);
					currentFragment = frament0;
					break;

				case R.id.rbZhongchou:
					MobclickAgent.onEvent(context, "zhongchou");
					if (frament1 == null) {
						frament1 = new Fragment1();
					}
					showFragment(frament1);
					currentFragment = frament1;
					break;

				case R.id.rbProxy:
					MobclickAgent.onEvent(context, "tuoke");
					if (frament2 == null) {
						frament2 = new Fragment2();
					}
					showFragment(frament2);
					currentFragment = frament2;
					break;

				case R.id.rbMine:
					MobclickAgent.onEvent(context, "mine");
					if (frament3 == null) {
						frament3 = new Fragment3();
					}
					showFragment(frament3);
					currentFragment = frament3;
					break;

				default:
					break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(rec);
		super.onDestroy();
	}

	/**
	 * Requires a logged-in user; without one it opens the sign-in screen. It copies every stored
	 * key into an array and stops with a toast when there are none.
	 */
	protected void openDoor() {
		UserBean ub = PolyApplication.getCurrentUser();
		if (ub == null) {
			showToast("请先登陆");
			callNewActivity(SigninActivity.class);
		} else {
			String account = ub.getDoor_code();
			// 获取所有的钥匙
			String[] keys;
			List<String> myKeys = DoorKeyDao.getInstance(this.getApplicationContext()).queryAll();
			if (myKeys.size() != 0) {
				int s = myKeys.size();
				keys = new String[s];
				for (int i = 0; i < s; i++) {
					keys[i] = myKeys.get(i);
				}
			} else {
				showToast("尚未配置钥匙信息，无法进行开门操作");
				return;
			}
			try {
				MobclickAgent.onEvent(context, "opendoor");
				// 投入开门
				Intent myintent = new Intent(this, LLingOpenDoorReceiver.class);
				myintent.setAction("com.talvelio.lling.act.LLING_OPEN_DOOR");
				myintent.putExtra("OPEN_TYPE", 2);
				myintent.putExtra("OPEN_KEYS", keys);
				myintent.putExtra("ACCOUNT", account);
				sendBroadcast(myintent);
				// The dialog stays open until LLingResultReceiver receives a result for this
				// request.
				PolyApplication.LoadingDialog.show(MainActivity.this, "开门中...");
			} catch (Exception e) {
				showToast("开门时发生未知错误，请重新登陆");
				// After the error toast, the sign-in screen opens 1000 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						callNewActivity(SigninActivity.class);
					}
				}, 1000);
			}
			// Logged on both the success path and the exception path.
			PLogger.i("BORTURN", "sendBroadcast");
		}

	}

	/**
	 * Set when the user taps the big banner; the next view_red_packet_button response uses it and
	 * resets it.
	 */
	private boolean main_tv_redpaper_big_b = false;

	/**
	 * Each banner tap hides its banner, sets its flag and requests the red-packet page. The close
	 * button only hides the big banner.
	 */
	private void initView() {
		home_rl_loot_red_paper_big = (RelativeLayout) findViewById(R.id.home_rl_loot_red_paper_big);
		home_tv_loot_red_paper_big = (TextView) findViewById(R.id.home_tv_loot_red_paper_big);
		home_tv_loot_red_paper_big.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "register_redpacket");
				home_rl_loot_red_paper_big.setVisibility(View.GONE);
				main_tv_redpaper_big_b = true;
				// 帮客抢红包
				show_red_packet();
			}
		});
		home_tv_close_red_paper = (TextView) findViewById(R.id.home_tv_close_red_paper);
		home_tv_close_red_paper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				home_rl_loot_red_paper_big.setVisibility(View.GONE);
			}
		});

		main_tv_redpaper_small = (TextView) findViewById(R.id.main_tv_redpaper_small);
		main_tv_redpaper_small.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "redpacket");
				main_tv_redpaper_small_b = true;
				main_tv_redpaper_small.setVisibility(View.GONE);

				// 帮客抢红包
				show_red_packet();
			}

		});
	}

	/**
	 * Set to true just before the open-log POST and back to false in its onFinish; rec checks it
	 * to avoid overlapping uploads.
	 */
	private transient Boolean is_update_open_log_running = false;

	/**
	 * Needs a current user, since the uid and open id are read from it without a null check. On
	 * success it opens the returned data.url in SuperWebActivity.
	 */
	private void show_red_packet() {
		Map<String, String> data = new HashMap<>();
		data.put("uid", PolyApplication.getCurrentUser().getUid());
		data.put("access_token", TokenUtils.getAccessToken(this));
		data.put("user_open_id", PolyApplication.getCurrentUser().getUser_open_id());
		NormalJsonResponseHandler handler = new NormalJsonResponseHandler(this) {

			@Override
			public void onTokenDeprecated() {
				super.onTokenDeprecated();
			}

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				// 请求红包信息
				JSONObject info = response.getJSONObject("data");
				String url = info.getString("url");
				// 紧紧的指定进入一个浏览器
				Intent intent = new Intent(MainActivity.this, SuperWebActivity.class);
				intent.putExtra("web_url", url);
				startActivity(intent);
			}
		};
		HttpUtils.get("https://www.portal.example/API//packet/showPacket", data, handler);
	}

	private void view_red_packet_button() {
		Map<String, String> data = new HashMap<>();
		data.put("uid", PolyApplication.getCurrentUser().getUid());
		data.put("access_token", TokenUtils.getAccessToken(this));
		NormalJsonResponseHandler handler = new NormalJsonResponseHandler(this) {

			@Override
			public void onTokenDeprecated() {
				super.onTokenDeprecated();
			}

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				JSONObject info = response.getJSONObject("data");
				PLogger.d("onstart", response.toString());
				// packet is a number sent as a string: 1 selects the big banner and 2 the small
				// one; any other value changes nothing. A set flag hides its banner once and
				// resets itself. For example, after a small-banner tap the next response of 2
				// keeps the banner hidden, and the response after that shows it again.
				int redid = Integer.parseInt(info.getString("packet"));
				// 1大红包 2小红包
				if (redid == 1) {
					if (main_tv_redpaper_big_b) {
						main_tv_redpaper_big_b = false;
						home_rl_loot_red_paper_big.setVisibility(View.GONE);
					} else {
						home_rl_loot_red_paper_big.setVisibility(View.VISIBLE);
					}
				}

				else if (redid == 2) {
					if (main_tv_redpaper_small_b) {
						main_tv_redpaper_small_b = false;
						main_tv_redpaper_small.setVisibility(View.GONE);
					} else {
						main_tv_redpaper_small.setVisibility(View.VISIBLE);
					}
				}

			}
		};
		HttpUtils.get("https://www.portal.example/API//packet/view", data, handler);
	}

	@Override
	protected void onStart() {
		// Runs on every onStart, before super.onStart, so the banners are refreshed each time the
		// activity comes back to the foreground.
		view_red_packet_button();

		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics session tracking; onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

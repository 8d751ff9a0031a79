/*
 * Decides what the app shows at launch. A first start gets a four-page swipeable guide; later
 * starts get a splash screen that may offer an update before sending the user to sign-in or to
 * MainActivity. onCreate first saves any invite code from the intent. relogin then clears local
 * tables and the logged-in user when a re-login flag is pending. Finally the first-start flag in
 * the "com.2tsoft.bl" preferences picks the path. Every sign-in route carries the invite code
 * along to SigninActivity.
 */
package com.bravalio.poly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.dao.CustomDao;
import com.bravalio.poly.dao.DoorKeyDao;
import com.bravalio.poly.dao.DrawListDao;
import com.bravalio.poly.dao.HomeDAO;
import com.bravalio.poly.dao.MainFlashDao;
import com.bravalio.poly.dao.MyHouseDao;
import com.bravalio.poly.dao.NoticeDao;
import com.bravalio.poly.dao.OrderListDao;
import com.bravalio.poly.dao.ProxyProjectDao;
import com.bravalio.poly.dao.ZhongChouDao;
import com.bravalio.poly.dao.ZhongChouDetailDao;
import com.bravalio.poly.dao.ZhouChouFlashDao;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.modal.UserBean;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.update.DownloadService;
import com.bravalio.poly.update.UpdateChecker;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.LinePageIndicator;
import com.bravalio.poly.utils.SharedPreferencesUtil;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "CommitPrefEdits" })
public class GuideActivity extends BaseActivity {
	private static final String TAG = GuideActivity.class.getSimpleName();
	private ViewPager pager;
	private LinePageIndicator indicator;
	// Preference key for whether the guide should be shown; a fresh install has no value, which
	// reads as true.
	private final String getIsFisrtSartedKey = "isFirstSarted";
	// Set in onCreate from the stored flag and read in onKeyDown to decide whether backing out
	// should bring the guide back next launch.
	private boolean isFirst = true;
	// Also read by checkLogin and the guide's last page for the stored "version_code" marker.
	private SharedPreferences sp = null;
	private String code;
	// Key in the FILE preferences holding a version the user chose to ignore; an empty string
	// means none is ignored.
	private static String IGNORE_VERSION = "IGNORE_VERSION";
	private SharedPreferences spversion;
	private String version_Code;
	private String FILE = "saveUserNamePwd";
	// Kept so the close and download buttons can dismiss the update dialog before routing on.
	private Dialog dialog = null;
	private SharedPreferencesUtil preferencesUtil;
	private String Re_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetches the analytics agent's online config and turns on encryption of its reports
		// before anything else runs.
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);
		init();
		// Null when the intent has no such extra; only a non-null code is saved, so a code stored
		// earlier survives a launch without one.
		code = getIntent().getStringExtra("friend_invite_code");
		Log.d("mylog", "code=====1=" + code);
		sp = getSharedPreferences("com.2tsoft.bl", Context.MODE_PRIVATE);
		//读取是否为第一次启动
		SharedPreferences sp = getSharedPreferences("com.2tsoft.bl", Context.MODE_PRIVATE);

		if (code != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("friend_invite_code", code);
			editor.commit();
		}
		// Runs before any routing because checkLogin and the guide buttons read
		// PolyApplication.getCurrentUser, whose cached user relogin may reset.
		relogin();
		//没有声明这个键时，则证明为第一次启动
		isFirst = sp.getBoolean(getIsFisrtSartedKey, true);
		if (isFirst) {
			setContentView(R.layout.activity_guide);
			//写入已经非第一次启动的键
			writeSharedPreferences(false);
			initViewPager();
		} else {
			setContentView(R.layout.activity_splash);
			// Only the splash path routes onward by itself; the guide path waits for a tap on the
			// last page.
			preCheck();
		}
	}

	private void init() {
	}

	// When "Re_login" holds "Re_login_ok", it is set to "Re_login_no" first, so the wipe happens
	// once per flag. The cached tables of every listed DAO are then cleared and the current UID is
	// marked "n" in the user table. Finally the cached user is dropped, so the next getCurrentUser
	// queries the database again.
	private void relogin() {
		preferencesUtil = new SharedPreferencesUtil(this);
		Re_login = preferencesUtil.get("Re_login");
		Log.d("mylog", "Re_login----" + Re_login);
		if ("Re_login_ok".equals(Re_login)) {
			setContentView(R.layout.activity_splash);
			preferencesUtil.addString("Re_login", "Re_login_no");		
			ZhouChouFlashDao.getInstance(getApplicationContext()).resetTable();
			MainFlashDao.getInstance(getApplicationContext()).resetTable();
			HomeDAO.getInstance(getApplicationContext()).resetTable();
			NoticeDao.getInstance(getApplicationContext()).resetTable();
			ZhongChouDao.getInstance(getApplicationContext()).resetTable();
			ZhongChouDetailDao
					.getInstance(getApplicationContext()).resetTable();
			CustomDao.getInstance(getApplicationContext())
					.resetTable();
			ProxyProjectDao.getInstance(getApplicationContext())
					.resetTable();
			MyHouseDao.getInstance(getApplicationContext())
					.resetTable();
			OrderListDao.getInstance(getApplicationContext())
					.resetTable();
			DrawListDao.getInstance(getApplicationContext())
					.resetTable();
			DoorKeyDao.getInstance(getApplicationContext())
			.resetTable();
			// Runs before the cached user is cleared, so the UID is taken from the user being
			// logged out.
			userDao.updateLoginStatus("n",
					PolyApplication.getCurrentUID());
			PolyApplication.user=null;
			DoorKeyDao.getInstance(getApplicationContext())
					.resetTable();
		}
	}

	// Routes onward from the splash or update step. A stored "version_code" of "1" is the default
	// when no version name was ever stored; in that case it stores the current version name and
	// always opens sign-in. Otherwise a null or empty username opens sign-in and any other
	// username opens MainActivity. Each branch finishes this activity.
	private void checkLogin() {

		String version_code = sp.getString("version_code", "1");
		Log.d("mylog", "code============" + version_code);
		if (version_code.equals("1")) {
			SharedPreferences.Editor editor = sp.edit();
			try {
				// getVersionName declares Exception; if it throws, nothing is stored and the next
				// launch takes this branch again.
				editor.putString("version_code", PolyApplication.getApplication().getVersionName());
				editor.commit();
			} catch (Exception e1) {
			}

			Intent intent = new Intent();
			intent.setClass(GuideActivity.this, SigninActivity.class);
			intent.putExtra("friend_invite_code", code);
			startActivity(intent);
			finish();
		} else {
			UserBean ub = PolyApplication.getCurrentUser();

			if (ub.getUsername() == null || "".equals(ub.getUsername())) {
				// 跳转登录页面
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, SigninActivity.class);
				intent.putExtra("friend_invite_code", code);
				startActivity(intent);
				finish();
			} else {
				callNewActivity(MainActivity.class);
				finish();
			}
		}
	}

	// Starts the pager on page 0, the first of the three image pages, and lets the line indicator
	// follow its position.
	private void initViewPager() {
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (LinePageIndicator) findViewById(R.id.indicator);
		GuidePageAdapter adapter = new GuidePageAdapter(this);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		indicator.setViewPager(pager);
		PLogger.d(TAG, "初始化ViewPager成功");
	}

	// Consumes only the back key: it finishes the activity and returns true. Any other key returns
	// false, reporting it as not handled.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFirst) {
				//引导页未看完就返回时，下次启动仍显示引导页
				writeSharedPreferences(true);
			}
			finish();
		} else {
			result = false;
		}
		return result;
	}

	// Saved with commit, which writes synchronously, so the value is on disk before the activity
	// routes or finishes.
	private void writeSharedPreferences(boolean isTrue) {
		//写入是否为第一次启动的键
		SharedPreferences sp = getSharedPreferences("com.2tsoft.bl", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(getIsFisrtSartedKey, isTrue);
		ed.commit();
	}

	// The token and update checks run only when a network is available and not locked; otherwise
	// routing happens at once. When online, routing waits on the token callback, whose only
	// override, onSuccess, leads to check.
	private void preCheck() {
		if(UpdateChecker.isNetworkAvailable(this)&&!UpdateChecker.isLockNetWork(this)){
			TokenUtils.check(this, new AccessTokenCallBack(){
				@Override
				public void onSuccess() {
					check();
				} 
			});
		}else
		checkLogin();
	}
	
	// Sends the user's UID and the installed versionCode to the update endpoint; versionCode stays
	// 0 if the package lookup fails. A response without a "data" object means no update and routes
	// on. Otherwise the offered version is compared with the ignored one: offered "2.1" with "2.1"
	// ignored routes on, while offered "2.2" shows the dialog.
	private void check() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("uid",PolyApplication.getCurrentUID());
		data.put("versionCode", versionCode + "");
		HttpUtils.get("https://www.update-host.example/API/mine/v1.1/software_update", data,
				new NormalJsonResponseHandler(this) {
			@Override
			public void onTokenDeprecated() {
				// A deprecated token restarts the whole pre-check, going back through
				// TokenUtils.check before asking again.
				preCheck();
			}
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				JSONObject jo = response.optJSONObject("data");
				if (jo == null) {
					checkLogin();
					return;
				}
				version_Code = jo.optString("version");
				// spversion is first assigned here, and the dialog's checkbox listener writes
				// through it, so the dialog must only be shown after this line.
				spversion = getSharedPreferences(FILE,	MODE_PRIVATE);	
				String ignore_version_code = spversion.getString(IGNORE_VERSION, "");				
				if (version_Code.equals(ignore_version_code) ) {
					checkLogin();
				} else {
					// Missing size, message or url fields arrive as empty strings, since optString
					// returns "" for an absent key.
					showMyDialog(jo.optString("size"), jo.optString("version"),jo.optString("message"), jo.optString("url") == null ? ""	: jo.optString("url"));
				}
			}});
	}
	
	// Shows an update dialog that back and outside taps cannot close, so the user must pick a
	// button. Both buttons dismiss it and continue to checkLogin, so routing goes on whether or
	// not a download starts.
	protected void showMyDialog(String size,final String version,String message,final String url) {

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_version, null);
		TextView newversion_tv_versionno=(TextView) view.findViewById(R.id.newversion_tv_versionno);
		newversion_tv_versionno.setText(version);
		TextView newversion_tv_daxiao=(TextView) view.findViewById(R.id.newversion_tv_daxiao);
		newversion_tv_daxiao.setText(size);
		TextView newversion_tv_text=(TextView) view.findViewById(R.id.newversion_tv_text);
		newversion_tv_text.setText(message);
		CheckBox newversion_ck=(CheckBox) view.findViewById(R.id.version_ck_hulue);

		// Each toggle is saved at once: checking stores this version as ignored, so later checks
		// skip the dialog for it; unchecking stores an empty string.
		newversion_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				SharedPreferences.Editor ed = spversion.edit();
				if (isChecked) {
					ed.putString(IGNORE_VERSION, version);
				} else {
					ed.putString(IGNORE_VERSION, "");
				}
				ed.commit();
			}
		});

		TextView newversion_tv_close=(TextView) view.findViewById(R.id.newversion_tv_close);
		newversion_tv_close.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				checkLogin();
			}
		});
		TextView newversion_tv_ok=(TextView) view.findViewById(R.id.newversion_tv_ok);
		newversion_tv_ok.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideActivity.this,DownloadService.class);
				// 下载地址以更新接口地址为键传给下载服务
				intent.putExtra("http://www.update-host.example/API/mine/v1.1/software_update",url);
				startService(intent);

				if (dialog != null) {
					dialog.dismiss();
				}
				checkLogin();
			}
		});
		
		
		// The custom view is set after show so it replaces the layout the dialog installs when it
		// is first shown.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

	}

	
	// Builds all four pages up front: three guide_step_1 pages showing guide_1 to guide_3, then
	// the guide_step_2 page showing guide_4. The pager adds and removes these same View objects,
	// so each page keeps its listeners while off screen.
	public class GuidePageAdapter extends PagerAdapter {
		private List<View> list = new ArrayList<View>();
		@SuppressLint("InflateParams") 
		public GuidePageAdapter(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v2 = inflater.inflate(R.layout.guide_step_2, null);
			// Tapping the last page enters the app. With no logged-in username, it stores the
			// current version name, so checkLogin on later launches skips its first-run branch,
			// and then opens sign-in with the invite code. Otherwise it opens MainActivity.
			v2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击事件
					PLogger.d(TAG, "进入按钮单击事件");
					// finish only schedules the close; the rest of this handler still runs and
					// starts the next activity.
					finish();
					UserBean ub = PolyApplication.getCurrentUser();

					if (ub.getUsername() == null || "".equals(ub.getUsername())) {
						// 跳转登录页面
						SharedPreferences.Editor editor = sp.edit();
						try {
							editor.putString("version_code", PolyApplication.getApplication().getVersionName());
							editor.commit();
						} catch (Exception e1) {
						}
						Intent intent = new Intent();
						intent.setClass(GuideActivity.this,
								SigninActivity.class);
						intent.putExtra("friend_invite_code", code);
						startActivity(intent);
					} else {
						callNewActivity(MainActivity.class);
					}
				}
			});
			ImageView imageView2=(ImageView) v2.findViewById(R.id.imageView2);
			imageView2.setBackgroundResource(R.drawable.guide_4);
			int[] ids = new int[] { R.drawable.guide_1, R.drawable.guide_2,
					R.drawable.guide_3 };
			for (int i = 0; i < ids.length; i++) {
				View v = inflater.inflate(R.layout.guide_step_1, null);
				ImageView imageView1 = (ImageView) v
						.findViewById(R.id.imageView1);
				imageView1.setBackgroundResource(ids[i]);
				list.add(v);
			}

			list.add(v2);
			// A click on this text view is consumed by its own listener rather than the page's. It
			// routes the same way but does not store "version_code".
			TextView txtJump = (TextView) v2.findViewById(R.id.textView1);

			txtJump.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//单击跳过事件
					PLogger.d(TAG, "进入按钮单击事件");
					finish();
					UserBean ub = PolyApplication.getCurrentUser();					
					if (ub.getUsername() != null && !"".equals(ub.getUsername())) {
						// 跳转主页面
						callNewActivity(MainActivity.class);
						finish();
					}else {
						Intent intent = new Intent();
						intent.setClass(GuideActivity.this, SigninActivity.class);
						intent.putExtra("friend_invite_code", code);
						startActivity(intent);
					finish();
					}
				}
			});
			PLogger.d(TAG, "初始化ArrayList");
		}
		@Override
		public int getCount() {
			// list is filled only in the constructor, so this returns 4: three image pages plus
			// the last page.
			return list == null ? 0 : list.size();
		}
		/**
		 * Removes by position from the fixed list, so the removed view is the one instantiateItem
		 * added for that position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			PLogger.d(TAG, "isViewFromObject");
			return view == object;
		}
		/**
		 * Returns the view itself as the page key, which isViewFromObject then matches by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			View view = list.get(position);
			((ViewGroup) container).addView(view, 0);
			PLogger.d(TAG, "instantiateItem");
			return view;
		}
	}
	
	// Paired with onPause so the analytics agent sees each period the activity is in the
	// foreground.
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

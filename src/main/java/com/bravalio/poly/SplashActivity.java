/*
 * Shows a launch screen and decides where the app goes next, using a boolean flag kept in private
 * preferences. On a first run it opens the guide screen, stores the flag as false and closes at
 * once. Otherwise it shows the splash layout and, after a delay, opens sign-in or the main screen
 * depending on whether the current user has a username. Pressing back stores the flag as true, so
 * the next launch is treated as a first run again. The analytics session is opened and closed in
 * onResume and onPause.
 */
package com.bravalio.poly;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.modal.UserBean;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.module.home.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {

	/**
	 * Name of the preferences file; both the read in onCreate and writeSharedPreferences must use
	 * it so they see the same flag.
	 */
	private final String sharedPreferencesKey = "com.2tsoft.bl";
	private final String getIsFisrtSartedKey = "isFirstSarted";
	private boolean isFirst = true;

	/**
	 * 创建方法后第一个加载
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences(sharedPreferencesKey,
				MODE_PRIVATE);
		// The default true means a fresh install, where the key is absent, counts as a first run.
		isFirst = sp.getBoolean(getIsFisrtSartedKey, true);
		if (isFirst) {
			// 对于第一次启动的程序，使用intent调用方法加载引导页
			callNewActivity(GuideActivity.class);
			// Storing false before finishing makes later launches take the splash branch instead
			// of the guide.
			writeSharedPreferences(false);
			finish();

		} else {
			setContentView(R.layout.activity_splash);
			// The Handler binds to the current thread's looper, so the routing runs on the UI
			// thread after 3000 ms, unless the screen was closed meanwhile.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing())
						isFirstStarted();
				}

			}, 3000);
		}
	}

	private void isFirstStarted() {
		if (isFirst) {
			writeSharedPreferences(false);
			startGuide();
		} else
			checkLogin();
	}
	private void checkLogin(){

		UserBean ub=PolyApplication.getCurrentUser();
		// Both a null and an empty username send the user to sign-in.
		if (ub.getUsername()==null||"".equals(ub.getUsername()))
		callNewActivity(SigninActivity.class);
		else
		callNewActivity(MainActivity.class);
		// Finishing removes the splash from the back stack, so back from the next screen does not
		// return here.
		finish();
	}
	private void startGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 监听物理按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击返回时重置首次启动标记并退出
			writeSharedPreferences(true);
			finish();
			return true;
		}

		return false;
	}

	/**
	 * 写入sharedPreferecnes
	 * 
	 * @param isFirstSarted true or false
	 */
	private void writeSharedPreferences(boolean isFirstSarted) {
		SharedPreferences sp = getSharedPreferences(sharedPreferencesKey,
				MODE_PRIVATE);

		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(getIsFisrtSartedKey, isFirstSarted);
		// commit writes synchronously, so the flag is saved before the finish call that follows it
		// in onCreate.
		ed.commit();
	}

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

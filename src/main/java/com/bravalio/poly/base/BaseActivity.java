/*
 * Base for screens: each activity registers with the shared SystemManagerHelper and starts the
 * push SDK when created. On pause, restart and resume it checks the token and finishes itself when
 * userDao finds no logged-in user. It also offers typed view lookup, a launch helper that picks
 * between a plain start and a start for result, and toasts that accept null text.
 */
package com.bravalio.poly.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.SystemManagerHelper;
import com.bravalio.poly.dao.UserDAO;
import com.bravalio.poly.utils.KeysAndValuesHelper;
import com.bravalio.poly.utils.TokenUtils;

public class BaseActivity extends FragmentActivity implements
		KeysAndValuesHelper {

	/**
	 * Sentinel request code; callNewActivity with only a class passes it to mean "no result
	 * wanted".
	 */
	private final int ACTIVITYNOFORRESULT = 0xFFFFF;
	public SystemManagerHelper SystemManager = PolyApplication.SystemManager;
	/**
	 * Both fields are read from the application's static fields when the activity is constructed.
	 */
	public UserDAO userDao = PolyApplication.userDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemManager.addActivity(this);

			PushManager.getInstance().initialize(getApplicationContext()); //初始化个推消息
	}


	@Override
	protected void onPause() {
		// The token check and login check run before the superclass call; with no logged-in user
		// the activity asks SystemManager to finish it.
		TokenUtils.check(this);
		if(userDao.queryLoginedUser()==null)
			SystemManager.finishCurrActivity(this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		TokenUtils.check(this);
		if(userDao.queryLoginedUser()==null)
			SystemManager.finishCurrActivity(this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		TokenUtils.check(this);
		if(userDao.queryLoginedUser()==null)
			SystemManager.finishCurrActivity(this);
		super.onResume();
	}


	/**
	 * 监听物理按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves the event unconsumed, so default back
		// handling still follows finishCurrActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SystemManager.finishCurrActivity(this);
		} 
		return false;
	}

	/**
	 * 查找当前界面的子控件方法
	 * 
	 * @param id
	 *            控件ID
	 * @return View
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T $(int id) {
		// The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
		// assigns the result.
		return (T) findViewById(id);
	}

	/**
	 * 查找View的所有子控件方法
	 * 
	 * @param view
	 *            父控件
	 * @param id
	 *            控件ID
	 * @return View
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T $(View view, int id) {
		return (T) view.findViewById(id);
	}

	/**
	 * 调用新的Activity
	 * 
	 * @param activity
	 */
	public void callNewActivity(Class<?> activity, int requestCode) {
		Intent mIntent = new Intent(this, activity);
		// Example: callNewActivity(X.class) passes 0xFFFFF and uses startActivity;
		// callNewActivity(X.class, 1) uses startActivityForResult with request code 1.
		if (requestCode == ACTIVITYNOFORRESULT) {
			startActivity(mIntent);
		} else {
			startActivityForResult(mIntent, requestCode);
		}
	}

	public void callNewActivity(Class<?> activity) {
		callNewActivity(activity, ACTIVITYNOFORRESULT);
	}

	public void showToast(String msg) {
		// A null message is shown as empty text.
		Toast.makeText(this, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int id) {
		// Here id is a string resource id, not a view id.
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}
}

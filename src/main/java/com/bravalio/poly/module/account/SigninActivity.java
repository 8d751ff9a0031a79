/*
 * Runs the sign-in screen: a one-time hint overlay whose dismissal is remembered in a private
 * preferences file, phone and password fields that survive pauses and recreation, and a sign-in
 * button. A tap checks the network and the phone length, runs a token check, then posts the mobile
 * number, an MD5 hash of the password, the access token and the push client id. On an accepted
 * reply it clears the local DAO tables, stores the returned user and door keys, and requests
 * home-page data. Only after that second reply is parsed and stored does it open MainActivity with
 * the user and finish.
 */
package com.bravalio.poly.module.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.bravalio.poly.PLogger;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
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
import com.bravalio.poly.modal.CouponLiteModal;
import com.bravalio.poly.modal.SlideShowFirstBean;
import com.bravalio.poly.modal.UserBean;
import com.bravalio.poly.module.account.signup.SignupActivity_00;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.update.UpdateChecker;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.MD5Util;
import com.bravalio.poly.utils.NavigationUtils;
import com.bravalio.poly.utils.SharedPreferencesUtil;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.bravalio.poly.utils.callback.ResponseCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面<br>
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class SigninActivity extends BaseActivity {
	private final String LOGIN = "login";
	final String TAG = this.getClass().getSimpleName();
	private EditText login_phone_number_ed; // 手机号码
	private EditText login_input_password_ed; // 密码
	private TextView next_step_tv; // 确定
	private TextView bar_title_tv; // 标题栏
	private Context context;
	// Hold the typed phone and password between onPause/onSaveInstanceState and onResume, which
	// writes them back into the fields.
	private String username;
	private String password;
	private RelativeLayout rl_tishi;
	private SharedPreferences sp;
	private LinearLayout ly_context;
	// Value read from key "yes01"; only the exact string "yes" hides the hint overlay.
	private String isFirst;
	private String FILE = "saveUserNamePwd";
	// Latest network dialog, kept so closedialog can dismiss it; null until showdialog first runs.
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		this.getIntent();

		// Non-null only when the activity is recreated, so typed values come back before onResume
		// fills the fields.
		if (null != savedInstanceState) {

			password = savedInstanceState.getString("cunpassword");
			username = savedInstanceState.getString("cunusername");
			PLogger.d("mylog", "============" + username);
		}

		setContentView(R.layout.activity_signin);

		rl_tishi = (RelativeLayout) findViewById(R.id.rl_tishi);
		rl_tishi.setOnClickListener(new View.OnClickListener() {

			// 点击去掉引导页
			@Override
			public void onClick(View v) {
				rl_tishi.setVisibility(View.INVISIBLE);
				tshi();
			}
		});
		// 初始化sharedpeference
		sp = getSharedPreferences(FILE, MODE_PRIVATE);
		// 拿到是否是第一次登录的标志
		isFirst = sp.getString("yes01", "ttt");
		// "yes" is written by tshi once the hint is dismissed; any other value, including the
		// default when the key is absent, shows the overlay.
		if ("yes".equals(isFirst)) {
			rl_tishi.setVisibility(View.INVISIBLE);
		} else {
			rl_tishi.setVisibility(View.VISIBLE);
		}
		ly_context = (LinearLayout) findViewById(R.id.ly_context);
		// A tap on the content area also hides the hint and records it as seen.
		ly_context.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_tishi.setVisibility(View.INVISIBLE);
				tshi();
			}
		});
		// 初始化化控件
		initView();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// Called after onCreate and before onResume, so these values are what onResume puts into
		// the fields.
		username = savedInstanceState.getString("cunusername");
		password = savedInstanceState.getString("cunpassword");
		PLogger.d("mylog", "============" + username);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Reads the fields at save time, so the bundle holds the current text rather than the last
		// paused values.
		password = login_input_password_ed.getText().toString();
		username = login_phone_number_ed.getText().toString();
		outState.putString("cunpassword", password);
		outState.putString("cunusername", username);

	}

	// Marks the hint as seen; commit writes synchronously, so the flag is on disk before any later
	// launch reads it.
	private void tshi() {
		// 获取editer对象
		SharedPreferences.Editor ed = sp.edit();
		// 保存
		ed.putString("yes01", "yes");
		ed.commit();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		bar_title_tv = (TextView) $(R.id.bar_title_tv);
		bar_title_tv.setText(R.string.sign_in);
		$(R.id.top_back_btn).setVisibility(View.GONE);
		login_phone_number_ed = (EditText) $(R.id.login_phone_number_ed);

		// Tapping a field hides the hint only for now without calling tshi, so it shows again the
		// next time the screen is created.
		login_phone_number_ed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rl_tishi.setVisibility(View.INVISIBLE);
			}
		});
		login_input_password_ed = (EditText) $(R.id.login_input_password_ed);
		login_input_password_ed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rl_tishi.setVisibility(View.INVISIBLE);
			}
		});

		next_step_tv = (TextView) $(R.id.next_step_tv);
		next_step_tv.setText(R.string.sign_in);
		next_step_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "login");
				// Offline, a non-cancelable dialog is shown and the phone is not validated.
				if (UpdateChecker.isNetworkAvailable(SigninActivity.this)) {
					if (checkValidity()) {
						preSignin();
					}
				} else {
					showdialog();
				}

			}
		});
		// Opening sign-up also hides and records the hint, like the overlay tap.
		$(R.id.signup_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏图片
				rl_tishi.setVisibility(View.INVISIBLE);

				tshi();
				// 友盟统计
				MobclickAgent.onEvent(context, "register");
				callNewActivity(SignupActivity_00.class);
			}
		});

		$(R.id.bar_right_top_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 友盟统计
						MobclickAgent.onEvent(context, "resetpassword");
						callNewActivity(ResetPasswordActivity_0.class);
					}
				});

	}

	// The custom layout is set on the dialog window after show(), so it replaces the dialog's
	// default content; with cancel disabled, only the close text dismisses it.
	private void showdialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_network_available_setting, null);
		TextView neywork_tv_close = (TextView) view
				.findViewById(R.id.neywork_tv_close);
		neywork_tv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closedialog();
			}
		});

		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	private void closedialog() {
		// Guards the case where no dialog has been shown yet.
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls SystemManager.exit(); every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SystemManager.exit();
		}
		return false;
	}

	/**
	 * 校验用户输入的手机号是否有效
	 */
	private boolean checkValidity() {
		boolean state = false;
		String phone = login_phone_number_ed.getText().toString().trim();
		// Only length is checked after trimming: "12345678901" passes, a 10-character entry fails,
		// and non-digits of length 11 also pass. On failure focus returns to the phone field.
		if (!phone.equals("") && phone.length() == 11) {
			state = true;
		} else {
			Toast.makeText(this, getString(R.string.phone_number_invalid),
					Toast.LENGTH_SHORT).show();
			login_phone_number_ed.requestFocus();
		}
		return state;
	}

	private void preSignin() {
		// Checked again here, together with isLockNetWork, because preSignin is also re-entered
		// from the token-deprecated path.
		if (!UpdateChecker.isNetworkAvailable(this)
				|| UpdateChecker.isLockNetWork(this)) {
			showToast("当前网络不可用");
			return;
		}
		// The loading dialog opened here is closed by the request's onFinish, the error callbacks,
		// or the home-data success path.
		PolyApplication.LoadingDialog.show(this, "登陆中...");
		// signin only runs after the token check reports success.
		TokenUtils.check(this, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				signin();
			}
		});
	}

	/**
	 * 登录请求
	 */
	private void signin() {
		// 1、封装所有的用户信息
		Map<String, String> data = new HashMap<String, String>();
		// The mobile is trimmed, but the password is hashed exactly as typed.
		data.put("mobile", login_phone_number_ed.getText().toString().trim());
		data.put("password", MD5Util.md5(login_input_password_ed.getText()
				.toString()));
		data.put("access_token", TokenUtils.getAccessToken(this));
		data.put("client_id", PushManager.getInstance().getClientid(this));

		// 2、通过网络发送数据
		HttpUtils.post("https://www.service.example/API/userinfo/v1.1/login", data,
				new NormalJsonResponseHandler(this) {
					@Override
					public void onTokenDeprecated() {
						super.onTokenDeprecated();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						PolyApplication.LoadingDialog.dismiss();
						showToast(getString(R.string.connection_failed));
						throwable.printStackTrace();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showToast(getString(R.string.connection_failed));
					}

					@Override
					public void onFinish() {
						PolyApplication.LoadingDialog.dismiss();
					}

					@Override
					public void onSuccess(final JSONObject response)
							throws JSONException {

						// Passed to CommonUtils.handlResponse below, which decides from the
						// response which of these three callbacks runs.
						ResponseCallBack callBack = new ResponseCallBack() {
							@Override
							public void onTokenDeprecated() {
								PolyApplication.LoadingDialog.dismiss();
								// Restarts from preSignin, which re-checks the network and token
								// before resending the request.
								preSignin();
							}

							@SuppressWarnings("unused")
							@Override
							public void onSuceess() {
								// 3、数据确认无误后，先清除本地所有存在的旧数据
								userDao.resetTable();
								ZhouChouFlashDao.getInstance(context)
										.resetTable();
								MainFlashDao.getInstance(context).resetTable();
								HomeDAO.getInstance(context).resetTable();
								NoticeDao.getInstance(context).resetTable();
								ZhongChouDao.getInstance(context).resetTable();
								ZhongChouDetailDao.getInstance(context)
										.resetTable();
								CustomDao.getInstance(context).resetTable();
								ProxyProjectDao.getInstance(context)
										.resetTable();
								MyHouseDao.getInstance(context).resetTable();
								OrderListDao.getInstance(context).resetTable();
								DrawListDao.getInstance(context).resetTable();
								DoorKeyDao.getInstance(context).resetTable();

								// 3、保存新的数据
								JSONObject data = response
										.optJSONObject("data");
								UserBean ub = new UserBean();
								ub.setLogin_status("y");
								ub.setUid(data.optString("uid"));
								ub.setTotal_money(data
										.optString("total_money"));
								ub.setDraw_money(data.optString("draw_money"));
								ub.setMoney(data.optString("money"));
								ub.setUsername(data.optString("username"));
								ub.setMobile(data.optString("mobile"));
								ub.setCreate_time(data
										.optString("create_time"));
								ub.setEstate_name(data
										.optString("estate_name"));
								ub.setDoor_code(data.optString("door_code"));
								ub.setDoor_code(data.optString("door_code"));
								ub.setUser_open_id(data
										.optString("user_open_id"));

								PLogger.d("URL____",
										data.optString("user_open_id"));

								// A missing "door_key" gives len 0 and no rows; an array of three
								// strings adds three rows.
								JSONArray arry = data.optJSONArray("door_key");
								int len = arry == null ? 0 : arry.length();
								StringBuilder sb = new StringBuilder();
								DoorKeyDao dao = DoorKeyDao
										.getInstance(getApplicationContext());
								// The door key table is reset again just before the new keys are
								// added.
								dao.resetTable();

								for (int i = 0; i < len; i++) {
									try {
										String str = arry.getString(i);
										dao = DoorKeyDao
												.getInstance(getApplicationContext());
										dao.add(str);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								ub.setDoor_key(sb.toString());
								// The user row is saved after the door keys, then userRefresh
								// loads the home data.
								SigninActivity.this.userDao.add(ub);

								// 获取主页的数据
								userRefresh(ub);
							}

							@Override
							public void onError(String msg) {
								PolyApplication.LoadingDialog.dismiss();
								showToast(msg);
							}
						};
						CommonUtils.handlResponse(response, callBack);
					}
				});
	}

	/**
	 * 获取主页的数据
	 */
	private void userRefresh(final UserBean ub) {
		// Posts the access token and PolyApplication.getCurrentUID() and, on success, fills the
		// home tables cleared during sign-in.
		Map<String, String> data = new HashMap<String, String>();
		data.put("access_token", TokenUtils.getAccessToken(this));
		data.put("uid", PolyApplication.getCurrentUID());
		HttpUtils.post("https://www.service.example/API/main/main/", data, new NormalJsonResponseHandler(
				this) {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				JSONObject data = response.optJSONObject("data");
				// getInt throws if update_time is missing; that exception leaves onSuccess before
				// anything is stored.
				int uptime = response.getInt("update_time");
				SharedPreferencesUtil spu = new SharedPreferencesUtil(
						SigninActivity.this);
				// The update time is kept under "load_main_time".
				spu.addInt("load_main_time", uptime);
				try {
					int i;
					// getJSONArray throws when "shops" or "flash" is missing, jumping to the catch
					// at the end, so MainActivity is not opened.
					JSONArray shopsarry = data.getJSONArray("shops");
					if (shopsarry != null && shopsarry.length() > 0) {
						for (i = 0; i < shopsarry.length(); i++) {
							CouponLiteModal modal = new CouponLiteModal();
							JSONObject shop = shopsarry.getJSONObject(i);
							modal.setId(shop.optString("id"));
							modal.setTitle(shop.optString("title"));
							modal.setPicurl(shop.optString("picurl"));
							modal.setDesc(shop.optString("desc"));
							modal.setStarttime(shop.optString("start_time"));
							modal.setEndtime(shop.optString("end_time"));
							// Each shop gets the response update_time as a string, and each flash
							// item gets the same value through uptime.
							modal.setUpdatatime(response.optString("update_time"));
							HomeDAO.getInstance(SigninActivity.this).add(modal);
						}
					}

					JSONArray flasharry = data.getJSONArray("flash");
					if (flasharry != null && flasharry.length() > 0) {
						for (i = 0; i < flasharry.length(); i++) {
							JSONObject flash = flasharry.getJSONObject(i);
							SlideShowFirstBean ssf = new SlideShowFirstBean();
							ssf.setId(flash.optString("id"));
							ssf.setPicurl(flash.optString("picurl"));
							ssf.setCategory(flash.optString("type"));
							ssf.setValue(flash.optString("value"));
							ssf.setLastUpdateTime(uptime + "");
							MainFlashDao.getInstance(SigninActivity.this).add(
									ssf);
						}
					}

					// Navigations are optional: their exception is swallowed so the move to
					// MainActivity still happens.
					try {

						NavigationUtils.saveNavigations(
								data.getJSONArray("navigations"),
								SigninActivity.this);
					} catch (JSONException e) {
					}

					// The signed-in user travels as a Serializable under "signin_success";
					// finish() then removes this screen from the back stack.
					Intent intent = new Intent(context, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("signin_success", ub);
					intent.putExtras(bundle);
					startActivity(intent);
					showToast("成功登入");
					PolyApplication.LoadingDialog.dismiss();
					finish();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 点击屏幕，取消键盘输入
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard on a screen tap and returns its result; with no focused view,
		// getCurrentFocus() is null, and the exception falls back to the default handling.
		try {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (manager != null) {
				return manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		} catch (Exception e) {
			return super.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// On a fresh start both values are null, and setText(null) leaves the fields empty.
		login_input_password_ed.setText(password);
		login_phone_number_ed.setText(username);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Captured here so onResume can restore the text after the activity comes back.
		password = login_input_password_ed.getText().toString();
		username = login_phone_number_ed.getText().toString();
		MobclickAgent.onPause(this);
	}

}

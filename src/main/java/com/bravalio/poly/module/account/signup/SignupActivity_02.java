/*
 * Runs the last step of account sign-up: it reads identity, username, mobile and an optional
 * registration code from the launching Intent, fills the form, and shows one-time hint labels
 * driven by flags in SharedPreferences. Tapping the get-code button checks the access token, posts
 * the mobile number to send_sms_code, starts a countdown and keeps the code the server returns,
 * while an SMS receiver copies a matching code from incoming messages into the code field through
 * a main-thread Handler. Tapping done runs checkAll, then posts the register request, stores the
 * returned user and door keys and opens MainActivity. onCreate must read the Intent before
 * building the views, because both initHints and initBody read bundle.
 */
package com.bravalio.poly.module.account.signup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.bravalio.poly.PLogger;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.dao.DoorKeyDao;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.modal.UserBean;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.MD5Util;
import com.bravalio.poly.utils.NavigationUtils;
import com.bravalio.poly.utils.ReflectionUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.bravalio.poly.utils.callback.ResponseCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak covers the anonymous Handler subclass in getsms, and InflateParams covers inflating
 * the dialog layout with a null parent in showdialog.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class SignupActivity_02 extends BaseActivity {

	// The String fields below are copied from these inputs only when a button is clicked, so
	// checkAll and done see the values from that click.
	private EditText txtUserName, txtPhone, txtValidateCode, txtPassword, txtConfirmPassword;
	private String name = "", phone = "", password = "", confirmPassword = "";
	private TextView get_verification_tv, next_step_tv;

	private TextView tab_0_tv, tab_1_tv, tab_2_tv,tv_dlmm,tv_qinshu,tv_hqyzhm;
	private MyCount mc;
	private Resources res;
	private Bundle bundle;
	// The timer runs 61 seconds in 1-second ticks; onTick truncates remaining milliseconds to
	// whole seconds, so 60500 ms shows as 60.
	private final long TIMER_LENGTH = 60 * 1000 + 1000;
	private final long TIMER_SEQUENCE = 1000;
	// True only when the "identity" extra is "1"; owners get their name and mobile prefilled and
	// locked.
	private boolean isOwner = false;
	
	private String friend_invite_code; //邀请码

	// Path suffixes appended to the API base URL in requestVerification and done.
	private final String send_sms_code = "send_sms_code", register = "register";

	// Set from the send_sms_code response; checkVerification compares the typed code against it.
	private String verificationFromServer = "xxxxxxxxxxxxxx";
	// Number the last code request was sent for, or the owner's prefilled mobile; checkAll
	// requires the phone field to still equal it, and done sends it as "mobile".
	private String stickPhone = "";
	// Snapshots of the phone and username fields taken in onPause and written back in onRestart.
	private String cunphone;
	private String cunusername;
	
	private RadioGroup rg_isyaoqing; // 是否使用邀请码
	private RadioButton rb_shi;
	private RadioButton rb_fou;
	private LinearLayout rly_text_yaoqingma;
	private EditText ed_text_yaoqingma;
	
	// Registration code from the "code" extra; done sends it as "regcode" only when it is
	// non-null.
	private String code=null;
	// Preferences file named by FILE, holding the flags that record which hints were already
	// shown.
	private SharedPreferences sp02;
	private boolean yezhu02_b;
	private boolean qinshu02_b;
	private boolean qinshuyzhm03=false;
	private String yezhu01;
	private String qinshu01;
	private LinearLayout yanzhmatishi;
	private String FILE = "saveUserNamePwd";
	private Dialog dialogtvb;
	boolean input_0_ed_b = false;
	// Mirrors the invite radio group; it starts true, so an invite code is required until the "no"
	// option is picked.
	private boolean is_friend_invite = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An invite code found in this other preferences file is shown at once and prefilled into
		// the invite field by initView.
		SharedPreferences sp_share = getSharedPreferences("com.2tsoft.bl", MODE_PRIVATE);
		friend_invite_code = sp_share.getString("friend_invite_code", null);
		if (friend_invite_code!=null) {
			PolyApplication.show(friend_invite_code);
		}
		
		Log.d("mylog", "code=====sg02="+friend_invite_code);
		setContentView(R.layout.activity_signup_02);
		
		getDataFromIntent();
		// 获取输入框 获取View
		initHints();
		initView();
		// 注册短信广播接收
		getsms();
		
	}

	private String strContent;
	private Handler handler;
	private IntentFilter smsFilter;
	private BroadcastReceiver smsReceiver;

	// 获取验证码
	private void getsms() {
		// Created during onCreate on the main thread, so handleMessage runs there and may touch
		// the code field; the receiver stores strContent first and then sends what=1.
		handler  = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					if (strContent != null) {
						txtValidateCode.setText(strContent);
					}
				}
			}
		};
		smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Highest priority so this receiver gets the broadcast before lower-priority receivers.
		smsFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each entry in "pdus" is parsed as its own message, so the code is found only if
				// it sits in a single part.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					PLogger.d("mylog", "message received");
					// 短息的手机号。。+86开头？
					String from = sms.getOriginatingAddress();
					// Messages with an empty sender address are skipped without checking their
					// text.
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							strContent = code;
							PLogger.d("mylog", "strContent set");
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		registerReceiver(smsReceiver, smsFilter);
	}

	// Returns capture group 1, or null for empty text or no match. The text must hold the fixed
	// bracketed prefix followed by 动态验证码 and at least four digits: "…动态验证码1234" gives "1234",
	// three digits give null. Because the group repeats, "12345678" gives the last repetition,
	// "5678".
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		// 正则表达式
		String regex = "【示例门禁】动态验证码([0-9]{4})+";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}


	// 获取验证码和用户名密码的提示框
		//弹出对话框   跟着是保存到PerPerence里面
	
	private void initHints() {
		
		
		
		// Hint labels: tv_dlmm for the password, tv_hqyzhm for the get-code button, tv_qinshu for
		// the username.
		tv_dlmm=(TextView) findViewById(R.id.tv_dlmmm);
		tv_hqyzhm=(TextView) findViewById(R.id.tv_hqyzhm);
		tv_qinshu=(TextView) findViewById(R.id.tv_qinshu);
		
		
		
		txtPassword = (EditText) findViewById(R.id.input_3_ed);
		// Focusing the password field hides its hint; the confirm field hides it on click instead.
		txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tv_dlmm.setVisibility(View.GONE);
				}
			}
		});
		txtConfirmPassword = (EditText) findViewById(R.id.input_4_ed);
		txtConfirmPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					tv_dlmm.setVisibility(View.GONE);
			}
		});
		
		// The default "ttt" only means the flag was never stored. Owners with the yezhu01 flag see
		// no hints, otherwise the get-code hint; others see the username hint until the qinshu01
		// flag is stored.
		sp02 = getSharedPreferences(FILE, MODE_PRIVATE);
		yezhu01=sp02.getString("yezhu01","ttt");
		if (bundle.getString("identity").equals("1")) {
			if (yezhu01.equals("yezhu01")) {
				tv_dlmm.setVisibility(View.GONE);
				tv_hqyzhm.setVisibility(View.GONE);
				tv_qinshu.setVisibility(View.GONE);
			}else {
				tv_hqyzhm.setVisibility(View.VISIBLE);
			}
		}else {
			qinshu01=sp02.getString("qinshu01","ttt");
			if (qinshu01.equals("qinshu01")) {
				tv_qinshu.setVisibility(View.GONE);
			}else {
				tv_qinshu.setVisibility(View.VISIBLE);
			}
		}
		// Tapping the hint container hides all three hints.
		yanzhmatishi = (LinearLayout) findViewById(R.id.yanzhmatishi);
		yanzhmatishi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_dlmm.setVisibility(View.GONE);
				tv_hqyzhm.setVisibility(View.GONE);
				tv_qinshu.setVisibility(View.GONE);
			}
		});
		
	}
	
	// Each of these writers stores one flag with commit, so it is on disk before the next read in
	// the same click.
	private void yezhu01() {
		SharedPreferences.Editor ed=sp02.edit();
		ed.putString("yezhu01", "yezhu01");
		ed.commit();
		
	}
	private void yezhu02() {
		SharedPreferences.Editor ed=sp02.edit();
		ed.putBoolean("yezhu02_b", true);
		ed.commit();
	}
	private void qinshu01() {
		SharedPreferences.Editor ed=sp02.edit();
		ed.putString("qinshu01", "qinshu01");
		ed.commit();
		
	}
	private void qinshu02() {
		SharedPreferences.Editor ed=sp02.edit();
		ed.putBoolean("qinshu02_b", true);
		ed.commit();
		
	}
	private void qinshuyzhm03() {
		SharedPreferences.Editor ed=sp02.edit();
		ed.putBoolean("qinshuyzhm03", true);
		ed.commit();
	}
	// Non-owners tapping get-code: the get-code hint is hidden, and the password hint is shown
	// only the first time, when the qinshuyzhm03 flag is not yet set; that first tap also sets it.
	private void qingshuyzhm02() {
		tv_hqyzhm.setVisibility(View.GONE);
		qinshuyzhm03=sp02.getBoolean("qinshuyzhm03", false);
		if (qinshuyzhm03) {
			tv_dlmm.setVisibility(View.GONE);
		}else {
			qinshuyzhm03();
			tv_dlmm.setVisibility(View.VISIBLE);
		}
		
	}
	
	// Owners tapping get-code: marks the first hint as seen, then shows the password hint only on
	// the first tap, when yezhu02_b is not yet stored.
	private void yzhuyzhm() {
		yezhu01();
		tv_hqyzhm.setVisibility(View.GONE);
		yezhu02_b=sp02.getBoolean("yezhu02_b", false);
		if (yezhu02_b) {
			tv_dlmm.setVisibility(View.GONE);
		}else {
			yezhu02();
			tv_dlmm.setVisibility(View.VISIBLE);
		}
	}
	// Called when the username field gains focus: marks the username hint as seen and shows the
	// get-code hint only the first time, when qinshu02_b is not yet stored.
	private void qingshuyzhm() {
		qinshu01();
		tv_qinshu.setVisibility(View.GONE);
		qinshu02_b=sp02.getBoolean("qinshu02_b", false);
		if (qinshu02_b) {
			tv_hqyzhm.setVisibility(View.GONE);
		}else {
			qinshu02();
			tv_hqyzhm.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	// The Intent must carry extras with an "identity" string; both are used here without a null
	// check.
	private void getDataFromIntent() {
		bundle = getIntent().getExtras();
		String regcode = bundle.getString("code");
		if (regcode!=null) {
			code=regcode;
		}
		
		if (bundle.getString("identity").equals("1")) {
			isOwner = true;
		} else {
			isOwner = false;
		}
	}

	// Finds the invite views and links the radio group to invite-field visibility, then builds the
	// header and the form body.
	private void initView() {
		rly_text_yaoqingma = (LinearLayout) findViewById(R.id.rly_text_yaoqingma);
		ed_text_yaoqingma  = (EditText) findViewById(R.id.ed_text_yaoqingma);
		if (friend_invite_code!=null) {
			ed_text_yaoqingma.setText(friend_invite_code);
		}
		
		rb_shi = (RadioButton) findViewById(R.id.rb_shi);
		rb_fou = (RadioButton) findViewById(R.id.rb_fou);
		rg_isyaoqing = (RadioGroup) findViewById(R.id.rg_isyaoqing);
		
		rg_isyaoqing.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Picking the "yes" button makes the invite code required by checkAll; any other
				// choice hides the field and drops the requirement.
				if (checkedId == R.id.rb_shi) {
					is_friend_invite = true;
					rly_text_yaoqingma.setVisibility(View.VISIBLE);
				} else {
					is_friend_invite = false;
					rly_text_yaoqingma.setVisibility(View.GONE);
				}
			}
		});
		
		initCommon();
		initBody();
	}

	// Marks the third tab and indicator as the current step and turns the next button into the
	// finish button.
	private void initCommon() {
		CommonUtils.configTitle(SignupActivity_02.this, R.string.sign_up);
		res = getResources();

		tab_0_tv = (TextView) $(R.id.tab_0_tv);
		tab_0_tv.setTextColor(res.getColor(R.color.selector_character_unselected));
		tab_1_tv = (TextView) $(R.id.tab_1_tv);
		tab_1_tv.setTextColor(res.getColor(R.color.selector_character_unselected));
		tab_2_tv = (TextView) $(R.id.tab_2_tv);
		tab_2_tv.setTextColor(res.getColor(R.color.main_green_color));

		$(R.id.indicator_0_tv).setVisibility(View.INVISIBLE);
		$(R.id.indicator_1_tv).setVisibility(View.INVISIBLE);
		$(R.id.indicator_2_tv).setVisibility(View.VISIBLE);

		next_step_tv = (TextView) $(R.id.next_step_tv);
		next_step_tv.setText(R.string.signup_done);
		next_step_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads all inputs at click time; prepareDone runs only when every checkAll test
				// passes.
				name = txtUserName.getText().toString();
				phone = txtPhone.getText().toString();
				password = txtPassword.getText().toString();
				confirmPassword = txtConfirmPassword.getText().toString();
				if (checkAll()) {
					prepareDone();
				}
			}
		});
	}

	// Wires the get-code button: it reads the phone, updates hints by identity, opens the
	// connecting dialog, then requests a code after the token check; requestVerification and its
	// callbacks close the dialog.
	private void initBody() {
		get_verification_tv = (TextView) $(R.id.get_verification_tv);
		get_verification_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = txtPhone.getText().toString();
				if (bundle.getString("identity").equals("1")) {
					yzhuyzhm();
				}else {
					qingshuyzhm02();
				}
				
				showdialog();
				prepareRequestVerification();
			}
		});

		txtUserName = (EditText) $(R.id.input_0_ed);
		txtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tv_qinshu.setVisibility(View.GONE);
					qingshuyzhm();
				}
				
			}
		});
		txtPhone = (EditText) $(R.id.input_1_ed);
		txtPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_dlmm.setVisibility(View.GONE);
				tv_hqyzhm.setVisibility(View.GONE);
			} 
		});
		

		// Owners cannot edit name or mobile, and stickPhone is preset so checkAll's phone test
		// passes without a new request.
		if (isOwner) {
			name = bundle.getString("username");
			txtUserName.setText(name);
			txtUserName.setEnabled(false);

			phone = bundle.getString("mobile");
			stickPhone = phone;
			txtPhone.setText(phone);
			txtPhone.setEnabled(false);

		}

		txtValidateCode = (EditText) $(R.id.input_2_ed);

		//密码那里
		txtPassword = (EditText) $(R.id.input_3_ed);
		txtConfirmPassword = (EditText) $(R.id.input_4_ed);
		txtConfirmPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					tv_dlmm.setVisibility(View.GONE);
			}
		});
	}

	// Tests run in order and the first failure shows its toast and returns false: name, unchanged
	// phone, code, password format, confirmation, then the invite code when it is required.
	private boolean checkAll() {
		boolean flag = false;
		if (name.equals("")) {
			showToast(getString(R.string.sign_up_2_empty_name));
		} else if(!stickPhone.equals(phone)){
			showToast(getString(R.string.phone_not_same));
		}else if (!checkVerification()){
			showToast(getString(R.string.verification_failed));
		}else if (!ReflectionUtils.isPassword(password)) {
			showToast(getString(R.string.password_invalid2));
		}else if (!confirmPassword.equals(password)){
			showToast(getString(R.string.password_confirm_failed));
		}else if (is_friend_invite && ed_text_yaoqingma.getText().toString().equals("")) {
			showToast("请输入邀请码");
		} else{
			flag = true;
		}
		return flag;
	}

	// The typed code is trimmed first, so " 1234 " matches a server code of "1234".
	private boolean checkVerification() {
		boolean flag = true;
		if (!verificationFromServer.equals(txtValidateCode.getText().toString().trim())) {
			flag = false;
			PLogger.e("my code ", "verification mismatch");
		}
		return flag;
	}

	// The request is sent only from the token check's success callback.
	private void prepareRequestVerification() {
		TokenUtils.check(this, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				requestVerification();
			}
		});
	}

	// A phone not exactly 11 characters long shows a toast and closes the dialog without starting
	// the countdown; otherwise the button is disabled, a 61-second countdown starts and stickPhone
	// is fixed to this number.
	private void requestVerification() {
		// 验证逻辑
		if (phone == null || "".equals(phone) || phone.length() != 11) {
			showToast(getString(R.string.phone_number_invalid));	
			closedialog();
		} else {
			get_verification_tv.setClickable(false);
			
			mc = new MyCount(TIMER_LENGTH, TIMER_SEQUENCE);
			mc.start();
			stickPhone = phone;
			
			Map<String, String> p = new HashMap<String, String>();
			p.put("mobile", phone);
			p.put("type", "2");
			p.put("access_token", TokenUtils.getAccessToken(this));
			HttpUtils.post("https://www.doorapp.example/API/userinfo/v1.1/" + send_sms_code, p, new NormalJsonResponseHandler(this) {
				public void onTokenDeprecated() {
					super.onTokenDeprecated();
				};

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

					// cancel() does not run onFinish, so it is called here to clear the code field
					// and re-enable the button.
					showToast(R.string.connection_failed);
					closedialog();
					throwable.printStackTrace();
					if (mc.isRun) {
						mc.cancel();
						mc.onFinish();
					}
				}

				@Override
				public void onSuccess(final JSONObject response) throws JSONException {

					ResponseCallBack callBack = new ResponseCallBack() {
						@Override
						public void onTokenDeprecated() {
							// A stale token restarts the whole request through the token check,
							// which also starts a new countdown.
							prepareRequestVerification();
						}

						@Override
						public void onSuceess() {
							// An empty code shows a retry toast; in both branches the countdown
							// keeps running until it ends.
							verificationFromServer = response.optJSONObject("data").optString("code");
							if (!verificationFromServer.equals("")) {
								closedialog();
							}else {
								showToast("获取验证码失败，请重新获取验证码！");
								closedialog();
							}
						}

						@Override
						public void onError(String msg) {
							showToast(msg);
							closedialog();
							// A server-side error stops and resets the countdown so the user can
							// ask again at once.
							if (mc.isRun) {
								mc.cancel();
								mc.onFinish();
								
							}
						}
					};

					CommonUtils.handlResponse(response, callBack);

				}
			});
			
		}
	}
	
	private void prepareDone()
	{
		TokenUtils.check(this, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				done();
			}
		});
	}

	// Shows the loading dialog, then posts the registration; the password is sent as its MD5 hash,
	// together with the device MAC, push client id, device string and the invite field text.
	private void done() {
		PolyApplication.LoadingDialog.show(this);
		
		Map<String, String> p = new HashMap<String, String>();
		p.put("city_id", bundle.getString("city_id"));
		p.put("estate_id", bundle.getString("quater_id "));//小区id
		p.put("building_id", bundle.getString("building_id "));
		p.put("room_id", bundle.getString("room_id "));//(房间id)
		p.put("mobile", stickPhone);
		p.put("password", MD5Util.md5(password));
		p.put("mac", getLocalMacAddress());
		p.put("client_id", PushManager.getInstance().getClientid(SignupActivity_02.this));
		p.put("identity", bundle.getString("identity"));//户主=1
		p.put("username", name);
		
		p.put("device", deviceMessage());
		if (code!=null) {
			p.put("regcode", code);
		}
		
		p.put("invite_code",ed_text_yaoqingma.getText().toString());
		p.put("access_token", TokenUtils.getAccessToken(this));
		HttpUtils.post("https://www.doorapp.example/API/userinfo/v1.1/" + register, p, new NormalJsonResponseHandler(this) {
			public void onTokenDeprecated() {
				super.onTokenDeprecated();
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Network failure stops any running countdown and dismisses the loading dialog.
				if (mc.isRun) {
					mc.cancel();
					mc.onFinish();
				}
				showToast(getString(R.string.connection_failed));
				PolyApplication.LoadingDialog.dismiss();
			}

			@Override
			public void onSuccess(final JSONObject response) throws JSONException {

				ResponseCallBack callBack = new ResponseCallBack() {
					@Override
					public void onTokenDeprecated() {
						prepareDone();
					}

					@Override
					public void onSuceess() {
						// Builds the signed-in user from "data", replaces the door-key table with
						// this response's keys, replaces the stored user, saves navigation entries
						// when present and opens MainActivity with the user under
						// "signin_success".
						JSONObject data = response.optJSONObject("data");

						UserBean ub = new UserBean();
						ub.setLogin_status("y");
						ub.setUid(data.optString("uid"));
						ub.setTotal_money(data.optString("total_money"));
						ub.setDraw_money(data.optString("draw_money"));
						ub.setMoney(data.optString("money"));
						ub.setUsername(data.optString("username"));
						ub.setMobile(data.optString("mobile"));
						ub.setCreate_time(data.optString("create_time"));
						ub.setEstate_name(data.optString("estate_name"));
						ub.setDoor_code(data.optString("door_code"));
						ub.setUser_open_id(data.optString("user_open_id"));
						JSONArray arry = data.optJSONArray("door_key");
						int len = arry == null ? 0 : arry.length();
						StringBuilder sb = new StringBuilder();
						// The table is cleared before the loop, so only keys from this response
						// remain.
						DoorKeyDao.getInstance(getApplicationContext()).resetTable();
						for (int i = 0; i < len; i++) {
							DoorKeyDao.getInstance(getApplicationContext()).add(arry.optString(i));
						}
						ub.setDoor_key(sb.toString());
						
						userDao.resetTable();
						userDao.add(ub);
						// A missing "navigations" array is ignored and sign-up still proceeds.
						try {
							NavigationUtils.saveNavigations(data.getJSONArray("navigations"), SignupActivity_02.this);
						} catch (JSONException e) {
							
						}
						// 跳到首页
						Intent intent = new Intent(SignupActivity_02.this, MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("signin_success", ub);
						intent.putExtras(bundle);
						startActivity(intent);
						showToast("注册成功");
					}

					@Override
					public void onError(String msg) {
						showToast(msg);
						if (mc.isRun) {
							mc.cancel();
							mc.onFinish();
						}
						
					}
				};

				// The loading dialog is dismissed after handlResponse returns, whichever callback
				// it chose.
				CommonUtils.handlResponse(response, callBack);
				PolyApplication.LoadingDialog.dismiss();
			}
		});
	}
	
	// Builds a new translucent dialog on each call and keeps only the latest in dialogtvb; the
	// content view is set after show, and touching outside does not close it.
	private void showdialog() {
		LayoutInflater factory=LayoutInflater.from(this);
		View dialogview = factory.inflate(R.layout.polyapp_mydialog, null);
		TextView dialogtv = (TextView) dialogview.findViewById(R.id.dialogtv);
		dialogtv.setText("正在连接");
		dialogtvb=new AlertDialog.Builder(this).create();
		dialogtvb.show();
		WindowManager.LayoutParams lp =dialogtvb.getWindow().getAttributes();
		lp.alpha=0.8f;
		dialogtvb.getWindow().setAttributes(lp);
		dialogtvb.getWindow().setContentView(dialogview);
		dialogtvb.setCanceledOnTouchOutside(false);
	}

	private void closedialog() {
		if (dialogtvb!=null){
			dialogtvb.dismiss();
		}
	}
	
	// Touches not consumed by a view hide the soft keyboard; when no view has focus the thrown
	// exception is caught and the touch goes to the default handler.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean re = false;
		try {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) 
			{
				re = imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			} else 
			{
				re = super.onTouchEvent(event);
			}
		} catch (Exception e) {
			re = super.onTouchEvent(event);
		}
		return re;
	}
	
	/**
	 * 获取mac 地址
	 */
	private String getLocalMacAddress() {
		// Reads the MAC from the current Wi-Fi connection info for the "mac" field.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	/**
	 *  手机当前信息
	 */
	private String deviceMessage() {
		// 手机品牌、型号、系统版本
		return "Android;" + Build.BRAND + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE;
	}
	
	
	//友盟统计
		@Override
		public void onResume() {
			super.onResume();
			// Umeng session tracking; onResume and onPause must stay paired.
			MobclickAgent.onResume(this);
		}
		@Override
		public void onPause() {
			super.onPause();
			// Snapshot restored by onRestart when the activity comes back from being stopped.
			cunphone=txtPhone.getText().toString();
			cunusername=txtUserName.getText().toString();
			MobclickAgent.onPause(this);
		}
		@Override
		protected void onRestart(){
			super.onRestart();
			txtUserName.setText(cunusername);
			txtPhone.setText(cunphone);
		}
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			cunphone=txtPhone.getText().toString();
			cunusername=txtUserName.getText().toString();
			outState.putString("cunpassword", cunphone);
			outState.putString("cunusername", cunusername);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Matches the registerReceiver call in getsms.
			unregisterReceiver(smsReceiver);
		}
		// Countdown for the get-code button; isRun is what the failure paths check before
		// cancelling, and each request makes a new instance, so str starts as the waiting text
		// again.
		class MyCount extends CountDownTimer {
			public boolean isRun = false;
			String str = getString(R.string.wait_verification);

			public MyCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Under one second left counts as done: 800 ms gives 0 and finishes early, while
				// 45300 ms shows 45 followed by the waiting text.
				if (millisUntilFinished / 1000 == 0) {
					this.onFinish();
				} else {
					isRun = true;
					get_verification_tv.setText((millisUntilFinished / 1000) + str);

				}

			}

			@Override
			public void onFinish() {
				// Clears the typed code, restores the button label and makes it clickable again.
				isRun = false;
				txtValidateCode.setText("");
				str = getString(R.string.get_verification);
				get_verification_tv.setText(str);
				get_verification_tv.setClickable(true);
				
			}
		}
}

/*
 * Collects the city, estate and building/room a user picks on three chooser screens. Once the
 * agreement checkbox is ticked, it forwards the chosen ids with phone and user data to
 * SignupActivity_01. choices carries state between screens: each chooser receives it, and the
 * bundle a chooser returns, or the one this screen was launched with, replaces it and refreshes
 * the rows and id fields. A city hint and an agreement hint are each shown once, driven by flags
 * kept in SharedPreferences. A popup with a WebView showing the agreement is built once in
 * initView and dismissed in onDestroy.
 */
package com.bravalio.poly.module.account.signup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bravalio.poly.PLogger;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.WebViewHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册:选择楼盘信息
 * 
 * 
 */

@SuppressLint("InflateParams")
public class SignupActivity_00 extends BaseActivity implements View.OnClickListener {

	private TextView tab_0_tv;
	private TextView tab_1_tv;
	private TextView tab_2_tv;

	private TextView choose_0_tv;
	private TextView choose_1_tv;
	private TextView choose_2_tv;

	// 自定义属性
	private TextView tv_city;
	private TextView tv_xieyi;
	/**
	 * Preference value that becomes "xytrue" once the agreement hint has been shown.
	 */
	private String xytrue;
	private LinearLayout citytishi;
	/**
	 * Preference value under key yes00: "yes00" after the city row was tapped or the agreement
	 * hint was shown, otherwise the default "ttt".
	 */
	private String isFirst;
	
	private Resources res;
	private PopupWindow window;
	private WebView agreement_wb;
	private CheckBox agree_agreement_cb;

	// 页面间 数据
	private Bundle choices = new Bundle();
	// 获取接口 所需参数
	private String cityId;
	private String estatesId;
	private String buildingsId;
	private String roomsId;
	private String phoneNumber;
	private String phoneLastNumber;
	private String username;
	private String cityPhone;

	// 自定义判断 用户isfirst
	private String FILE = "saveUserNamePwd";
	/**
	 * Opened by cityvi; tshi and tshi02 write through it, so they rely on cityvi having run in
	 * onCreate.
	 */
	private SharedPreferences sp01 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_00);

		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);

		// 初始化view
		initView();
		// Order matters: initView finds the choose_* rows that getDataFromIntent fills, and cityvi
		// reads their text to decide which hint to show.
		getDataFromIntent();
		cityvi();
	}

	// 自定义属性
	private void cityvi() {
		sp01 = getSharedPreferences(FILE, Context.MODE_PRIVATE);
		// With nothing stored, the default "ttt" fails the comparison, so a first visit shows the
		// city hint and hides the agreement hint.
		isFirst = sp01.getString("yes00", "ttt");
		if (isFirst.equals("yes00")) {

			tv_city.setVisibility(View.GONE);

			// 判断用户选择项 在无数据与隐私协议
			String city = choose_0_tv.getText().toString();
			String estate = choose_1_tv.getText().toString();

			PLogger.d("mylog", "------------cityId-------------" + city
					+ "----" + estate);

			// The agreement hint is considered only when a city or estate is already displayed.
			if ("".equals(city) && "".equals(estate)) {
				tv_xieyi.setVisibility(View.GONE);
			} else {

				xytrue = sp01.getString("xytrue", "ttt");
				PLogger.d("mylog", "------------xytrue-------------" + xytrue);

				// The hint is shown once: tshi02 stores both flags as it is made visible, so the
				// next creation of this screen hides it. Example: arriving with a city chosen and
				// no xytrue stored shows the hint; arriving again hides it.
				if ("xytrue".equals(xytrue)) {
					tv_xieyi.setVisibility(View.GONE);
				} else {
					tshi02();
					tv_xieyi.setVisibility(View.VISIBLE);
				}
			}

		} else {
			tv_city.setVisibility(View.VISIBLE);
			tv_xieyi.setVisibility(View.GONE);
		}

		// Tapping the hint area hides both hints for now only; the stored flags stay unchanged.
		citytishi = (LinearLayout) findViewById(R.id.citytishi);
		citytishi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_city.setVisibility(View.GONE);
				tv_xieyi.setVisibility(View.GONE);
			}
		});
		tv_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_city.setVisibility(View.GONE);
			}
		});
	}

	// 自定义属性
	private void tshi() {
		// commit writes synchronously, so the flag is stored before the chooser screen starts.
		SharedPreferences.Editor ed = sp01.edit();
		ed.putString("yes00", "yes00");
		ed.commit();
	}

	private void tshi02() {
		SharedPreferences.Editor ed = sp01.edit();
		ed.putString("yes00", "yes00");
		ed.putString("xytrue", "xytrue");
		ed.commit();
	}

	/**
	 * 数据显示 得到intent
	 */
	private void getDataFromIntent() {
		// 来自上一个页面的 bundle
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, choices keeps its initial bundle, which initBody has already tagged with
		// key_intent. With extras that bundle is replaced, and the tag survives only if the sender
		// included it.
		if (bundle != null) {
			choices = bundle;
			// 数据显示
			choose_0_tv.setText(choices.getString("city"));
			// Keys such as "quater " include a trailing space, and the screens that write them
			// must use the identical text.
			choose_1_tv.setText(choices.getString("quater "));
			// The building row is filled only when a building name came in; it shows building and
			// room joined with no separator.
			if (choices.getString("building ") != null) {
				choose_2_tv.setText(choices.getString("building ")
						+ choices.getString("room "));

			}
			
			// 获取取下一页面项
			cityId = choices.getString("city_id");
			estatesId = choices.getString("quater_id ");
			buildingsId = choices.getString("building_id ");
			roomsId = choices.getString("room_id ");
			phoneNumber = choices.getString("mobile");
			phoneLastNumber = choices.getString("mobile_last_number");
			username = choices.getString("username");
			// 城市电话
			cityPhone = bundle.getString("city_phone");
			PLogger.d("phone","++++S00+++"+cityPhone);
		}
	}

	/**
	 * 页面初始化
	 */
	private void initView() {
		// title
		initCommon();
		// body
		initBody();
		// popupwindow
		initPopupWindow();
	}

	private void initCommon() {
		// 存储页面title
		CommonUtils.configTitle(this, R.string.sign_up);
		// 三个tab颜色
		res = getResources();
		tab_0_tv = (TextView) $(R.id.tab_0_tv);
		// Tab 0 highlighted and only indicator 0 visible mark this as the first of three sign-up
		// steps.
		tab_0_tv.setTextColor(res.getColor(R.color.main_green_color));
		tab_1_tv = (TextView) $(R.id.tab_1_tv);
		tab_1_tv.setTextColor(res
				.getColor(R.color.selector_character_unselected));
		tab_2_tv = (TextView) $(R.id.tab_2_tv);
		tab_2_tv.setTextColor(res
				.getColor(R.color.selector_character_unselected));
		// 游标状态
		$(R.id.indicator_0_tv).setVisibility(View.VISIBLE);
		$(R.id.indicator_1_tv).setVisibility(View.INVISIBLE);
		$(R.id.indicator_2_tv).setVisibility(View.INVISIBLE);
		// 按钮下一步
		$(R.id.next_step_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the city text is checked here, so the estate, building and room ids
						// forwarded may be null when those rows are empty.
						if ("".equals(choose_0_tv.getText().toString())) {
							Toast.makeText(SignupActivity_00.this, "不点城市不让进",
									Toast.LENGTH_SHORT).show();
						} else {
							// 数据核对无误
							if (agree_agreement_cb.isChecked()) {
								Intent intent = new Intent(
										SignupActivity_00.this,
										SignupActivity_01.class);
								// 放欲传递数据
								Bundle extras = new Bundle();
								extras.putString("city_id", cityId);
								extras.putString("quater_id ", estatesId);
								extras.putString("building_id ", buildingsId);
								extras.putString("room_id ", roomsId);
								extras.putString("mobile", phoneNumber);
								extras.putString("mobile_last_number",
										phoneLastNumber);
								extras.putString("username", username);
								extras.putString("city_phone", cityPhone);
								intent.putExtras(extras);
								startActivity(intent);
							} else {
								// 用户未点击同意协议按钮
								Toast.makeText(SignupActivity_00.this,
										"亲，还没同意协议呢", Toast.LENGTH_SHORT).show();
							}
						}
					}


				});
	}

	private void initBody() {
		// checkbox 用户协议
		agree_agreement_cb = (CheckBox) $(R.id.agree_agreement_cb);
		$(R.id.agree_agreement_cb).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Any tap on the checkbox, checking or unchecking, hides both hints.
						tv_city.setVisibility(View.GONE);
						tv_xieyi.setVisibility(View.GONE);
					}
				});

		choose_0_tv = (TextView) $(R.id.choose_0_tv);
		choose_1_tv = (TextView) $(R.id.choose_1_tv);
		choose_2_tv = (TextView) $(R.id.choose_2_tv);

		// 标识页面跳转类型
		choices.putString("key_intent", "SignupActivity_00");
		// 跳转到"邀请码"注册页面
		$(R.id.by_invitation_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callNewActivity(SignupByInvitationActity.class);
					}

				});

		// 城市
		$(R.id.choose_0_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SignupActivity_00.this,
								ChoiceListActivity_00.class);
						intent.putExtras(choices);
						tv_city.setVisibility(View.GONE);
						// tshi stores yes00, so later creations of this screen no longer show the
						// city hint.
						tshi();
						// Request codes 15, 31 and 47 are not told apart in onActivityResult;
						// every RESULT_OK reply is handled the same way.
						startActivityForResult(intent, 15);
					}
				});

		// 社区
		$(R.id.choose_1_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// checkInformation requires text in all three rows, so this chooser and
						// the building chooser open only once a building is shown as well.
						if (checkInformation()) {
							Intent intent = new Intent(SignupActivity_00.this,
									ChoiceListActivity_01.class);
							intent.putExtras(choices);
							startActivityForResult(intent, 31);
						}
					}
				});
		// 楼号
		$(R.id.choose_2_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (checkInformation()) {
							Intent intent = new Intent(SignupActivity_00.this,
									ChoiceListActivity_02.class);
							intent.putExtras(choices);
							startActivityForResult(intent, 47);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Shows the agreement popup centred in the clicked view's window; initView builds window,
		// so it is normally non-null here.
		if (null != window) {
			window.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}

	private void initPopupWindow() {
		if (null == window) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popup_window_agreement, null);
			agreement_wb = (WebView) view.findViewById(R.id.agreement_wb);
			// webView 配置项
			WebViewHelper.setWebViewSettings(agreement_wb);
			agreement_wb
					.loadUrl("http://www.estate-portal.example/API/mine/v1.1/software_protocol/");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Height is two thirds of the screen height in pixels, with integer math multiplying
			// first: 1920 gives 1280, and 1000 gives 666.
			window = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					dm.heightPixels * 2 / 3);

		}
		window.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.shape_common_border));
		window.setFocusable(true);
		window.update();

	}

	/**
	 * 验证数据完整性
	 */
	private boolean checkInformation() {
		boolean result = false;
		// Checks run in the order city, estate, building; only the first empty row produces a
		// toast, and true means all three have text.
		if ("".equals(choose_0_tv.getText().toString()))
			showToast(res.getString(R.string.confirm_choose_0));
		else if ("".equals(choose_1_tv.getText().toString()))
			showToast(res.getString(R.string.confirm_choose_1));
		else if ("".equals(choose_2_tv.getText().toString()))
			showToast(res.getString(R.string.confirm_choose_2));

		else {
			result = true;
		}
		return result;
	}

	/**
	 * On RESULT_OK the reply must carry an intent, since data.getExtras() is dereferenced without
	 * a check. Unlike getDataFromIntent, this sets the building row even when no building came
	 * back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 页面请求成功返回
		if (resultCode == RESULT_OK) {
			// 更新bundle
			Bundle bundle = data.getExtras();
			// The returned bundle becomes choices, so the next chooser receives everything the
			// previous one sent back.
			choices = bundle;

			// 数据显示
			choose_0_tv.setText(bundle.getString("city"));
			choose_1_tv.setText(bundle.getString("quater "));
			choose_2_tv.setText(bundle.getString("building ")
					+ bundle.getString("room "));

			// 获取取下一页面项
			cityId = bundle.getString("city_id");
			estatesId = bundle.getString("quater_id ");
			buildingsId = bundle.getString("building_id ");
			roomsId = bundle.getString("room_id ");
			phoneNumber = bundle.getString("mobile");
			phoneLastNumber = bundle.getString("mobile_last_number");
			username = bundle.getString("username");
			// 城市电话
			cityPhone = bundle.getString("city_phone");
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the agreement popup from outliving the
		// activity's window.
		if (null != window) {
			window.dismiss();
		}

		super.onDestroy();
	}
	@Override
	public void onResume() {// 友盟
		super.onResume();
		// Umeng analytics session start and end are paired between onResume and onPause.
		MobclickAgent.onResume(this);  
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
}

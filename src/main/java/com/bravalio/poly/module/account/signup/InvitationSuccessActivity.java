/*
 * Shows the city, estate and building-room passed in the launching intent's extras, and lets the
 * user pick an identity from a drop-down popup before moving on. onCreate stores the extras in
 * bundle. initView then fills the fixed rows and builds the popup. Tapping an entry in the popup
 * copies its text into item_3_tv. The next-step button maps that text to a code through
 * getIdentity, adds it to the same bundle and forwards the bundle to SignupActivity_02.
 */
package com.bravalio.poly.module.account.signup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请码验证 "页面跳转判断" 信息展示
 * 
 */
@SuppressLint("InflateParams")
public class InvitationSuccessActivity extends BaseActivity {

	/**
	 * Rows for the city name, the estate name and the building joined with the room number;
	 * item_3_tv holds the chosen identity text that getIdentity reads.
	 */
	private TextView item_0_tv;
	private TextView item_1_tv;
	private TextView item_2_tv;
	private TextView item_3_tv;// 身份

	private LinearLayout choose_03_ll;
	private TextView next_step_tv;
	/**
	 * Extras of the launching intent, later reused as the extras of the next screen's intent.
	 */
	private Bundle bundle;

	private PopupWindow window;
	// popupWindow内容显示
	private ListView sipnner_lv;
	private List<Map<String, Object>> data;
	private SimpleAdapter sa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_success);

		// Must run before initView, which reads bundle; with no extras bundle is null and the
		// first getString call throws.
		getDataFromIntent();
		initView();
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		bundle = intent.getExtras();

	}

	private void initView() {
		initCommon();
		// 数据初始化
		item_0_tv = (TextView) $(R.id.item_0_tv);
		item_0_tv.setText(bundle.getString("ctiy_name"));
		item_1_tv = (TextView) $(R.id.item_1_tv);
		item_1_tv.setText(bundle.getString("estate_name"));
		item_2_tv = (TextView) $(R.id.item_2_tv);
		item_2_tv.setText(bundle.getString("building_name") + bundle.getString("room_no"));
		item_3_tv = (TextView) $(R.id.item_3_tv);
		choose_03_ll = (LinearLayout) $(R.id.choose_03_ll);
		choose_03_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// window is assigned by initPopupWindow at the end of initView, so it exists
				// before any click can arrive.
				window.update();
				window.showAsDropDown(choose_03_ll);
			}
		});
		// 创建pop window
		initPopupWindow();
	}

	private void initCommon() {
		// 存储页面title
		CommonUtils.configTitle(this, R.string.sign_up_0_by_invitation);
		// 按钮"下一步"
		next_step_tv = (TextView) $(R.id.next_step_tv);
		next_step_tv.setText(getString(R.string.next_step));
		next_step_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 获取身份项内容
				String identies = getIdentity();
				// 判断 身份项合法性
				if (identies != null) {
					// 设置 注册类型
					bundle.putString("key_intent", "invitation_success");
					// 身份信息
					bundle.putString("identity", identies);
					// Reached only when getIdentity matched; otherwise the tap does nothing and
					// shows no message. Both keys are written into the received bundle itself, so
					// repeated taps overwrite the same entries.
					Intent intent = new Intent(InvitationSuccessActivity.this,
							SignupActivity_02.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	// 身份选择项
	private void initPopupWindow() {
		// The list is rebuilt on every call but bound to an adapter only when the popup is first
		// created; it holds two entries, signup_identity_1 and signup_identity_2.
		data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content_tv", getString(R.string.signup_identity_1));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("content_tv", getString(R.string.signup_identity_2));
		data.add(map);

		if (null == window) {

			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popup_window_spinner, null);
			sipnner_lv = (ListView) view.findViewById(R.id.sipnner_lv);
			sa = new SimpleAdapter(this, data, R.layout.item_popup_spinner,
					new String[] { "content_tv" }, new int[] { R.id.content_tv });
			sipnner_lv.setAdapter(sa);
			sipnner_lv.setItemsCanFocus(false);
			sipnner_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			sipnner_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					TextView textView = (TextView) itemView
							.findViewById(R.id.content_tv);
					// The tapped row's text is the only record of the choice; getIdentity later
					// compares it against resource strings.
					item_3_tv.setText(textView.getText().toString().trim());
					window.dismiss();
				}
			});
			window = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);

		}

		window.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.input_border));
		window.setFocusable(true);
		window.update();

	}

	public void onClick(View view) {
	}

	// 获取身份项内容
	private String getIdentity() {
		String identity = null;
		String chosen = item_3_tv.getText().toString().trim();
		// Exact match after trim: signup_identity_0 gives "1", _1 gives "2", _2 gives "3".
		// Anything else gives null, including the empty text before a choice. Picking the second
		// popup row therefore yields "3".
		if (chosen.equals(getString(R.string.signup_identity_0))) {
			identity = "1";
		} else if (chosen.equals(getString(R.string.signup_identity_1))) {
			identity = "2";
		} else if (chosen.equals(getString(R.string.signup_identity_2))) {
			identity = "3";
		}
		return identity;
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the popup from outliving the activity's window.
		if (null != window) {
			window.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public void onResume() {// 友盟
		super.onResume();
		// Paired with onPause so the Umeng analytics agent can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Runs the recommend (intention registration) form: the customer's name, phone number and an
 * intended estate chosen from a popup list. On creation it reads the launch extras, builds the
 * views and popup, and after a token check loads the estate list into the popup. Picking an estate
 * stores its id and shows its name. The confirm button validates the three inputs, checks the
 * token and posts the recommendation. The activity closes when the post succeeds. When launched
 * from the customer list, the name and phone arrive prefilled and locked.
 */
package com.bravalio.poly.module.home.fragment2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.dao.CustomDao;
import com.bravalio.poly.dao.ProxyRecommendListDao;
import com.bravalio.poly.handler.LoadingResponseHandler;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.ReflectionUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐/(意向登记)页面
 */
@SuppressLint("InflateParams")
public class RecommendActivity extends BaseActivity {
	private EditText recommond_right_00_et, recommond_right_01_et;
	private TextView recommond_right_02_tv, next_step_tv;
	// 选择意向楼盘布局,点击弹出楼盘列表
	private LinearLayout recommond_item_02_ll;

	// 意向楼盘列表的popupwindow
	private PopupWindow window;

	/**
	 * Flattened estate rows, used as the popup list's adapter data. Each row holds group, id,
	 * update_time and name.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ListView sipnner_lv;
	private SimpleAdapter simpleAdapter;

	private CustomDao customDao;

	/**
	 * Set only by a click in the popup. check() requires the estate label to be filled, which in
	 * practice means a row was picked.
	 */
	private String estateId;
	// 供客户列表入口启动
	private String customerName;
	private String customerPhone;
	/**
	 * Path segments appended to the API base URL for loading estates and posting the
	 * recommendation.
	 */
	private final String get_estates = "get_estates", recommend = "recommend";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		customDao = CustomDao.getInstance(this);
		getDatafromIntent();
		initView();
		preRequestData();
	}

	private void getDatafromIntent() {
		Intent intent = getIntent();
		String value = intent.getStringExtra("key_intent");
		// Only the customer-list entry passes a name and phone. Any other key leaves both null, so
		// the fields stay editable.
		if (value.equals("cutomer_activity")) {
			customerName = intent.getStringExtra("customer_name");
			customerPhone = intent.getStringExtra("customer_phone");
		} else {
			customerName = null;
			customerPhone = null;
		}
	}

	private void initView() {
		initCommon();
		// 初始化popupwindow
		initPopupWindow();
		recommond_right_00_et = (EditText) $(R.id.recommond_right_00_et);
		recommond_right_01_et = (EditText) $(R.id.recommond_right_01_et);
		recommond_right_02_tv = (TextView) $(R.id.recommond_right_02_tv);
		// Both values must be present before the fields are filled and disabled. If one is
		// missing, both fields stay editable.
		if (customerName != null && customerPhone != null) {
			recommond_right_00_et.setText(customerName);
			recommond_right_00_et.setEnabled(false);
			recommond_right_01_et.setText(customerPhone);
			recommond_right_01_et.setEnabled(false);
		}
		recommond_item_02_ll = (LinearLayout) $(R.id.recommond_item_02_ll);
		recommond_item_02_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is built once in onCreate and only shown here, anchored below the
				// estate row.
				window.update();
				window.showAsDropDown(recommond_item_02_ll);
			}
		});
	}

	private void initCommon() {
		// 自定义标题栏
		CommonUtils.configTitle(this, R.string.fragment_01_top_00_text);
		next_step_tv = (TextView) $(R.id.next_step_tv);
		next_step_tv.setText(getString(R.string.recommond_confirm));
		next_step_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check()) {
					prePostRecommend();
				}
			}
		});
	}

	private void initPopupWindow() {
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popup_window_spinner, null);
			sipnner_lv = (ListView) popupView.findViewById(R.id.sipnner_lv);
			simpleAdapter = new SimpleAdapter(this, data, R.layout.item_popup_spinner, new String[] { "name" },
					new int[] { R.id.content_tv });
			sipnner_lv.setAdapter(simpleAdapter);
			sipnner_lv.setItemsCanFocus(false);
			// Multiple-choice mode only affects highlighting. Each click replaces estateId and the
			// label, then closes the popup.
			sipnner_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			sipnner_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes data directly, because this list has no header row.
					estateId = (String) data.get(position).get("id");
					TextView tv = (TextView) view.findViewById(R.id.content_tv);
					recommond_right_02_tv.setText(tv.getText().toString().trim());
					window.dismiss();
				}
			});
			window = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// Reapplied on every call, including when the window already exists, so the popup keeps
		// its background and focus settings.
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_border));
		window.setFocusable(true);
		window.update();
	}

	/**
	 * 检验输入数据是否正确
	 * 
	 * @return 输入是否有效
	 */
	private boolean check() {
		// The checks run in order and only the first failure shows a toast. The order is: an empty
		// name, then a phone number rejected by ReflectionUtils.isPhoneNumberValid, then an empty
		// estate label.
		boolean result = false;
		if (recommond_right_00_et.getText().toString().trim().equals("")) {
			showToast("请输入被推荐人姓名");
		} else if (!ReflectionUtils.isPhoneNumberValid(recommond_right_01_et.getText().toString())) {
			showToast(getString(R.string.phone_number_invalid));
		} else if (recommond_right_02_tv.getText().toString().trim().equals("")) {
			showToast("请输入意向楼盘");
		} else {
			result = true;
		}
		return result;
	}

	private void prePostRecommend() {
		TokenUtils.check(this, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				postRecommend();
			}
		});
	}

	private void postRecommend() {
		String id = PolyApplication.getCurrentUID();
		if (id.equals("")) {
			showToast("请先登陆");
			Intent intent = new Intent(this, SigninActivity.class);
			startActivity(intent);
		} else {
			Map<String, String> p = new HashMap<String, String>();
			p.put("uid", id);
			// estateId comes from the popup selection that check() required.
			p.put("estate_id", estateId);
			p.put("mobile", recommond_right_01_et.getText().toString());
			p.put("username", recommond_right_00_et.getText().toString());
			String access_token = TokenUtils.getAccessToken(this);
			p.put("access_token", access_token);

			LoadingResponseHandler handler = new LoadingResponseHandler(this) {
				@Override
				public void onSuccess(JSONObject response) throws JSONException {
					// On success the form closes and a confirmation toast is shown.
					finish();
					showToast("推荐成功");
				}

				@Override
				public void onTokenDeprecated() {
					// On an expired token, the whole token check and post run again with the same
					// form values.
					prePostRecommend();
				};
			};

			HttpUtils.post("https://www.server.example/API/proxy/" + recommend, p, handler);
		}
	}

	private void preRequestData() {
		TokenUtils.check(this, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				requestData();
			}
		});
	}

	private void requestData() {
		String id = PolyApplication.getCurrentUID();
		if (id.equals("")) {
			showToast("请先登陆");
			Intent intent = new Intent(this, SigninActivity.class);
			startActivity(intent);
		} else {
			Map<String, String> p = new HashMap<String, String>();
			p.put("uid", id);
			// Sends the update time stored in CustomDao.
			p.put("update_time", customDao.queryUpdateTime());
			String access_token = TokenUtils.getAccessToken(this);
			p.put("access_token", access_token);

			LoadingResponseHandler handler = new LoadingResponseHandler(this) {

				@Override
				public void onSuccess(JSONObject response) throws JSONException {
					JSONArray groups = response.optJSONArray("data");
					JSONObject group, estate;
					JSONArray estates;
					Map<String, Object> map;
					// The response is a list of groups, each with its own "data" array of estates.
					// For example, groups with 3 and 2 estates give 5 rows, each tagged with its
					// group name.
					int l = groups.length();
					if (l == 0) {
						simpleAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < l; i++) {
							group = groups.getJSONObject(i);
							estates = group.optJSONArray("data");
							for (int j = 0; j < estates.length(); j++) {
								estate = estates.getJSONObject(j);
								map = new HashMap<String, Object>();
								map.put("group", group.optString("group"));
								map.put("id", estate.optString("id"));
								map.put("update_time", estate.optString("update_time"));
								map.put("name", estate.optString("name"));
								data.add(map);
							}
							// Notifies once per group, after that group's estates have been added.
							simpleAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// On failure, the list shows the rows cached in ProxyRecommendListDao instead.
					data.clear();
					data.addAll(ProxyRecommendListDao.getInstance(getApplicationContext()).queryAll());
					simpleAdapter.notifyDataSetChanged();
				}
			};
			HttpUtils.get("https://www.server.example/API/proxy/" + get_estates, p, handler);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the popup so it is not left attached to the window of a destroyed activity.
		if (window != null) {
			window.dismiss();
		}
		super.onDestroy();
	}

	// 隐藏输入法
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// Touching outside the inputs hides the keyboard. If no view has focus,
				// getCurrentFocus() returns null, and the resulting exception is caught and passed
				// to the default handling.
				result = imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			} else {
				result = super.onTouchEvent(event);
			}
		} catch (Exception e) {
			result = super.onTouchEvent(event);
		}
		return result;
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

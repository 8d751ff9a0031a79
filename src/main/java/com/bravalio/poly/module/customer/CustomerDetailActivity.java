/*
 * Shows one customer's profile and status timeline. onCreate reads the "id" extra before building
 * views, then follows the same chain as the list screen: loading dialog, token check, then
 * requestData, which sends uid, cid and token to the "customer" endpoint. On success it fills
 * name, phone, sign-in date and estate name, and flattens the status array of year groups into
 * timeline rows of year, month-day and remark, appended to the list shared with TimelineAdapter. A
 * failed request only shows a connection-failed toast and leaves the views empty.
 */
package com.bravalio.poly.module.customer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.custom.RoundImageView;
import com.bravalio.poly.custom.TimelineAdapter;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.bravalio.poly.utils.callback.ResponseCallBack;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailActivity extends BaseActivity {

	private String cid;
	private String customer = "customer";

	private RoundImageView customer_detail_icon_riv;
	private TextView customer_name_tv, customer_phone_tv;

	private TextView customer_signin_time_tv,customer_product_intent_tv;

	private ListView customer_detail_timeline_lv;
	private TimelineAdapter adapter;

	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getDataFromIntent();

		setContentView(R.layout.activity_customer_detail);

		initView();
		preRequestData();
	}

	private void getDataFromIntent() {
		// cid must be set before requestData, because it is sent as the customer id.
		cid = getIntent().getStringExtra("id");

	}
	
	/**
	 * 初始化页面的View
	 */
	private void initView() {
		initBody();
	}

	private void initBody() {

		CommonUtils.configTitle(this, R.string.customer_recommonded);

		customer_detail_icon_riv = (RoundImageView) $(R.id.customer_detail_icon_riv);
		customer_detail_icon_riv.setBorderOutsideColor(getResources().getColor(R.color.main_bg_white));
		
		//签到时间

		customer_signin_time_tv = (TextView) findViewById(R.id.customer_signin_time_tv);
		customer_product_intent_tv = (TextView) findViewById(R.id.customer_product_intent_tv);
		
		
		customer_name_tv = (TextView) $(R.id.customer_name_tv);
		customer_phone_tv = (TextView) $(R.id.customer_phone_tv);

		customer_detail_timeline_lv = (ListView) $(R.id.customer_detail_timeline_lv);

		// The adapter gets the data list itself; rows added in onSuceess show up after
		// adapter.notifyDataSetChanged().
		adapter = new TimelineAdapter(this, data);
		customer_detail_timeline_lv.setAdapter(adapter);

	}

	private void preRequestData() {

		PolyApplication.LoadingDialog.show(CustomerDetailActivity.this);

		TokenUtils.check(CustomerDetailActivity.this, new AccessTokenCallBack() {

			@Override
			public void onSuccess() {
				requestData();
			}
		});
	}

	 @SuppressLint("SimpleDateFormat")
	protected void requestData() {

		String id = PolyApplication.getCurrentUID();

		if (id.equals("")) {
			showToast("请先登陆");
			Intent intent = new Intent(this, SigninActivity.class);
			startActivity(intent);
		} else {

			Map<String, String> p = new HashMap<String, String>();
			p.put("uid", id);
			p.put("cid", cid);
			String access_token = TokenUtils.getAccessToken(this);

			p.put("access_token", access_token);

			HttpUtils.get("https://www.api-host.example/API/proxy/" + customer, p,
					new NormalJsonResponseHandler(this) {

						@Override
						public void onTokenDeprecated() {
							super.onTokenDeprecated();
						}

						// Unlike the list screen there is no cached copy to fall back to, so both
						// failure overloads only show a toast.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							showToast(R.string.connection_failed);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							showToast(R.string.connection_failed);

						}

						@Override
						public void onFinish() {
							PolyApplication.LoadingDialog.dismiss();
						}

						@SuppressLint("SimpleDateFormat")
						@Override
						public void onSuccess(JSONObject response)
								throws JSONException {

							ResponseCallBack callBack = new ResponseCallBack() {

								// An expired token dismisses the dialog and restarts the whole
								// request through preRequestData, which checks the token again.
								@Override
								public void onTokenDeprecated() {
									PolyApplication.LoadingDialog.dismiss();
									preRequestData();

								}

								@Override
								public void onSuceess() {
									JSONObject detail = response
											.optJSONObject("data");

									customer_name_tv.setText(detail.optString("username"));
									customer_phone_tv.setText("手机号："+ detail.optString("mobile"));

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", detail.optString("id"));
									map.put("create_time",detail.optString("create_time"));
									map.put("username",detail.optString("username"));
									map.put("mobile",detail.optString("mobile"));
									map.put("estate_id",detail.optString("estate_id"));
									
									String str = detail.optString("create_time");
									// create_time is in seconds and Date needs milliseconds, so
									// 1500000000 becomes 1500000000000 before being formatted as
									// yyyy-MM-dd in the device's default time zone.
									Long timestamp = Long.parseLong(str)*1000;
									String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));
									customer_signin_time_tv.setText(date);
									customer_product_intent_tv.setText(detail.optString("estate_name"));
									map.put("status", detail.optString("status"));
									
									
									// status holds one object per year, each with its own data
									// array of events, and the two loops flatten them into one
									// list in response order.
									JSONArray status = detail.optJSONArray("status");
									int statusCount = status.length();
									
									
									for(int k=0; k<statusCount; k++)
									{
										JSONObject object;
										// A JSONException stops only the current year group; rows
										// already added from it and from earlier groups stay in
										// the list.
										try {
											object = status.getJSONObject(k);
											String year = object.optString("year");
											

											JSONArray dataArray = object.optJSONArray("data");
											int length = dataArray.length();
											
											for (int i = 0; i < length; i++) {
												JSONObject item = dataArray.getJSONObject(i);
													
												Map<String, Object> item_map = new HashMap<String, Object>();
												item_map.put("year", year);
												
												String create_time = item.optString("create_time");
												Date createDate = new Date(Long.parseLong(create_time)*1000);
												String date_str = new SimpleDateFormat("yyyy-MM-dd").format(createDate);
												// Dropping the first five characters of the
												// 10-character yyyy-MM-dd string removes the year
												// and dash, leaving MM-dd; the year is kept
												// separately from the group's year field.
												date_str = date_str.substring(5);
												item_map.put("date",date_str);
												item_map.put("things",item.optString("remark"));
												data.add(item_map);
												
											}
										} catch (JSONException e) {	e.printStackTrace(); }
										
									}

									// The adapter is notified once, after every group has been
									// added.
									adapter.notifyDataSetChanged();

								}

							};

							CommonUtils.handlResponse(response, callBack);
						}
					});

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics needs the onResume and onPause calls paired in each activity to track
		// the session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

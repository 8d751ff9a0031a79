/*
 * Lets the user pick an estate within the city chosen on the previous screen. onCreate first reads
 * the incoming Bundle, then binds an empty list to an adapter, checks the token and fetches
 * estates for that city id. A tap adds the estate's id and name to the same Bundle and starts
 * ChoiceListActivity_02 for a result. A RESULT_OK reply is returned unchanged to the caller before
 * this screen closes.
 */
package com.bravalio.poly.module.account.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravalio.poly.PLogger;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.handler.LoadingResponseHandler;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceListActivity_01 extends BaseActivity {

	private TextView header_divider,footer_divider;
	private ListView choice_list_lv;
	private List<Map<String, Object>> data;
	private SimpleAdapter sa;
	/**
	 * The Bundle received from ChoiceListActivity_00. It is reused rather than copied, so it keeps
	 * the city keys and gains the estate keys.
	 */
	private Bundle bundle;
	private String cityId;
	private String estatesId;
	private String phone;
	
	/**
	 * Endpoint name appended to the API base path; the request also sends city_id.
	 */
	private final String get_estates= "get_estates";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_list);
		// Must run before requestData, because getData sends the cityId read here.
		getDataFromIntent();
		initView();
		requestData();
	}
	
	/* 
	 * 从Intent中取数据
	 */
	private void getDataFromIntent() {
		bundle = getIntent().getExtras();
		// These keys must match exactly what ChoiceListActivity_00 puts into its Bundle.
		cityId = bundle.getString("city_id");
		phone = bundle.getString("city_phone");
PLogger.d("phone", "++++C01+++" + phone);
	}


	private void initView() {
		initBody();		
	}

	private void initBody() {
		CommonUtils.configTitle(this, R.string.sign_up_0_item_name_1);
		header_divider = (TextView) $(R.id.header_divider);
		footer_divider= (TextView) $(R.id.footer_divider);
		choice_list_lv = (ListView) $(R.id.choice_list_lv);
		
		data = new ArrayList<Map<String,Object>>();
		tryToShowDivider(data);

		// Only "name" is shown; the id stays in the map for the click handler.
		String[] from = {"name"};
		int [] to = {R.id.content_tv};
		sa = new SimpleAdapter(this,data, R.layout.item_choice_list, from, to );		
		choice_list_lv.setAdapter(sa);
		choice_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				TextView tv = (TextView) view.findViewById(R.id.content_tv);
				String estate = tv.getText().toString();
				estatesId = (String) data.get(position).get("id");		
				
				Intent intent = new Intent(ChoiceListActivity_01.this, ChoiceListActivity_02.class);
				// The key includes a trailing space, and ChoiceListActivity_02 reads it with that
				// space. Changing it on one side alone loses the estate id.
				bundle.putString("quater_id ", estatesId);
				bundle.putString("city_phone", phone);
PLogger.d("phone", "++++C01_2+++" + phone);
				bundle.putString("quater ", estate);				
				intent.putExtras(bundle);				
				// Request code 31 is not checked when the result returns.
				startActivityForResult(intent, 31);
			}
		});
	}

	private void tryToShowDivider(List<Map<String, Object>> list) {
		if(list.size() == 0 || list == null){
			header_divider.setVisibility(View.INVISIBLE);
			footer_divider.setVisibility(View.INVISIBLE);
		}else{
			header_divider.setVisibility(View.VISIBLE);
			footer_divider.setVisibility(View.VISIBLE);
		}
	}

	private void requestData() {
		TokenUtils.check(this, new AccessTokenCallBack() {
			
			@Override
			public void onSuccess() {
				getData();
				
			}
		});	
	}
	/**
	 * 向服务器发请求
	 */
	protected void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", TokenUtils.getAccessToken(this));
		params.put("city_id", cityId);
		HttpUtils.get("https://www.service.example/API/userinfo/v1.1/" + get_estates, params, new LoadingResponseHandler(this) {
			
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				// Groups in "data" each hold an inner "data" array, and both levels are flattened
				// into one list in response order. For example, groups of 4 and 1 estates give 5
				// rows.
				JSONArray dataArray = response.optJSONArray("data");
				for(int i = 0; i < dataArray.length(); i++){
					JSONArray entries = dataArray.getJSONObject(i).optJSONArray("data");
					for(int j = 0; j < entries.length(); j++){
						JSONObject entry = entries.getJSONObject(j);
						Map<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("id", entry.optString("id"));
						hashMap.put("name", entry.optString("name"));
						data.add(hashMap);
					}
				}
				tryToShowDivider(data);
				// Redraws the list from the rows just appended to the shared list.
				sa.notifyDataSetChanged();
			}
			
			@Override
			public void onTokenDeprecated() {
				// An outdated token restarts from the token check, which then calls getData again.
				requestData();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the chain below is cancelled, this screen stays open for another pick. On RESULT_OK
		// the extras, which already include the room, go straight up to ChoiceListActivity_00.
		if(resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			Intent intent = new Intent(ChoiceListActivity_01.this, SignupActivity_00.class);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

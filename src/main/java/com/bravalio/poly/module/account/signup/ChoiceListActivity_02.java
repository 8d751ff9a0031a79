/*
 * Lets the user pick a building within the chosen estate, the third screen of the chain. onCreate
 * reads the estate id from the incoming Bundle, binds an empty list, checks the token and fetches
 * that estate's buildings. A tap adds the building's id and name to the same Bundle and starts
 * ChoiceListActivity_03 for a result. A RESULT_OK reply is put on a new Intent and returned as
 * this screen's own result.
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

public class ChoiceListActivity_02 extends BaseActivity {

	private TextView header_divider,footer_divider;
	private ListView choice_list_lv;
	private List<Map<String, Object>> data;
	private SimpleAdapter sa;
	private String estatesId;
	private String buildingsId;
	/**
	 * The Bundle passed down from ChoiceListActivity_01. It still holds the city and estate keys
	 * and gains the building keys before moving on.
	 */
	private Bundle bundle;
	private String phone;
	
	/**
	 * Endpoint name appended to the API base path; the request also sends estate_id.
	 */
	private final String get_buildings= "get_buildings"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_list);
		// Must run before requestData so estatesId is set when getData builds its parameters.
		getDataFromIntent();
		initView();
		requestData();
	}
	

	/* 
	 * 从Intent中取数据
	 */
	private void getDataFromIntent() {
		bundle = getIntent().getExtras();
		// The key's trailing space matches the key ChoiceListActivity_01 writes; without the space
		// this would return null.
		estatesId = bundle.getString("quater_id ");
		phone = bundle.getString("city_phone");
PLogger.d("phone", "++++C02+++" + phone);

	}


	private void initView() {
		initBody();		
	}

	private void initBody() {
		CommonUtils.configTitle(this, R.string.sign_up_0_choose_name_3);
		
		header_divider = (TextView) $(R.id.header_divider);
		footer_divider= (TextView) $(R.id.footer_divider);
		choice_list_lv = (ListView) $(R.id.choice_list_lv);
		
		data = new ArrayList<Map<String,Object>>();
		tryToShowDivider(data);

		// The adapter shows "name"; the id is kept in the row map for the click handler.
		String[] from = {"name"};
		int [] to = {R.id.content_tv};
		sa = new SimpleAdapter(this,data, R.layout.item_choice_list, from, to );		
		choice_list_lv.setAdapter(sa);
		choice_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				TextView tv = (TextView) view.findViewById(R.id.content_tv);
				String building = tv.getText().toString();
				buildingsId = (String) data.get(position).get("id");		
				
				Intent intent = new Intent(ChoiceListActivity_02.this, ChoiceListActivity_03.class);
				// The keys keep a trailing space, and ChoiceListActivity_03 reads "building_id "
				// with that same space.
				bundle.putString("building_id ", buildingsId);
				bundle.putString("building ", building);	
				bundle.putString("city_phone", phone);	
PLogger.d("phone", "++++C02_2+++" + phone);
				intent.putExtras(bundle);				
				// Request code 63 is not inspected in onActivityResult.
				startActivityForResult(intent, 63);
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
		params.put("estate_id", estatesId); 
		HttpUtils.get("https://www.service.example/API/userinfo/v1.1/" + get_buildings, params, new LoadingResponseHandler(this) {
			
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				// Nested groups in "data" are flattened into one list in response order. optString
				// fills a missing id or name with an empty string.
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
				// Tells the ListView that the shared list has grown, so the new rows are drawn.
				sa.notifyDataSetChanged();
			}
			
			@Override
			public void onTokenDeprecated() {
				// Re-runs the token check, which calls getData again once a token is usable.
				requestData();
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The child's extras already carry every earlier choice plus the room. setResult only
		// hands this intent back to ChoiceListActivity_01; the class set on it launches nothing.
		if(resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			Intent intent = new Intent(ChoiceListActivity_02.this, SignupActivity_01.class);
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

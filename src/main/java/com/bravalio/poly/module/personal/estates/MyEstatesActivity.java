/*
 * Lists the user's houses from the local MyHouseDao cache and fetches them from the server only
 * when the cache is empty at creation. The fetch first runs TokenUtils.check and reruns that check
 * whenever the token is reported outdated. It stores each returned house in the cache and then
 * reloads the list from the cache, so the screen always shows cached data.
 */
package com.bravalio.poly.module.personal.estates;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.dao.MyHouseDao;
import com.bravalio.poly.handler.LoadingResponseHandler;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.bravalio.poly.utils.callback.ResponseCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的房产：本地缓存的房屋，缓存为空时从服务器获取
 */
public class MyEstatesActivity extends BaseActivity {

	protected ListView my_estates_lv;
	/**
	 * Subclasses read houses and names by position, so both must keep the same length and order;
	 * showHouses rebuilds them together.
	 */
	protected List<Map<String, Object>> houses = new ArrayList<Map<String, Object>>();
	protected List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_estates);
		CommonUtils.configTitle(this, R.string.my_estates_title);
		my_estates_lv = $(R.id.my_estates_lv);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		my_estates_lv.setAdapter(adapter);
		showHouses();
		if (houses.isEmpty()) {
			preRequestData();
		}
	}

	private void showHouses() {
		houses = MyHouseDao.getInstance(getApplicationContext()).queryAll();
		// names is the adapter's backing list, so it is cleared and refilled in place; assigning a
		// new list would leave the adapter showing the old one.
		names.clear();
		for (Map<String, Object> map : houses) {
			// The label joins estate, building and room with no separator, so "Garden", "3" and
			// "101" give "Garden3101"; a missing key shows as "null".
			names.add((String) map.get("estate_name") + map.get("building_name") + map.get("room_no"));
		}
		adapter.notifyDataSetChanged();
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
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PolyApplication.getCurrentUID());
		params.put("last_update_time", "0");
		params.put("access_token", TokenUtils.getAccessToken(this));
		HttpUtils.get("https://www.service.example/API/mine/v1.1/house", params, new LoadingResponseHandler(this) {
			@Override
			public void onTokenDeprecated() {
				preRequestData();
			}

			@Override
			public void onSuccess(final JSONObject response) throws JSONException {
				CommonUtils.handlResponse(response, new ResponseCallBack() {
					@Override
					public void onTokenDeprecated() {
						preRequestData();
					}

					@Override
					public void onSuceess() {
						// fastjson parses "data" into a list of maps in which numbers arrive as
						// Number objects, hence the conversion below.
						List<Map<String, Object>> houseList = JSON.parseObject(response.optJSONArray("data").toString(),
								new TypeReference<List<Map<String, Object>>>() {
								});
						for (Map<String, Object> m : houseList) {
							// 将数字全部变成字符串后缓存
							Map<String, Object> temp = new HashMap<String, Object>();
							for (Map.Entry<String, Object> entry : m.entrySet()) {
								// String.valueOf turns 12 into "12" and a null value into "null",
								// so every cached value is a String.
								temp.put(entry.getKey(), String.valueOf(entry.getValue()));
							}
							MyHouseDao.getInstance(getApplicationContext()).add(temp);
						}
						showHouses();
					}
				});
			}
		});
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

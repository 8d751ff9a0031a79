/*
 * Lists the accounts tied to the current user in a pull-to-refresh list that can be pulled both
 * ways. Pulling down resets the page, the counter and the data and reloads without a page
 * parameter; pulling up asks for the next page unless the counted rows have reached the server's
 * total. Each request goes through TokenUtils.check first, then requestData checks for a logged-in
 * user and GETs the accounts endpoint. Each successful reply appends rows to data, which backs
 * EstatesAccountAdapter, where rows can be deleted.
 */
package com.bravalio.poly.module.personal.estates;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.pulltorefresh.PullToRefreshBase;
import com.bravalio.poly.pulltorefresh.PullToRefreshListView;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstatesAccountActivity extends BaseActivity {
	
	private PullToRefreshListView estates_account_ptrlv;
	private List<Map<String , String>> data;
	private SimpleAdapter sa;
	private final String accounts = "accounts";
	/**
	 * Last page asked for; starts at 1 and is set back to 1 on pull-down, while the first load
	 * sends no page at all.
	 */
	private Integer page = 1;
	/**
	 * currentNum adds up current_count over all replies since the last reset, and totalNum holds
	 * the latest total_count; with a total of 25 and replies of 10, 10 and 5, currentNum reaches
	 * 25 and further pull-ups stop. Before any reply both are 0, so a pull-up then shows the
	 * no-more-data toast.
	 */
	private int currentNum;
	private int totalNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estates_account);
		initBody();
		preRequestData();
	}
	private void initBody() {
		CommonUtils.configTitle(this, R.string.my_account);
		estates_account_ptrlv = (PullToRefreshListView) $(R.id.estates_account_ptrlv);
		estates_account_ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		
		estates_account_ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				data.clear();
				page = 1;
				currentNum = 0;
				preRequestData();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (totalNum != currentNum) {
					page ++ ;
					preRequestData(page);
				}else {
					showToast(R.string.no_more_data);
					// No request is made on this path, so no onFinish will stop the indicator; it
					// is stopped here after 500 ms.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							estates_account_ptrlv.onRefreshComplete();
						}}, 500);
				}
				
			}
		});
		
		
		// data is created before the adapter that binds it; the refresh listeners above run only
		// after a user pull, by which time it exists.
		data = new ArrayList<Map<String , String>>();
		String[] from = {"username" , "mobile"};
		sa = new EstatesAccountAdapter(this , data , R.layout.item_estates_account_ptrlv, from, 
				new int[]{R.id.estates_name_tv , R.id.estates_phone_tv});
		
		estates_account_ptrlv.setAdapter(sa);
		
		
		
		
	}
	
	private void preRequestData() {
		preRequestData(null);
	}
	
	private void preRequestData(final Integer page) {
		TokenUtils.check(this, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				requestData(page);
			}
		});
	}
	
	private void requestData(Integer page) {
		String id = PolyApplication.getCurrentUID();
		// An empty UID means nobody is logged in: a toast is shown and SigninActivity opened, and
		// no request is sent.
		if (id.equals("")) {
			showToast("请先登陆");
			Intent intent = new Intent(this , SigninActivity.class);
			startActivity(intent);
		}else {
			Map<String , String> params = new HashMap<String , String>();
			params.put("uid" , id);
			// last_update_time is always sent as "0" from this screen.
			params.put("last_update_time", "0");
			if (page != null) {
				params.put("page", Integer.toString(page));
			}
			params.put("access_token", TokenUtils.getAccessToken(this));
			HttpUtils.get("https://www.api.example/API/mine/v1.1/" + accounts, params, new NormalJsonResponseHandler(this) {
				
				@Override
				public void onTokenDeprecated() {
					super.onTokenDeprecated();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
				  showToast("无网络");
				}
				
				// onFinish stops the indicator after success or failure, which matters on failure,
				// where onFailure only shows a toast.
				@Override
				public void onFinish() {
					estates_account_ptrlv.onRefreshComplete();
				}

				@Override
				public void onSuccess(final JSONObject response) throws JSONException {
					ResponseCallBack callBack = new ResponseCallBack(){

						@Override
						public void onTokenDeprecated() {
							// A deprecated token restarts the token check and a request without a
							// page parameter.
							preRequestData();
							
						}

						@Override
						public void onSuceess() {
							JSONArray array = response.optJSONArray("data");
							// The paging counters are updated from the reply before its rows are
							// parsed, and pull-up compares them.
							totalNum = response.optInt("total_count");
							currentNum += response.optInt("current_count");
							
							// Rows are appended to what is already shown, and only pull-down
							// clears them first; an element that fails to parse is skipped.
							for (int i = 0 ; i < array.length() ; i ++) {
								try {
									JSONObject json = array.getJSONObject(i);
									Map<String , String> item = new HashMap<String , String>();
									item.put("account_id", json.optString("account_id"));
									item.put("create_time", json.optString("create_time"));
									item.put("mobile", json.optString("mobile"));
									item.put("role", json.optString("role"));
									item.put("status", json.optString("status"));
									item.put("update_time", json.optString("update_time"));
									item.put("username", json.optString("username"));
									item.put("user_room_id", json.optString("user_room_id"));
									data.add(item);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							sa.notifyDataSetChanged();
							estates_account_ptrlv.onRefreshComplete();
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
		// Umeng session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

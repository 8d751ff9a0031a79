/*
 * Shows a pull-to-refresh list of notices fetched from the server, and falls back to rows cached
 * by NoticeDao when the request fails or returns no entries. onCreate builds the list and its
 * adapter, then preRequestData runs TokenUtils.check and, once the token check succeeds, calls
 * requestData to issue the GET. The shared data list backs the SimpleAdapter, so each change to it
 * is followed by notifyDataSetChanged and onRefreshComplete. A non-empty reply replaces the cached
 * table before each parsed item is added to both the list and the DAO, and tapping a row opens
 * SuperWebActivity with that row's url.
 */
package com.bravalio.poly.module.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bravalio.poly.PLogger;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.dao.NoticeDao;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.bravalio.poly.pulltorefresh.PullToRefreshBase;
import com.bravalio.poly.pulltorefresh.PullToRefreshListView;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.ImageViewUtils;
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

public class NoticeActivity extends BaseActivity {
	
	private PullToRefreshListView notice_ptrlv;
	/**
	 * Rows shown by the adapter, keyed picurl, title, desc, url and so on; the adapter holds this
	 * same list instance, so it is changed in place with clear and addAll rather than reassigned.
	 */
	private List<Map<String , Object>> data;
	
	private final String list = "lists";
	
	private SimpleAdapter sa;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initView();
		preRequestData();
	}
	
	private void initView() {
		initBody();
	}
	
	private void initBody() {
		CommonUtils.configTitle(this, R.string.notice);
		data = new ArrayList<Map<String , Object>>();
		
		notice_ptrlv = (PullToRefreshListView) $(R.id.notice_ptrlv);
		// Pull from start only: a pull clears the list and reloads it, and this screen does no
		// paging.
		notice_ptrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		String[] from = {"picurl" , "title" , "desc"};
		sa = new SimpleAdapter(this , data , R.layout.item_notice_ptrlv , from , 
				new int[]{R.id.notice_image_iv , R.id.notice_title_tv , R.id.notice_summary_tv});
		// For the image view the binder loads the picurl string through ImageViewUtils with a
		// placeholder and returns true, so SimpleAdapter skips its own binding; for the title and
		// summary views it returns false and SimpleAdapter sets the text itself.
		sa.setViewBinder(new SimpleAdapter.ViewBinder(){
			@Override
			public boolean setViewValue (View view , Object data, String textRepresentation) {
				boolean b = false;
				if (view.getId() == R.id.notice_image_iv) {
					ImageViewUtils.displayImage((ImageView)view, textRepresentation, R.drawable.pacholder2);
					b = true;
				}
				return b;
			}
		});
		
		notice_ptrlv.setAdapter(sa);
		
		notice_ptrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(NoticeActivity.this , SuperWebActivity.class);
				intent.putExtra("web_activity", "通知");
				// The clicked position is one ahead of the index in data, so position 1 reads
				// data.get(0).
				intent.putExtra("web_url", (String)data.get(position -1 ).get("url"));
				startActivity(intent);
			}

		});
		notice_ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list stays empty from here until the response or the cache fallback refills
				// it.
				data.clear();
				preRequestData();
			}
		});
		
	}
	
	/**
	 * Paged variant: the page reaches requestData and is sent as the page parameter.
	 */
	private void preRequestData(Integer page) {
		TokenUtils.check(this, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				requestData(page);
			}
		});
	}
	
	private void preRequestData() {
		TokenUtils.check(this, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				requestData(null);
			}
		});
	}
	
	/**
	 * Sends uid, an optional page, the last update time stored by NoticeDao and the access token;
	 * a null page leaves the page parameter out.
	 */
	private void requestData(final Integer page) {
		String lastUpdateTime = NoticeDao.getInstance(this.getApplicationContext()).queryUpdateTime();
		Map<String , String> params = new HashMap<String , String>();
		params.put("uid" , PolyApplication.getCurrentUser().getUid());
		if (page != null) {
			params.put("page", page + "");
		}
		params.put("last_update_time", lastUpdateTime);
		params.put("access_token", TokenUtils.getAccessToken(this));
		HttpUtils.get("https://www.api.example/API/message/lists", params, new NormalJsonResponseHandler(this) {
			
			@Override
			public void onTokenDeprecated() {
				super.onTokenDeprecated();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// On a network failure the list is replaced with every cached row from NoticeDao,
				// so earlier notices still show, and the refresh indicator is stopped.
				data.clear();
				data.addAll(NoticeDao.getInstance(getApplicationContext()).queryAll());
				sa.notifyDataSetChanged();
				notice_ptrlv.onRefreshComplete();
				throwable.printStackTrace();
			}
			
			@Override
			public void onSuccess(final JSONObject response) throws JSONException {

				// CommonUtils.handlResponse reads the parsed response and calls one of these
				// callbacks.
				ResponseCallBack callBack = new ResponseCallBack() {
					
					@Override
					public void onTokenDeprecated() {
						// When the token is reported deprecated, the token check and the request
						// are started again.
						if (page != null) {
							preRequestData();	
						}else {
							preRequestData(page);
						}
					}

					@Override
					public void onSuceess() {
						JSONArray array = response.optJSONArray("data");

						// An empty data array shows the cached rows instead of clearing the
						// screen.
						if (array.length() == 0) {
							data.clear();
							data.addAll(NoticeDao.getInstance(getApplicationContext()).queryAll());
							sa.notifyDataSetChanged();
							notice_ptrlv.onRefreshComplete();
						}else {
							// The table is reset before the loop, so afterwards the cache holds
							// only this reply's items; data itself is not cleared here and relies
							// on being empty on first load or after the pull listener cleared it.
							NoticeDao.getInstance(getApplicationContext()).resetTable();
							for (int i = 0 ; i < array.length() ; i ++) {

								try {
									JSONObject json = array.getJSONObject(i);

									Map<String, Object> item = new HashMap<String, Object>();
									item.put("desc", json.optString("desc"));
									PLogger.e("=---des", json.optString("desc"));

									item.put("id", json.optString("id"));


									item.put("picurl", json.optString("picurl"));
									item.put("status", json.optString("status"));
									item.put("title", json.optString("title"));
									item.put("url", json.optString("url"));
									// update_time is read from the top level of the response, not
									// from the item, so every row stored from one reply carries
									// the same value.
									item.put("update_time", response.optString("update_time"));
									data.add(item);
									NoticeDao.getInstance(getApplicationContext()).add(item);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						PLogger.e("data size" , data.size() +"");
						sa.notifyDataSetChanged();
						notice_ptrlv.onRefreshComplete();						
					}
					
					@Override
					public void onError(String msg) {
						// A server-reported error shows its message and stops the indicator,
						// leaving the list as it was.
						showToast(msg);
						notice_ptrlv.onRefreshComplete();
					}
				};
				CommonUtils.handlResponse(response, callBack);
			}
		});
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

/*
 * Shows the signed-in user's invited friends as a paged list with pull-to-refresh at both ends.
 * The flow for every load is preRequestData, then a token check, then requestData, and the
 * response appends rows to the shared data list that the adapter renders. Pull-down clears the
 * list and reloads page 1. Pull-up requests the next page until the list size equals the server's
 * total_count. The finish callback of each request closes the refresh indicator, whether the
 * request succeeded or failed.
 */
package com.bravalio.poly.module.personal.myfriend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MyfriendActivity extends BaseActivity {

	private PullToRefreshListView myfriend_account_ptrlv;
	private final String friends = "get_invite_friends";
	/**
	 * Holds the total_count from the latest response and starts at 0. Pull-up compares it with
	 * data.size() to decide whether another page exists.
	 */
	private int totalNum = 0;
	/**
	 * Page most recently asked for by a pull-up. It is reset to 1 on pull-down and incremented
	 * before each load-more request.
	 */
	private Integer page = 1;


	private myFriendListAdapter myFriendadapter;

	/**
	 * This is the same list instance passed to the adapter, so rows appended by requestData appear
	 * after notifyDataSetChanged. Only pull-down clears it.
	 */
	private List<HashMap<String, String>> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_friend);
		initBody();
		preRequestData();
	}

	private void initBody()
	{
		CommonUtils.configTitle(this, R.string.my_friend_item);
		myfriend_account_ptrlv = (PullToRefreshListView) $(R.id.myfriend_account_ptrlv);
		// BOTH enables pull-down (reload from page 1) and pull-up (load the next page).
		myfriend_account_ptrlv.setMode(PullToRefreshBase.Mode.BOTH);

		myfriend_account_ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Responses append rather than replace, so the list must be emptied before page 1
				// is fetched again; otherwise rows would be duplicated.
				data.clear();
				page = 1;
				preRequestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: if total_count is 12 and 12 rows are already loaded, no request is
				// made, and a toast reports that there is no more data.
				if (totalNum == data.size()) {
					showToast(R.string.no_more_data);
					// Nothing is requested on this path, so no onFinish will close the indicator.
					// It is closed here after 100 ms instead.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							myfriend_account_ptrlv.onRefreshComplete();
						}
					}, 100);
				} else {
					page++;
					preRequestData(page);
				}
			}
		});

		// Created in onCreate before the user can pull, so the listener above never sees a null
		// list.
		data = new ArrayList<HashMap<String, String>>();

		myFriendadapter = new myFriendListAdapter(MyfriendActivity.this, data);
		myfriend_account_ptrlv.setAdapter(myFriendadapter);
	}





	private void preRequestData() {
		preRequestData(1);
	}

	/**
	 * Every request goes through the token check first. This parameter shadows the page field, so
	 * retries reuse the page originally asked for.
	 */
	private void preRequestData(final Integer page) {
		TokenUtils.check(MyfriendActivity.this, new AccessTokenCallBack() {

			@Override
			public void onSuccess() {
				requestData(page);
			}
		});
	}

	private void requestData(final Integer page) {
		String id = PolyApplication.getCurrentUID();

		// With no current UID, no request is sent. The user is prompted to sign in and the sign-in
		// screen is opened.
		if (id.equals(""))
		{
			showToast("请先登陆");
			Intent intent = new Intent(this, SigninActivity.class);
			startActivity(intent);
		}
		else
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", TokenUtils.getAccessToken(this));
			params.put("uid",id);
			params.put("page", Integer.toString(page));
			NormalJsonResponseHandler responseHandler = new NormalJsonResponseHandler(this) {
				@Override
				public void onSuccess(JSONObject response) throws JSONException {

					// Each entry becomes a string map keyed like the adapter expects. getString
					// throws JSONException if an entry lacks any of the five keys.
					JSONArray userList = response.optJSONArray("data");
					for (int i = 0; i < userList.length(); i++) {
						JSONObject jo = userList.getJSONObject(i);
						HashMap<String, String> friend = new HashMap<String, String>();
						friend.put("id", jo.getString("id"));
						friend.put("name", jo.getString("name"));
						friend.put("mobile", jo.getString("mobile"));
						friend.put("identity", jo.getString("identity"));
						friend.put("status",jo.getString("status"));
						data.add(friend);
					}
					// Stored after the rows are appended, so the next pull-up compares against the
					// updated total.
					totalNum = response.getInt("total_count");
					myFriendadapter.notifyDataSetChanged();
				}

				@Override
				public void onTokenDeprecated() {
					// An expired token restarts the same page through the token check, which lets
					// the request repeat with a renewed token.
					preRequestData(page);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after both success and failure, so the pull indicator never stays
					// spinning after a request.
					myfriend_account_ptrlv.onRefreshComplete();
				}
			};
			HttpUtils.get("https://www.api-host.example/API/mine/v1.1/get_invite_friends", params, responseHandler);
		}
	}





	/**
	 * Renders each friend map into a row. It reads the activity's list directly, so it has no copy
	 * to keep in sync.
	 */
	class myFriendListAdapter extends BaseAdapter {
		private Context context;
		private List<HashMap<String,String>> listdata;
		private LayoutInflater layoutinflater;

		public myFriendListAdapter(Context context, List<HashMap<String,String>> listdate) {
			this.context = context;
			this.listdata = listdate;
			layoutinflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {

			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as the item id; there are no stable ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			HashMap<String,String> map = listdata.get(position);
			// A recycled row already carries its ViewHolder as a tag, so inflation and
			// findViewById happen only for new rows.
			if (null == convertView) {
				vh = new ViewHolder();
				convertView = layoutinflater.inflate(R.layout.my_friend_item, null);
				vh.img_friend_tv = (TextView) convertView.findViewById(R.id.img_friend_tv);
				vh.tv_friend_name =(TextView) convertView.findViewById(R.id.tv_friend_name);
				vh.tv_friend_type = (TextView) convertView.findViewById(R.id.tv_friend_type);
				vh.tv_friend_status = (TextView) convertView.findViewById(R.id.tv_friend_status);
				vh.tv_friend_phone = (TextView) convertView.findViewById(R.id.tv_friend_phone);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// A status of exactly "1" selects one background, and any other value, including a
			// missing one, selects the other.
			if("1".equals(map.get("status")))
			{
				vh.img_friend_tv.setBackgroundResource(R.drawable.jianglino);
			}
			else
			{
				vh.img_friend_tv.setBackgroundResource(R.drawable.jiangliyes);
			}

			vh.tv_friend_name.setText(map.get("name"));

			String identity = "";
			// Identity codes "1", "2" and "3" map to fixed labels. Any other code leaves the type
			// text empty.
			if("1".equals(map.get("identity")))
			{
				identity = "业主";
			}
			else if("2".equals(map.get("identity")))
			{
				identity = "家属";
			}
			else if("3".equals(map.get("identity")))
			{
				identity = "租客";
			}

			vh.tv_friend_type.setText(identity);
			vh.tv_friend_phone.setText(map.get("mobile"));
			return convertView;
		}
	}

	public class ViewHolder {
		private TextView img_friend_tv;
		private TextView tv_friend_name;
		private TextView tv_friend_type;
		private TextView tv_friend_status;
		private TextView tv_friend_phone;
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

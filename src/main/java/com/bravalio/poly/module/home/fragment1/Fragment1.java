/*
 * Shows a pull-to-refresh list of crowdfunding projects under a rotating banner header, with a
 * message button that tracks read or unread notices. On creation the list is filled from the local
 * cache if it has rows; otherwise the main endpoint is requested. Pulling down reloads the first
 * page and replaces the cache, and pulling up fetches further pages until the loaded count reaches
 * the server total. Both request paths map each project into a key-value row in the shared `list`,
 * which the adapter reads directly. A broadcast receiver registered on the host activity keeps the
 * message icon in step with the read state.
 */
package com.bravalio.poly.module.home.fragment1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravalio.poly.PLogger;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseFragment;
import com.bravalio.poly.custom.ShufflingLayout;
import com.bravalio.poly.dao.ZhongChouDao;
import com.bravalio.poly.dao.ZhouChouFlashDao;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.modal.ShufflingFirstBean;
import com.bravalio.poly.module.notice.NoticeActivity;
import com.bravalio.poly.pulltorefresh.PullToRefreshBase;
import com.bravalio.poly.pulltorefresh.PullToRefreshListView;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.SharedPreferencesUtil;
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

public class Fragment1 extends BaseFragment {
	private View root;
	private TextView txtHeaderText;
	private ShufflingLayout shufflingLayout;
	private PullToRefreshListView frgment_02_ptrlv;
	private ZhongChouListAdapter zhongChouAdapter;
	/**
	 * Backing rows for the adapter; initView replaces this instance and then hands it to the
	 * adapter, so rows must be added to this same object for notifyDataSetChanged to show them.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Button msg_btn;
	/**
	 * Last page requested; pull-down resets it to 1 and each pull-up increments it before
	 * requesting.
	 */
	private Integer page = 1;
	/**
	 * totalNum is the server's total_count and currentNum the running sum of current_count;
	 * pull-up stops once they are equal.
	 */
	private int totalNum;
	private int currentNum;
	/**
	 * True while the rows come from the cache, whose contents are not paged, so pull-up only
	 * reports that there is no more data.
	 */
	private boolean isFromDB = false;
	private final String lists = "lists";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_1, container, false);
		// initView must run first because dataFromDB notifies the adapter it creates.
		initView();
		dataFromDB();
		return root;
	}

	/**
	 * Loads cached rows into the list, or falls back to the main request when the cache returns
	 * null or no rows.
	 */
	private void dataFromDB() {
		list.clear();
		List<Map<String, Object>> temp = ZhongChouDao.getInstance(getActivity()).queryAll();
		if (temp==null || temp.size()==0) {
			PLogger.e("-------------", "000000000000");
			load_main_data();
		}else {
			list.addAll(temp);
			isFromDB = true;
			zhongChouAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * True means all messages are read and selects the plain icon; false selects the unread icon.
	 */
	private void changeMsgStatus(boolean flag) {
		if (null != msg_btn) {
			if (flag) {
				msg_btn.setBackgroundResource(R.drawable.res_message_icon);
			} else {
				msg_btn.setBackgroundResource(R.drawable.res_message_icon_unread);
			}
		}
	}

	private void initView() {
		txtHeaderText = (TextView) $(root, R.id.txtHeaderText);
		txtHeaderText.setText(R.string.fragment_02_title);
		msg_btn = (Button) $(root, R.id.msg_btn);
		changeMsgStatus(CommonUtils.getMsgStatus(getActivity()));
		// Marks messages read, shows the read icon at once, and broadcasts "already_read" so other
		// listeners update before the notice screen opens.
		msg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg_btn.setBackgroundResource(R.drawable.res_message_icon);
				Intent intent = new Intent(getActivity(), NoticeActivity.class);
				CommonUtils.setMsgStatus(getActivity(), true);
				Intent readBroadcast = new Intent("already_read");
				CommonUtils.setMsgStatus(getActivity(), true);
				getActivity().sendBroadcast(readBroadcast);
				startActivity(intent);
			}
		});
		frgment_02_ptrlv = (PullToRefreshListView) root
				.findViewById(R.id.frgment_02_ptrlv);
		// BOTH enables pull-down to reload and pull-up to fetch the next page.
		frgment_02_ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		frgment_02_ptrlv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						load_main_data();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// After a no-more-data toast, onRefreshComplete is delayed half a second
						// so the refresh animation stops visibly rather than at once.
						if (isFromDB) {
							showToast(R.string.no_more_data);
							new Handler().postDelayed(new Runnable() {
								// 使用Handler，就在半秒后，发送消息停止刷新动画
								@Override
								public void run() {
									frgment_02_ptrlv.onRefreshComplete();
								}
							}, 500);
						}else {
							// Example: total 25 with 10 per page gives currentNum 10, 20, then 25
							// on page 3, after which further pulls only show the toast.
							if (totalNum != currentNum) {
								page++;
								preRequestData(page);
							} else {
								showToast(R.string.no_more_data);
								new Handler().postDelayed(new Runnable() {
									// 使用Handler，就在半秒后，发送消息停止刷新动画
									@Override
									public void run() {
										frgment_02_ptrlv.onRefreshComplete();
									}
								}, 500);
							}
						}
					}
				});
		// Banner header added above the project rows, so list positions include header rows.
		shufflingLayout = new ShufflingLayout(getActivity());
		frgment_02_ptrlv.getRefreshableView().addHeaderView(shufflingLayout);
		frgment_02_ptrlv.getRefreshableView().setDivider(null);
		frgment_02_ptrlv.getRefreshableView().setSelector(
				android.R.color.transparent);
		list = new ArrayList<Map<String, Object>>();
		String[] from = { "picurl", "title", "is_support"};
		zhongChouAdapter = new ZhongChouListAdapter(getActivity(), list,
				R.layout.item_fragment_02_ptr, from, new int[] {
						R.id.picture_iv, R.id.description_tv, R.id.support_tv });
		// Returning false leaves every field to SimpleAdapter's default binding; the adapter's
		// getView then sets the picture and labels itself.
		zhongChouAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				return false;
			}
		});
		frgment_02_ptrlv.setAdapter(zhongChouAdapter);
		frgment_02_ptrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						CrowdfundingDetailActivity.class);
				// Two is subtracted so that clicking the first project row, which comes after the
				// header rows, maps to index 0 of the list.
				intent.putExtra("id",
						(String) list.get(position - 2).get("id"));
				startActivity(intent);

			}
		});

	}
	/**
	 * Runs requestData only after TokenUtils reports the access token as valid through onSuccess.
	 */
	private void preRequestData(final Integer page) {
		TokenUtils.check(getActivity(), new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				requestData(page);
			}
		});
	}
	/** 请求主界面数据 */
	private void load_main_data() {
		// The stored zhongchou_load_time, or 0 if none, is sent as last_update_time, and the
		// server's update_time is saved back to that key on success.
		SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(
				getActivity());
		String id = PolyApplication.getCurrentUID();
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", id);
		p.put("last_update_time",
				preferencesUtil.getInteger("zhongchou_load_time", 0) + "");
		p.put("access_token", TokenUtils.getAccessToken(getActivity()));
		HttpUtils.get("https://www.app-server.example/API/zhongchou/main", p,
				new NormalJsonResponseHandler(getActivity()) {
					@Override
					public void onFinish() {
						frgment_02_ptrlv.onRefreshComplete();
					}

					@Override
					public void onSuccess(JSONObject response)
							throws JSONException {
						JSONObject data = response.getJSONObject("data");
						int update_time = response.getInt("update_time");
						SharedPreferencesUtil preferences = new SharedPreferencesUtil(
								getActivity());
						preferences.addInt("zhongchou_load_time", update_time);
						totalNum = response.optInt("total_count");
						// currentNum first accumulates, but when goods arrive it is reset below to
						// this response's count, since the list restarts from page 1.
						currentNum = currentNum
								+ response.optInt("current_count");
						JSONArray goods = data.getJSONArray("goods");
						JSONArray flash = data.getJSONArray("flash");
						// An empty goods array leaves the current rows and cache untouched instead
						// of clearing them.
						if (goods.length() > 0) {
							isFromDB = false;
							// The cache table is cleared and refilled row by row, so the cache
							// holds only this first page for the next start.
							ZhongChouDao.getInstance(getActivity()).resetTable();
							list.clear();
							// the list starts again at the first page
							page = 1;
							currentNum = response.optInt("current_count");
							// Each row also stores the response-level update_time; "is_support"
							// and "type" are kept as strings for the adapter's comparisons.
							for (int i = 0; i < goods.length(); i++) {
								JSONObject b = goods.getJSONObject(i);
								final Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", b.optString("id"));
								map.put("title", b.optString("title"));
								map.put("picurl", b.optString("picurl"));
								map.put("target_money",
										b.optInt("target_money"));
								map.put("current_money",
										b.optInt("current_money"));
								map.put("current_person_count",
										b.optInt("current_person_count"));
								map.put("money", b.optInt("money"));
								map.put("status", b.optString("status"));
								map.put("start_time", b.optInt("start_time"));
								map.put("end_time", b.optInt("end_time"));
								map.put("type", b.optString("type"));
								map.put("update_time", response.optString("update_time"));
								map.put("is_support", b.optString("is_support"));
								list.add(map);
								ZhongChouDao.getInstance(getActivity()).add(map);
							}
						}
						zhongChouAdapter.notifyDataSetChanged();
						// Banner entries are written to their own cache table, replacing old ones,
						// and the header is asked to refresh only when any arrived.
						if (flash.length() > 0) {
							ZhouChouFlashDao.getInstance(getActivity()).resetTable();
							for (int i = 0; i < flash.length(); i++) {
								ShufflingFirstBean shff = new ShufflingFirstBean();
								JSONObject n = flash.getJSONObject(i);
								shff.setId(n.optString("id"));
								shff.setPicurl(n.optString("picurl"));
								shff.setCategory(n.optString("type"));
								shff.setValue(n.optString("value"));
								shff.setLastUpdateTime(update_time + "");
								ZhouChouFlashDao.getInstance(getActivity()).add(shff);
							}
							shufflingLayout.flashRefresh();
						}
						frgment_02_ptrlv.onRefreshComplete();
					}
				});
	}

	/** 请求列表指定页数 */
	private void requestData(Integer page) {
		// Sends the same uid, last update time and token as the main request plus the page number,
		// then appends the returned rows without touching the cache.
		SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(
				getActivity());
		String id = PolyApplication.getCurrentUID();
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", id);
		p.put("last_update_time",
				preferencesUtil.getInteger("zhongchou_load_time", 0) + "");
		// A null page omits the parameter entirely.
		if (page != null) {
			p.put("page", Integer.toString(page));
		}
		p.put("access_token", TokenUtils.getAccessToken(getActivity()));
		HttpUtils.get(
				"https://www.app-server.example/API/zhongchou/" + lists,
				p,
				new NormalJsonResponseHandler(getActivity()) {
					@Override
					public void onFinish() {
						frgment_02_ptrlv.onRefreshComplete();
					}

					@Override
					public void onSuccess(JSONObject response)
							throws JSONException {
						// optJSONArray gives null when "data" is absent or not an array, unlike
						// getJSONArray, which throws.
						JSONArray a = response.optJSONArray("data");
						totalNum = response.optInt("total_count");
						currentNum = currentNum
								+ response.optInt("current_count");
						int length = a.length();
						// Rows are appended after the existing ones, so earlier pages stay
						// visible.
						if (length > 0) {
							for (int i = 0; i < length; i++) {
								JSONObject b = a.getJSONObject(i);
								final Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", b.optString("id"));
								map.put("title", b.optString("title"));
								map.put("picurl", b.optString("picurl"));
								map.put("target_money",
										b.optInt("target_money"));
								map.put("current_money",
										b.optInt("current_money"));
								map.put("current_person_count",
										b.optInt("current_person_count"));
								map.put("money", b.optInt("money"));
								map.put("status", b.optString("status"));
								map.put("start_time", b.optInt("start_time"));
								map.put("end_time", b.optInt("end_time"));
								map.put("type", b.optString("type"));
								map.put("update_time", response.optString("update_time"));
								map.put("is_support", b.optString("is_support"));
								list.add(map);
							}
							zhongChouAdapter.notifyDataSetChanged();
							frgment_02_ptrlv.onRefreshComplete();
						}

					}
				});
	}
	/**
	 * Switches the message icon for "already_read" and "not_read" broadcasts, including the one
	 * sent by the message button's own click.
	 */
	private BroadcastReceiver rec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("already_read")) {
				msg_btn.setBackgroundResource(R.drawable.res_message_icon);
			} else if (s.equals("not_read")) {
				msg_btn.setBackgroundResource(R.drawable.res_message_icon_unread);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// Registered on the activity when attached and unregistered from the activity in
		// onDestroy, so the pairing depends on getActivity still returning it there.
		registerBrocasts(activity);
		super.onAttach(activity);
	}

	private void registerBrocasts(Activity activity) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("not_read");
		intentFilter.addAction("already_read");
		activity.registerReceiver(rec, intentFilter);
	}

	@Override
	public void onDestroy() {
		// the receiver was registered on the activity, so it is unregistered there
		getActivity().unregisterReceiver(rec);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Re-reads the stored read state because it may have changed while this screen was not
		// visible.
		if (CommonUtils.getMsgStatus(getActivity())) {
			msg_btn.setBackgroundResource(R.drawable.res_message_icon);
		} else {
			msg_btn.setBackgroundResource(R.drawable.res_message_icon_unread);
		}
		super.onResume();
		// Paired with the onPause call so the analytics agent can time this screen.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}

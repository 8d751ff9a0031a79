/*
 * Shows the distributor home tab: a pull-to-refresh list of projects, plus buttons that open the
 * recommend, customer, commission and notice screens. On creation the list is filled from the
 * ProxyProjectDao cache if it has rows; otherwise it goes to the network. Each request first
 * passes TokenUtils.check. A page-less response replaces both the visible list and the cache,
 * while a numbered page is only appended on screen. The fields page, totalNum, currentNum and
 * isFromDB are shared by the pull listeners and the response handler, and decide whether pulling
 * up can load more. A broadcast receiver and a stored read flag keep the message icon in step
 * across screens.
 */
package com.bravalio.poly.module.home.fragment2;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseFragment;
import com.bravalio.poly.dao.ProxyProjectDao;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.module.commission.CommissionActivity;
import com.bravalio.poly.module.customer.CustomerActivity;
import com.bravalio.poly.module.notice.NoticeActivity;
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

/**
 * 分销客页面
 */
public class Fragment2 extends BaseFragment {
	private View root;
	private TextView txtHeaderText;
	private Button msg_btn;

	
	private PullToRefreshListView frgment_01_ptrlv;
	/**
	 * Backing list shared with the adapter. Every load mutates this same instance and then calls
	 * notifyDataSetChanged, because the adapter holds this reference and would not see a new list.
	 */
	private List<Map<String, Object>> data;
	private SimpleAdapter sa;

	/**
	 * Last path segment appended to the API base URL in requestData.
	 */
	private String projects = "projects";
	// 标注获取下一组数据的时候的页码
	private Integer page = 1;
	/**
	 * totalNum is the server's total_count. currentNum sums each response's current_count, and
	 * pull-up stops asking for pages once the two are equal.
	 */
	private int totalNum;
	private int currentNum;
	// 是否是从数据库获取的
	private boolean isFromDB = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_2, container, false);
		initView();
		dataFromDB();
		return root;
	}

	/**
	 * 从sqlite中获取数据,如果有数据则用,否则会网络获取
	 */
	private void dataFromDB() {
		// Runs after initView, because data and sa are only created in initListView.
		data.clear();
		List<Map<String, Object>> lm = ProxyProjectDao.getInstance(getActivity())
				.queryAll();
		if (lm != null && lm.size() != 0) {
			data.addAll(lm);
			sa.notifyDataSetChanged();
			isFromDB = true;
		} else {
			preRequestData();
		}
	}

	private void initView() {
		txtHeaderText = (TextView) $(root, R.id.txtHeaderText);
		txtHeaderText.setText(R.string.navi_distribute);

		msg_btn = (Button) $(root, R.id.msg_btn);
		boolean isAllRead = CommonUtils.getMsgStatus(getActivity());
		if (isAllRead) {
			msg_btn.setBackgroundResource(R.drawable.res_message_icon);
		} else {
			msg_btn.setBackgroundResource(R.drawable.res_message_icon_unread);
		}
		msg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the icon to read before the notice screen opens, and stores the flag so
				// onResume and other screens see it.
				msg_btn.setBackgroundResource(R.drawable.res_message_icon);
				Intent intent = new Intent(getActivity(), NoticeActivity.class);
				Intent readBroadcast = new Intent("already_read");
				// 消息已读
				CommonUtils.setMsgStatus(getActivity(),true);
				// This fragment's own receiver also gets this broadcast and sets the same read
				// state again.
				getActivity().sendBroadcast(readBroadcast);
				startActivity(intent);
			}
		});

		View recommendButton = $(root, R.id.fragment_top_00_tv);
		recommendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RecommendActivity.class);
				// Any value other than "cutomer_activity" leaves the name and phone fields on the
				// recommend screen empty and editable.
				intent.putExtra("key_intent", "fragment_02");
				startActivity(intent);
			}
		});

		View customerButton = $(root, R.id.fragment_top_01_tv);
		customerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CustomerActivity.class);
				startActivity(intent);
			}
		});

		View commissionButton = $(root, R.id.fragment_top_02_tv);
		commissionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CommissionActivity.class);
				startActivity(intent);
			}
		});

		initListView();
	}

	private void initListView() {
		frgment_01_ptrlv = (PullToRefreshListView) $(root, R.id.frgment_01_ptrlv);
		// BOTH enables pull-down (refresh) and pull-up (next page).
		frgment_01_ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		frgment_01_ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新，分页从头开始
				page = 1;
				currentNum = 0;
				// The no-argument overload sends a null page, and requestData treats null as a
				// full refresh that clears the list and rewrites the cache.
				preRequestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Cached or fallback rows are not paged, so there is nothing further to load.
				if (isFromDB) {
					showToast(R.string.no_more_data);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// 上拉刷新Loading停顿0.5秒
							frgment_01_ptrlv.onRefreshComplete();
						}
					}, 500);
				} else {
					// For example, with total_count 25 and 10 rows per response, currentNum goes
					// 10, 20, 25. The third pull-up after that finds the values equal and only
					// shows the toast.
					if (totalNum != currentNum) {
						// 上拉刷新
						page++;
						preRequestData(page);
					} else {
						showToast(R.string.no_more_data);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 上拉刷新Loading停顿0.5秒
								frgment_01_ptrlv.onRefreshComplete();
							}
						}, 500);
					}
				}
			}
		});

		data = new ArrayList<Map<String, Object>>();
		String[] from = { "picurl", "title" };
		sa = new SimpleAdapter(getActivity(), data, R.layout.item_fragment_01_ptr, from, new int[] {
				R.id.building_picture_iv, R.id.building_name_tv });
		// Returns true only for the picture view, so the adapter skips its default binding there
		// and the picurl string is loaded as an image. The title falls through to SimpleAdapter's
		// normal text binding.
		sa.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				boolean flag = false;
				if (view.getId() == R.id.building_picture_iv) {
					ImageViewUtils.displayImage((ImageView) view, textRepresentation, R.drawable.pacholder2);
					flag = true;
				}
				return flag;
			}
		});
		frgment_01_ptrlv.setAdapter(sa);
		frgment_01_ptrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SuperWebActivity.class);
				intent.putExtra("web_activity", getString(R.string.about_building));
				// The pull-to-refresh list puts a header row before the data, so click position 1
				// maps to data index 0. The row's "value" field is the URL shown in the web
				// screen.
				intent.putExtra("web_url", (String) data.get(position - 1).get("value"));
				intent.putExtra("share", "share");
				startActivity(intent);
			}
		});
	}

	private void preRequestData() {
		preRequestData(null);
	}

	/**
	 * This parameter hides the page field. Null means refresh, and a number requests that page.
	 */
	private void preRequestData(final Integer page) {
		TokenUtils.check(getActivity(), new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				requestData(page);
			}
		});
	}

	private void requestData(final Integer page) {
		String id = PolyApplication.getCurrentUID();
		// An empty UID means no signed-in user, so the request is dropped and the sign-in screen
		// opens instead.
		if (id.equals("")) {
			showToast("请先登陆");
			Intent intent = new Intent(getActivity(), SigninActivity.class);
			startActivity(intent);
		} else {
			Map<String, String> p = new HashMap<String, String>();
			p.put("uid", id);
			// Sends the cache's stored update time along with the request.
			p.put("last_update_time", ProxyProjectDao.getInstance(getActivity()).queryUpdateTime());
			if (page != null) {
				p.put("page", Integer.toString(page));
			}
			String access_token = TokenUtils.getAccessToken(getActivity());
			p.put("access_token", access_token);

			NormalJsonResponseHandler handler = new NormalJsonResponseHandler(getActivity()) {
				@Override
				public void onTokenDeprecated() {
					super.onTokenDeprecated();
				};

				@Override
				public void onFinish() {
				};

				@Override
				public void onSuccess(final JSONObject response) throws JSONException {
					ResponseCallBack callBack = new ResponseCallBack() {
						@Override
						public void onTokenDeprecated() {
							// On an expired token, the same page is retried through the token
							// check.
							preRequestData(page);
						};

						@Override
						public void onSuceess() {
							JSONArray a = response.optJSONArray("data");
							JSONObject b;
							// total_count is overwritten on every response, but current_count is
							// added, so currentNum only resets on pull-down.
							totalNum = response.optInt("total_count");
							currentNum += response.optInt("current_count");
							Map<String, Object> map;
							int l = a.length();
							if (l != 0) {
								// 避免出现两条一样的数据
								if (page == null) {
									// Only a refresh wipes the cache and the list. Without this,
									// refreshing would show each row twice.
									ProxyProjectDao.getInstance(getActivity()).resetTable();
									// A refresh replaces the visible list; a further page is added to it.
									data.clear();
								}
								isFromDB = false;
								for (int i = 0; i < l; i++) {
									try {
										b = a.getJSONObject(i);
										map = new HashMap<String, Object>();
										map.put("id", b.optString("id"));
										map.put("title", b.optString("title"));
										map.put("picurl", b.optString("picurl"));
										map.put("start_time", b.optInt("start_time"));
										map.put("end_time", b.optInt("end_time"));
										map.put("value", b.optString("value"));
										map.put("update_time", response.optString("update_time"));
										data.add(map);
										// Only page-less results are cached, so the cache holds
										// just the first batch and never the appended pages.
										if (page == null) {
											ProxyProjectDao.getInstance(getActivity()).add(map);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								sa.notifyDataSetChanged();
								frgment_01_ptrlv.onRefreshComplete();
							} else {

								// An empty result falls back to the cached rows. Setting isFromDB
								// makes pull-up report that there is no more data.
								isFromDB = true;
								data.clear();
								data.addAll(ProxyProjectDao.getInstance(getActivity()).queryAll());
								sa.notifyDataSetChanged();
								frgment_01_ptrlv.onRefreshComplete();
							}
						};
					};

					CommonUtils.handlResponse(response,callBack);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// A network failure shows the cache the same way an empty result does, and
					// also ends the refresh spinner.
					isFromDB = true;
					data.clear();
					data.addAll(ProxyProjectDao.getInstance(getActivity()).queryAll());
					sa.notifyDataSetChanged();
					frgment_01_ptrlv.onRefreshComplete();
				}
			};

			HttpUtils.get("https://www.server.example/API/proxy/" + projects, p, handler);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Registered on the host activity, so the receiver follows the activity's context and is
		// unregistered there in onDestroy.
		registerBrocasts(activity);
		super.onAttach(activity);
	}

	private void registerBrocasts(Activity activity) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("not_read");
		intentFilter.addAction("already_read");
		activity.registerReceiver(rec, intentFilter);
	}

	private BroadcastReceiver rec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			// "already_read" and "not_read" update both the icon and the stored flag, so the state
			// survives until the next onResume.
			if (s.equals("already_read")) {
				msg_btn.setBackgroundResource(R.drawable.res_message_icon);
				CommonUtils.setMsgStatus(getActivity(),true);
			} else if (s.equals("not_read")) {
				// 设置notice 图标
				msg_btn.setBackgroundResource(R.drawable.res_message_icon_unread);
				CommonUtils.setMsgStatus(getActivity(),false);
			}
		}
	};

	@Override
	public void onDestroy() {
		// the receiver was registered on the activity, so unregister it there
		getActivity().unregisterReceiver(rec);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		// 设置是否有消息
		boolean isAllRead = CommonUtils.getMsgStatus(getActivity());
		if (isAllRead) {
			msg_btn.setBackgroundResource(R.drawable.res_message_icon);
		} else {
			msg_btn.setBackgroundResource(R.drawable.res_message_icon_unread);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}

/*
 * Runs the home tab: a pull-to-refresh list of coupons with a slideshow header, plus a message
 * button whose icon shows read or unread state. At creation the list is filled from the local
 * HomeDAO cache. Pulling down passes a token check and then fetches the main endpoint, which
 * replaces the list, the cache, the slideshow entries and the navigation data. Pulling up fetches
 * further pages of shops and appends them, with page, totalNum and currentNum deciding when paging
 * stops. The message icon follows a stored status and the "read"/"not_read" broadcasts received by
 * a receiver registered on the host activity.
 */
package com.bravalio.poly.module.home.fragment0;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseFragment;
import com.bravalio.poly.custom.SlideShowView;
import com.bravalio.poly.dao.HomeDAO;
import com.bravalio.poly.dao.MainFlashDao;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.modal.CouponLiteModal;
import com.bravalio.poly.modal.SlideShowFirstBean;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.module.notice.NoticeActivity;
import com.bravalio.poly.pulltorefresh.PullToRefreshBase;
import com.bravalio.poly.pulltorefresh.PullToRefreshListView;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.ImageViewUtils;
import com.bravalio.poly.utils.NavigationUtils;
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

public class Fragment0 extends BaseFragment {

	private View root; // 根view
	private TextView txtHeaderText;// 标题
	private Button msg_btn;

	/**
	 * This is the same list object the adapter holds, so adapter.addItem and clear change it
	 * directly, and onListItemClick indexes into it.
	 */
	public List<CouponLiteModal> list = new ArrayList<CouponLiteModal>();
	private RefreshListAdapter adapter;
	/**
	 * Last page requested by pull-up; a pull-down that returns shops sets it back to 1.
	 */
	private Integer page = 1;
	/**
	 * update_time from the latest shops page, stamped onto each coupon added from that page.
	 */
	private int uptime;
	private PullToRefreshListView pulltoRefreshView; // refresh view
	/**
	 * Stays false until a pull-down has returned at least one shop; until then pull-up only
	 * reports that there is no more data.
	 */
	private boolean isHttpData = false;
	/**
	 * Server's "total_count"; paging stops once currentNum equals it.
	 */
	private int totalNum;
	/**
	 * Running sum of "current_count" over the pages loaded so far.
	 */
	private int currentNum;
	private SlideShowView slideShowView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.fragment_0, container, false);
		initControl();
		// Must run after initControl, because the adapter it notifies is only created in
		// initRefreshListView.
		dataFromDB();
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public void onAttach(Activity activity) {
		// The receiver is registered on the activity as soon as the fragment attaches, and
		// onDestroy unregisters it from the same activity.
		registerBrocasts(activity);
	    super.onAttach(activity);
	}
	private void registerBrocasts(Activity activity){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("not_read");
		intentFilter.addAction("already_read");
		activity.registerReceiver(rec, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		// the receiver was registered on the activity, so unregister it there
		getActivity().unregisterReceiver(rec);
	    super.onDestroy();
	}

	private BroadcastReceiver rec = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			// "already_read" switches the button to the plain icon and "not_read" to the unread
			// icon; any other action is ignored.
			if (s.equals("already_read")) {
				msg_btn.setBackgroundResource(R.drawable.res_message_icon);

			} else if (s.equals("not_read")) {
				msg_btn.setBackgroundResource(R.drawable.res_message_icon_unread);

			}

		}
	};

	private void dataFromDB() {
		// Cached coupons from the last successful pull-down show before any network call is made.
		List<CouponLiteModal> lcm = HomeDAO.getInstance(getActivity()).queryAll();
		list.addAll(lcm);
		adapter.notifyDataSetChanged();
	}

	private void initControl() {

		txtHeaderText = (TextView) $(root, R.id.txtHeaderText);
		txtHeaderText.setText(PolyApplication.getEstateName());
		msg_btn = (Button) $(root, R.id.msg_btn);
		PolyApplication.read_message_btn = msg_btn;
		// A stored true status means the messages have been read, so the plain icon is used;
		// otherwise the unread icon is shown.
		if(CommonUtils.getMsgStatus(getActivity())){
			msg_btn.setBackgroundResource(R.drawable.res_message_icon);
		}else{
			msg_btn.setBackgroundResource(R.drawable.res_message_icon_unread);
		}
		msg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg_btn
						.setBackgroundResource(R.drawable.res_message_icon);
				Intent intent = new Intent(getActivity(),
						NoticeActivity.class);
				CommonUtils.setMsgStatus(getActivity(), true);
				Intent readBroadcast = new Intent("already_read");
				CommonUtils.setMsgStatus(getActivity(), true);
				// Other receivers for "already_read" get this broadcast, and so does this
				// fragment's own receiver, which sets the plain icon a second time.
				getActivity().sendBroadcast(readBroadcast);
				startActivity(intent);
			}
		});

		initRefreshListView();
	}
	private void initRefreshListView() {
		pulltoRefreshView = (PullToRefreshListView) root
				.findViewById(R.id.refreshList);
		// Both directions are enabled: pull-down reloads the main data and pull-up loads the next
		// page.
		pulltoRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		slideShowView = new SlideShowView(getActivity());  
		// The slideshow is added as a list header, so adapter positions and click positions differ
		// by the header rows.
		pulltoRefreshView.getRefreshableView().addHeaderView(slideShowView);
		pulltoRefreshView.getRefreshableView().setSelector(
				android.R.color.transparent);
		pulltoRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						load_main_data();
					}

					// 上拉，加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With no main data loaded yet, the indicator is closed after 500 ms and
						// no request is sent.
						if (!isHttpData) {
							showToast(R.string.no_more_data);
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									pulltoRefreshView.onRefreshComplete();
								}
							}, 500);
							return;
						}
						// Example: total_count 30, with 10 items per page. After page 1 currentNum
						// is 10, so a pull-up asks for page 2 (20) and then page 3 (30). Once
						// currentNum equals 30, later pulls only show the toast.
						if (totalNum != currentNum) {
							page++;
							load_shops_data(page);
						} else {
							showToast(R.string.no_more_data);
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									pulltoRefreshView.onRefreshComplete();
								}
							}, 500);
						}
					}
				});

		pulltoRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemClick(parent, view, position, id);
			}
		});

		adapter = new RefreshListAdapter(getActivity(), list);
		pulltoRefreshView.setAdapter(adapter);
	}

	private void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent i = new Intent(getActivity(), CouponDetailActivity.class);
		// The offset of two skips the header rows ahead of the first coupon, one of them the
		// slideshow; a click at position 2 opens list index 0.
		i.putExtra("id", list.get(position - 2).getId());
		startActivity(i);
	}

	private void load_main_data() {
		TokenUtils.check(getActivity(), new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				load_main_data_from_http();
			}
		});
	}

	private void load_shops_data(final Integer page) {
		TokenUtils.check(getActivity(), new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				load_shops_data_from_http(page);
			}
		});
	}

	private void load_shops_data_from_http(final Integer page) {
		String id = PolyApplication.getCurrentUID();
		if (id.equals("")) {
			showToast("请先登陆");
			Intent intent = new Intent(getActivity(), SigninActivity.class);
			startActivity(intent);
		} else {
			Map<String, String> data = new HashMap<String, String>();
			data.put("access_token", TokenUtils.getAccessToken(getActivity()));
			data.put("uid", id);
			data.put("page", String.valueOf(page));

			HttpUtils.get("https://www.app-server.example/API/shops/", data,
					new NormalJsonResponseHandler(getActivity()) {


						@Override
						public void onTokenDeprecated() {
							// An expired token sends the request back through the token check,
							// which repeats the request for the same page.
							load_shops_data(page);
						}

						@Override
						public void onFinish() {
							// The refresh indicator is closed here so that it stops on success and
							// on failure alike.
							pulltoRefreshView.onRefreshComplete();
						}

						@Override
						public void onSuccess(JSONObject response)
								throws JSONException {
							JSONArray shopsarry = response.optJSONArray("data");
							// currentNum grows by each page's count before the empty check, so a
							// page with zero items still updates the totals.
							totalNum = response.optInt("total_count");
							currentNum = response.optInt("current_count")
									+ currentNum;
							uptime = response.optInt("update_time");
							// An empty or missing page returns without calling refresh, and
							// nothing is added to the list.
							if (shopsarry == null || shopsarry.length() <= 0) {
								return;
							}
							int shops_lenth = shopsarry.length();
							for (int i = 0; i < shops_lenth; i++) {
								JSONObject b = shopsarry.getJSONObject(i);
								CouponLiteModal modal = new CouponLiteModal();
								modal.setId(b.optString("id"));
								modal.setTitle(b.optString("title"));
								modal.setPicurl(b.optString("picurl"));
								modal.setDesc(b.optString("desc"));
								modal.setStarttime(b.optString("start_time"));
								modal.setEndtime(b.optString("end_time"));
								// Each coupon from a page is stamped with that page's update_time.
								modal.setUpdatatime(String.valueOf(uptime));
								adapter.addItem(modal);
							}
							adapter.refresh();

						}

					});
		}
	}

	private void load_main_data_from_http() {
		String id = PolyApplication.getCurrentUID();
		if (id.equals("")) {
			showToast("请先登陆");
			Intent intent = new Intent(getActivity(), SigninActivity.class);
			startActivity(intent);
		} else {
			Map<String, String> data = new HashMap<String, String>();
			data.put("access_token", TokenUtils.getAccessToken(getActivity()));
			data.put("uid", id);
			SharedPreferencesUtil spu = new SharedPreferencesUtil(getActivity());
			// The update_time saved after the last successful main load is sent as
			// last_update_time, with 0 on first use.
			int localTime = spu.getInteger("load_main_time", 0);
			data.put("last_update_time", String.valueOf(localTime));
			HttpUtils.get("https://www.app-server.example/API/main/main/", data,
					new NormalJsonResponseHandler(getActivity()) {

						@Override
						public void onTokenDeprecated() {
							load_main_data();
						}

						@Override
						public void onFinish() {
							pulltoRefreshView.onRefreshComplete();
						}

						@Override
						public void onSuccess(JSONObject response)
								throws JSONException {
							// This local uptime hides the field. getInt throws JSONException when
							// "update_time" is missing, and then nothing from this reply is
							// applied.
							int uptime = response.getInt("update_time");
							SharedPreferencesUtil spu = new SharedPreferencesUtil(getActivity());
							spu.addInt("load_main_time", uptime);
							JSONObject data = response.optJSONObject("data");
							totalNum = response.optInt("total_count");
							currentNum = response.optInt("current_count")
									+ currentNum;
							uptime = response.optInt("update_time");
							JSONArray shopsarry = data.optJSONArray("shops");
							// Only a non-empty shops array replaces the list. An empty array keeps
							// the current items and leaves the paging state unchanged.
							if (shopsarry != null && shopsarry.length() > 0) {
								adapter.clear();
								// the list starts again at the first page
								page = 1;
								// The sum set a few lines above is overwritten, so after a reload
								// the count starts again from this first page alone.
								currentNum = response.optInt("current_count");
								isHttpData = true;
								// The cache table is emptied and refilled row by row, so it always
								// mirrors the first page last shown.
								HomeDAO.getInstance(getActivity()).resetTable();
								int shops_lenth = shopsarry.length();
								for (int i = 0; i < shops_lenth; i++) {
									JSONObject b = shopsarry.getJSONObject(i);
									CouponLiteModal modal = new CouponLiteModal();
									modal.setId(b.optString("id"));
									modal.setTitle(b.optString("title"));
									modal.setPicurl(b.optString("picurl"));
									modal.setDesc(b.optString("desc"));
									modal.setStarttime(b.optString("start_time"));
									modal.setEndtime(b.optString("end_time"));
									modal.setUpdatatime(String.valueOf(uptime));
									adapter.addItem(modal);
									HomeDAO.getInstance(getActivity()).add(modal);
								}
								adapter.refresh();
							}
							// getJSONArray throws JSONException if "flash" is absent, which also
							// skips the navigation step below.
							JSONArray flasharry = data.getJSONArray("flash");
							if (flasharry != null && flasharry.length() > 0) {
								MainFlashDao.getInstance(getActivity()).resetTable();
								int flashLenth = flasharry.length();
									for (int i = 0; i < flashLenth; i++) {
										JSONObject n = flasharry.getJSONObject(i);
										SlideShowFirstBean ssf = new SlideShowFirstBean();
										ssf.setId(n.optString("id"));
										ssf.setPicurl(n.optString("picurl"));
										ssf.setCategory(n.optString("type"));
										ssf.setValue(n.optString("value"));
										ssf.setLastUpdateTime(String.valueOf(uptime));
										MainFlashDao.getInstance(getActivity()).add(ssf);
									}			
									// The slideshow reloads its entries from MainFlashDao, which
									// was just refilled.
									slideShowView.flashRefresh();
							}
							JSONArray navigationsarry = data.getJSONArray("navigations");
							if(navigationsarry != null && navigationsarry.length()> 0){
								// Navigation entries are stored first, and then the slideshow
								// re-reads them.
								NavigationUtils.saveNavigations(navigationsarry,getActivity());
								slideShowView.navigationRefresh();
							}
							
							
						}

					});
		}
	}

	@SuppressLint("InflateParams")
	public class RefreshListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CouponLiteModal> list;

		/**
		 * The list is kept by reference rather than copied, so the fragment and the adapter see
		 * the same items.
		 */
		public RefreshListAdapter(Context context, List<CouponLiteModal> list) {
			// 通过LayoutInflater转换，取得xml中列对应的View对象
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public void addItem(CouponLiteModal mModel) {
			list.add(mModel);
		}
		
		public void clear(){
			list.clear();
		}

		public void addItem(int loc, CouponLiteModal mModel) {
			list.add(loc, mModel);
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// 获取数据总条数，一般都是从集合的大小及逆行获取，也有特殊情况的
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// 只要实现上述返回list.get(position);即可
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the item id, since no stable id is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup v) {
			// 覆盖getView方法，首先需要加载布局
			PlaceHolder holder = null;
			// Inflated rows are reused: the view holder is stored in the row's tag, so
			// findViewById runs only when a new row is created.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.layout_list_item_home_coupon,
						null);
				holder = new PlaceHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.imgAvatar);
				holder.caption = (TextView) convertView
						.findViewById(R.id.txtTitle);
				holder.summary = (TextView) convertView
						.findViewById(R.id.txtSummary);
				convertView.setTag(holder);
			} else {
				holder = (PlaceHolder) convertView.getTag();
			}
			// 把数据显示到xml对应的组件中
			CouponLiteModal item = (CouponLiteModal) getItem(position);
			ImageViewUtils.displayImage(holder.avatar, item.getPicurl(), R.drawable.pacholder1);
			holder.caption.setText(item.getTitle());
			holder.summary.setText(item.getDesc());
			return convertView;
		}

		public class PlaceHolder {
			public ImageView avatar;
			public TextView caption;
			public TextView summary;
		}
	}

	@Override
	public void onResume() {
		// The icon is re-read from the stored status on each resume, so changes made while another
		// screen was open are picked up.
		if(CommonUtils.getMsgStatus(getActivity())){
			msg_btn.setBackgroundResource(R.drawable.res_message_icon);
		}else{
			msg_btn.setBackgroundResource(R.drawable.res_message_icon_unread);
		}
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
}

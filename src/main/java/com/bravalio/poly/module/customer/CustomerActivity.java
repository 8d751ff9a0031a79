/*
 * Shows the customers the signed-in user invited, loaded page by page from the remote "customers"
 * endpoint, with a local table kept as an offline copy. onCreate builds the list, then
 * preRequestData shows the loading dialog and runs an access-token check whose success calls
 * requestData, which sends uid, the stored update time, an optional page and the token. A null
 * page means a fresh load: non-empty results reset the table and save each row, while numbered
 * pages only append to the list. A failed or empty response replaces the list with all cached rows
 * and sets isFromDB, which blocks pull-up paging until the next pull-down.
 */
package com.bravalio.poly.module.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.dao.CustomDao;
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

/**
 * 推荐顾客（我邀请的）
 */
public class CustomerActivity extends BaseActivity {

	private PullToRefreshListView customer_ptrlv;
	private CustomerAdapter ca;
	/**
	 * The same list instance is handed to the adapter in initBody, so every clear or add here must
	 * be followed by ca.notifyDataSetChanged() for the rows on screen to match.
	 */
	private List<Map<String, Object>> data;

	/**
	 * currentNum sums each response's current_count, totalNum holds the latest total_count;
	 * pull-up paging continues only while they differ.
	 */
	private int currentNum;
	private int totalNum;

	private final String Customers = "customers";
	/**
	 * Page of the last paged request; the first load and each pull-down send no page at all, so
	 * after a reset to 1 the next pull-up asks for page 2.
	 */
	private Integer page = 1;

	// 只用来标记当前显示的是否是缓存数据
	private boolean isFromDB = false;

	private CustomDao customDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customDao = CustomDao.getInstance(getApplicationContext());
		setContentView(R.layout.activity_customer);

		initView();
		preRequestData();
	}

	/**
	 * 初始化页面的View
	 */
	private void initView() {
		initBody();
	}

	private void initBody() {

		CommonUtils.configTitle(this, R.string.recommond_customer);

		customer_ptrlv = (PullToRefreshListView) $(R.id.customer_ptrlv);
		customer_ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		customer_ptrlv.getRefreshableView().setSelector(
				android.R.color.transparent);

		customer_ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 清空数据并通知适配器，分页从头开始

				data.clear();
				// The adapter is notified right after clearing so the list does not keep drawing
				// rows that are no longer in data.
				ca.notifyDataSetChanged();
				page = 1;
				currentNum = 0;
				isFromDB = false;
				preRequestData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				if (isFromDB) { // 如果当前显示的是缓存
					showToast(R.string.no_more_data);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							customer_ptrlv.onRefreshComplete();
						}
					}, 500); // 延时500毫秒
					return;
				}

				// Example: total_count 25 with pages of 10 gives currentNum 10, 20, then 25, and
				// the third pull-up after that shows the no-more-data toast instead of requesting.
				if (totalNum != currentNum) {
					page++;
					preRequestData(page);
				} else {
					showToast(R.string.no_more_data);
					// The refresh indicator is closed from a posted Runnable 500 ms later rather
					// than directly inside the listener.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							customer_ptrlv.onRefreshComplete();
						}
					}, 500); // 延时500毫秒
				}

			}
		});

		customer_ptrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		data = new ArrayList<Map<String, Object>>();
		// The keys are bound in order to name, phone and status views; the status text is replaced
		// afterwards in CustomerAdapter.getView.
		String[] from = { "username", "mobile", "status" };
		ca = new CustomerAdapter(this, data, R.layout.item_customer_ptrlv, from,
				new int[] { R.id.recommond_name_tv, R.id.recommond_phone_tv,
						R.id.recommond_tv });

		// Returning false for every view leaves all binding to SimpleAdapter's default behaviour.
		ca.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				return false;
			}
		});

		customer_ptrlv.setAdapter(ca);
	}

	private void preRequestData() {
		preRequestData(null);
	}

	/**
	 * The loading dialog opened here is closed by the response handler's onFinish or by the
	 * token-deprecated path before it retries.
	 */
	private void preRequestData(final Integer page) {
		PolyApplication.LoadingDialog.show(CustomerActivity.this);

		TokenUtils.check(CustomerActivity.this, new AccessTokenCallBack() {

			@Override
			public void onSuccess() {
				requestData(page);
			}
		});
	}

	private void requestData(final Integer page) {

		String id = PolyApplication.getCurrentUID();

		// With no current uid no request is sent; the user is sent to the sign-in screen instead.
		if (id.equals("")) {
			showToast("请先登陆");
			Intent intent = new Intent(this, SigninActivity.class);
			startActivity(intent);
		} else {

			Map<String, String> p = new HashMap<String, String>();

			p.put("uid", id);
			// The update time comes from the local table, so the server can tell how fresh the
			// cached copy is.
			p.put("update_time", customDao.queryUpdateTime());

			// 如果page为null则表示「下拉刷新」，否则表示页码
			if (page != null) {
				// Omitting the page parameter is what marks a fresh load; the same null is checked
				// again in onSuceess to decide whether to write the table.
				p.put("page", Integer.toString(page));
			}
			String access_token = TokenUtils.getAccessToken(this);

			p.put("access_token", access_token);

			HttpUtils.get("https://www.api-host.example/API/proxy/" + Customers, p,
					new NormalJsonResponseHandler(this) {

						@Override
						public void onTokenDeprecated() {
							super.onTokenDeprecated();
						}

						// Either failure overload discards the list and shows the cached rows, and
						// isFromDB then keeps pull-up from requesting further pages.
						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							// 连接远程失败，改从本地数据库获取
							isFromDB = true;
							data.clear();
							data.addAll(customDao.queryAll());

							ca.notifyDataSetChanged();
							customer_ptrlv.onRefreshComplete();
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							// 连接远程失败，改从本地数据库获取
							data.clear();
							isFromDB = true;
							data.addAll(customDao.queryAll());

							ca.notifyDataSetChanged();
							customer_ptrlv.onRefreshComplete();

						}

						@Override
						public void onFinish() {
							PolyApplication.LoadingDialog.dismiss();
						}

						@Override
						public void onSuccess(JSONObject response)
								throws JSONException {

							ResponseCallBack callBack = new ResponseCallBack() {

								// On an expired token the request is restarted with the same page,
								// which goes through TokenUtils.check again before requestData
								// runs.
								@Override
								public void onTokenDeprecated() {
									PolyApplication.LoadingDialog.dismiss();
									preRequestData(page);

								}

								@Override
								public void onSuceess() {
									JSONArray dataArray = response
											.optJSONArray("data");
									totalNum = response.optInt("total_count");
									// Adding rather than assigning keeps a running count across
									// pages; pull-down resets it to 0 first.
									currentNum += response
											.optInt("current_count");

									int length = dataArray.length();

									if (length != 0) { // 有数据

										// 如果是「下拉刷新」，则需要清空数据库（如果是「第2页，第3页，...」则不需要清空）
										if (page == null) {
											// Only a fresh load clears the table, so the cache
											// ends up holding the rows of the latest fresh load
											// and never later pages.
											customDao.resetTable();
										}

										for (int i = 0; i < length; i++) {
											try {

												JSONObject item = dataArray
														.getJSONObject(i);

												Map<String, Object> map = new HashMap<String, Object>();
												map.put("id",
														item.optString("id"));
												map.put("username", item
														.optString("username"));
												map.put("mobile",
														item.optString("mobile"));
												map.put("estate_id",
														item.optString("estate_id"));
												map.put("create_time",item.optString("create_time"));
												map.put("update_time",item.optString("update_time"));
												map.put("status",
														item.optString("status"));

												data.add(map);

												// 如果是「下拉刷新」，则需要插入到数据库
												if (page == null) {
													customDao.add(map);
												}

											} catch (JSONException e) {
												// A row that fails to parse is skipped; the rows
												// before and after it are still added.
												e.printStackTrace();
											}
										}
										ca.notifyDataSetChanged();
										customer_ptrlv.onRefreshComplete();
									} else {
										// 读取本地数据
										isFromDB = true;
										data.clear();
										data.addAll(customDao.queryAll());
										ca.notifyDataSetChanged();
										customer_ptrlv.onRefreshComplete();
									}

								}
							};

							// The rows are parsed only inside the callback given to
							// CommonUtils.handlResponse.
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

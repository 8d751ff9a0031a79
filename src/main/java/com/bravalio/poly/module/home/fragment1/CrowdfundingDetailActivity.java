/*
 * Shows one crowdfunding project read from the intent's "id" extra. onCreate binds the views,
 * shows the loading dialog and checks the access token before requesting the detail from the
 * server. A successful response is copied into map, rendered by proccessUI and stored in the local
 * detail cache. A failed request renders the cached row for the same id, if there is one. Tapping
 * the support view runs the same token check and then posts a "buy" request. On success it
 * disables the button, updates the list cache's support flag and count, and re-renders with
 * current_money raised by one.
 */
package com.bravalio.poly.module.home.fragment1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravalio.poly.PLogger;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.dao.ZhongChouDao;
import com.bravalio.poly.dao.ZhongChouDetailDao;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.update.UpdateChecker;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.ImageViewUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.bravalio.poly.utils.callback.ResponseCallBack;
import com.soft2t.specialwidget.roundcornerprogressbar.RoundCornerProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CrowdfundingDetailActivity extends BaseActivity{

	private WebView content_wv;
	private ImageView detail_picture_iv;
	private TextView part_00_tv;
	private TextView part_01_label_tv;
	private TextView part_01_tv;
	private TextView part_02_label_tv;
	private TextView part_02_tv;
	private RoundCornerProgressBar progress_rcpb;
	private TextView description_tv;
	private TextView support_tv;
	private TextView tips_detail_tv;
	private TextView price_tv;
	/**
	 * Appended to the API base path to form the detail endpoint.
	 */
	private String info="info";
	/**
	 * Sent as the "id" request parameter and used as the key for both local caches.
	 */
	private String id="";
	/**
	 * Copied from the last rendered map; post() writes current + 1 to the caches after a
	 * successful support.
	 */
	private int target, current;
	/**
	 * Null until a successful server load, so a support success re-renders only after one; a cache
	 * fallback fills data instead.
	 */
	Map<String,Object> map;
	private Map<String,Object> data=new HashMap<String,Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crowdfunding_detail);
		// The id must be read before the request, and the views bound before proccessUI writes to
		// them.
		getDataFromIntent();
		initView();	
		preRequestData();	
	}


	private void initView() {
		initBody();
	}


	private void getDataFromIntent() {
		id = getIntent().getStringExtra("id");
		// The +"" concatenation lets a missing extra log as "null".
		PLogger.e("that id", id+"");
	}	

	
	private void initBody() {
		CommonUtils.configTitle(this, R.string.crowdfounding_detail);		
		detail_picture_iv = (ImageView) $(R.id.detail_picture_iv);
		
		part_00_tv = (TextView) $(R.id.part_00_tv);
		// a_tv is the label for the part 01 row; proccessUI relabels it in head-count mode.
		part_01_label_tv = (TextView) $(R.id.a_tv);
		part_01_tv = (TextView) $(R.id.part_01_tv);
		part_02_label_tv = (TextView) $(R.id.b_tv);
		part_02_tv = (TextView) $(R.id.part_02_tv);
		description_tv = (TextView) $(R.id.description_tv);
		progress_rcpb = (RoundCornerProgressBar) $(R.id.progress_rcpb);

		price_tv = (TextView) $(R.id.price_tv);

		support_tv = (TextView) $(R.id.support_tv);
		// Runs the token check before post, just as loading does.
		support_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prePost();
			}
		});

		tips_detail_tv = (TextView) $(R.id.tips_detail_tv);
		
		content_wv = (WebView) findViewById(R.id.content_wv);
	}
    private void preRequestData() {
    	// Every path out of requestData and its handler dismisses this dialog.
    	PolyApplication.LoadingDialog.show(this);
		// requestData runs only from the token check's success callback.
		TokenUtils.check(this, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				requestData();
			}			
		});
	}


	private void requestData() {
		boolean isNetWorkConnected=UpdateChecker.isNetworkAvailable(this);
		// When offline or locked, it returns without the cache fallback used on a failed request.
		if(!isNetWorkConnected||UpdateChecker.isLockNetWork(this)){
			showToast("网络连接失败");
			PolyApplication.LoadingDialog.dismiss();
			return;
		}		

		String uid=PolyApplication.getCurrentUID();

		// An empty uid means nobody is signed in, so it opens SigninActivity and stops here.
		if(uid.equals("")){
			showToast("请先登陆");
			Intent intent=new Intent(this,SigninActivity.class);
			startActivity(intent);
			PolyApplication.LoadingDialog.dismiss();
			return;
		}	
		
		Map<String,String> p=new HashMap<String,String>();
		
		p.put("uid", uid);		
		p.put("id", id);
		p.put("access_token", TokenUtils.getAccessToken(this));

		// GET on base + info with uid, id and access_token.
		HttpUtils.get("https://www.service.example/API/zhongchou/"+info, p, new NormalJsonResponseHandler(this){				  
			
			@Override
			public void onTokenDeprecated() {
				PolyApplication.LoadingDialog.dismiss();
				// Re-runs the token check, which then repeats this request.
				preRequestData();
			}   
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				PolyApplication.LoadingDialog.dismiss();
				data.clear();
				// Falls back to the cached detail for this id; a non-empty row is rendered, and an
				// empty one shows the connection-failed toast.
				data=ZhongChouDetailDao.getInstance(getApplicationContext()).queryById(id);
				if(data.size()!=0){					
					data.putAll(data);
					proccessUI(data);
				}else{
					showToast(R.string.connection_failed);	
				}
			}

			@Override
			public void onFinish() {
				PolyApplication.LoadingDialog.dismiss();
			}

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				// With no "data" object, it shows a toast and closes the screen after 1000 ms
				// through a main-thread Handler.
				JSONObject b=response.optJSONObject("data");
				if(b==null){
					showToast("未知错误");
					Handler handler=new Handler();
					handler.postDelayed(new Runnable() {						
						@Override
						public void run() {
							 finish();							
						}
					}, 1000);										
				}else{
					map=new HashMap<String,Object>();
					map.put("id", b.optString("id"));
					map.put("title", b.optString("title"));
					map.put("picurl", b.optString("picurl"));
					// Numbers are stored as Integer via optInt because proccessUI casts them back
					// to Integer; missing keys become 0 or "".
					map.put("target_money", b.optInt("target_money"));
					map.put("current_money", b.optInt("current_money"));
					map.put("current_person_count", b.optInt("current_person_count"));
					map.put("money", b.optInt("money"));
					map.put("status", b.optString("status"));
					map.put("start_time", b.optInt("start_time"));
					map.put("end_time", b.optInt("end_time"));
					map.put("type", b.optString("type"));
					// update_time is read from the top-level response, not from the data object.
					map.put("update_time", response.optString("update_time"));
					map.put("is_support", b.optString("is_support"));
					map.put("main_picurl", b.optString("main_picurl"));
					map.put("content_url", b.optString("content_url"));
					
					// Renders first, then refreshes the cache below.
					proccessUI(map);		
					

					
					//设置或更新本地的缓存， 如果存在先删除再更新， 否则直接添加
					if(ZhongChouDetailDao.getInstance(getApplicationContext()).queryById(id).size()!=0){						
						// Deleting before adding keeps one cached row per id.
						ZhongChouDetailDao.getInstance(getApplicationContext()).delById(id);
						ZhongChouDetailDao.getInstance(getApplicationContext()).add(map);
					}else{
						ZhongChouDetailDao.getInstance(getApplicationContext()).add(map);						
					}
					
				}
				PolyApplication.LoadingDialog.dismiss();
			}
		});			
	}	

	private void proccessUI(Map<String, Object> map) {
		
		String isSupport=(String)map.get("is_support");
		double ratio;
		
		
		String url=(String)map.get("main_picurl");
		
		// Loads the banner only when a URL is present.
		if(url!=null&&url!="")
		{
			ImageViewUtils.displayImage(detail_picture_iv, url, R.drawable.pacholder2);
		}
		description_tv.setText((String) map.get("title")); // 设置标题
		// Seconds since the epoch, the unit used to compare with start_time and end_time.
		long now=System.currentTimeMillis()/1000;
		long startTime=(Integer)map.get("start_time");
		long endTime=(Integer)map.get("end_time");
		int targetMoney=((Integer) map.get("target_money")).intValue();
		target=targetMoney;
		int currentMoney=((Integer) map.get("current_money")).intValue();
		current=currentMoney;
		// Example: current 250, target 1000 gives ratio 0.25, a label of "25% " and progress 25;
		// 999/1000 truncates to 99.
		ratio = ((double) currentMoney)/targetMoney; // 设置百分比
		int percent=(int) (100.0 * ratio);
		part_02_tv.setText(String.valueOf(percent)+"% ");
		
		progress_rcpb.setProgress((float) (ratio) * 100);

		// These checks run in order, so a later call overwrites the button text: "supported" wins
		// over "ended", which wins over "not started".
		if(now<startTime)
		{
			setSupportDisabled("未开始");
		}
		if(now>endTime)
		{
			setSupportDisabled("已结束");
		}
		// 设置支持的状态
		if("1".equals(isSupport))
		{
			setSupportDisabled();
		}
		// The project body is web content loaded from content_url.
		content_wv.loadUrl((String) map.get("content_url")); // 设置内容url	
	
		
		// Type "1" means a money goal; any other value treats target_money and current_money as
		// head counts.
		String type=(String) map.get("type");
		tips_detail_tv.setVisibility(View.GONE);
		// 设置目标金额
		if("1".equals(type))
		{
			// 目标金额
			
			part_01_tv.setText(String.valueOf(targetMoney)+"元" );
			// 已经筹集金额
			
			part_00_tv.setText(String.valueOf(currentMoney) + "元");
			
			// Money mode keeps the layout's default labels and leaves price_tv visible.
			return ;
			
						
		}// 设置目标人数
		else
		{
			// 目标人数
			part_01_tv
					.setText(String.valueOf(targetMoney) 	+ "人");
			// 已经支持人数
			
			part_00_tv.setText(String.valueOf(currentMoney)+ "人");
			
			// Head-count mode swaps both labels to people wording.
			part_01_label_tv.setText("已支持人数");
			part_02_label_tv.setText("目标人数");
			
			//隐藏钱多少的那项
			price_tv.setVisibility(View.INVISIBLE);
		}
	
	}
	/**
	 * Shows the dialog before the token check; post or its handler dismisses it.
	 */
	private void prePost() {
    	PolyApplication.LoadingDialog.show(this);
		TokenUtils.check(this, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				post();
			}			
		});
	}

	private void post() {	
		String uid = PolyApplication.getCurrentUID();
		
		if(uid.equals("")){
			showToast("请先登陆");
			Intent intent=new Intent(this,SigninActivity.class);
			startActivity(intent);
			PolyApplication.LoadingDialog.dismiss();
			return;
		}	

		Map<String, String> p = new HashMap<String, String>();

		p.put("uid", uid);
		p.put("id", id);
		p.put("access_token", TokenUtils.getAccessToken(this));
		// 支持接口
		HttpUtils.post("https://www.service.example/API/zhongchou/buy", p,
				new NormalJsonResponseHandler(this) {

					@Override
					public void onTokenDeprecated() {						
						// At the HTTP level, handling is left to the handler's default.
						super.onTokenDeprecated();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showToast(R.string.connection_failed);
						PolyApplication.LoadingDialog.dismiss();
					}

					@Override
					public void onFinish() {
						PolyApplication.LoadingDialog.dismiss();
					}

					@Override
					public void onSuccess(JSONObject response)
							throws JSONException {

						// The response is passed with this callback to CommonUtils.handlResponse,
						// which interprets the business result.
						ResponseCallBack callBack = new ResponseCallBack() {
							@Override
							public void onTokenDeprecated() {
								PolyApplication.LoadingDialog.dismiss();
								// Refreshes the token through prePost and retries the support
								// request.
								prePost();
							}

							@Override
							public void onSuceess() {
								// Locks the button right away, then updates the list cache so the
								// list shows the new support state and count.
								setSupportDisabled();
								// 更新本地的众筹数据显示
								ZhongChouDao.getInstance(
										getApplicationContext()).updateSupport(
										id, "1");
								ZhongChouDao.getInstance(getApplicationContext())
										.updateCur(id, current + 1);
								if (map != null) {
									// Example: current 5 is stored as 6, then proccessUI redraws
									// the ratio and labels.
									map.put("current_money", current + 1);
									proccessUI(map);
								}								
							   PolyApplication.LoadingDialog.dismiss();
							}

							@Override
							public void onError(String msg) {
								// Only shows the message; onFinish dismisses the dialog.
								showToast(msg);
								
							}
						};

						CommonUtils.handlResponse(response, callBack);

					}

				});
	}

	
	/**
	 * 默认设置支持为已经支持
	 */
	private void setSupportDisabled() {
		// Turning off clickable stops further support taps.
		support_tv.setClickable(false);
		support_tv.setText(R.string.crowdfounding_detail_supported);
		support_tv.setBackgroundColor(getResources().getColor(
				R.color.crowdfunding_detail_supported));

	}	
	/**
	 * 按钮显示传参的文字
	 * @param s
	 */
	private void setSupportDisabled(String s) {
		// Same lock as above, but with the given text, such as not started or ended.
		support_tv.setClickable(false);
		support_tv.setText(s);
		support_tv.setBackgroundColor(getResources().getColor(
				R.color.crowdfunding_detail_supported));

	}	
	@Override
	public void onResume(){
		super.onResume();
		// The analytics session calls are paired across onResume and onPause.
		MobclickAgent.onResume(CrowdfundingDetailActivity.this); 
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(CrowdfundingDetailActivity.this);
	}
}

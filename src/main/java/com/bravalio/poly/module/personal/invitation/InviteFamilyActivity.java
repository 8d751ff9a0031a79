/*
 * Lets the signed-in user pick one of their houses and request an invitation code for a family
 * member. On create it fills the owner fields from the current user, then shows the first cached
 * house from MyHouseDao. If the cache is empty, it checks the access token, fetches the house list
 * from the server, rewrites the cache and shows the first entry. Tapping the house row opens
 * InvitationHouseActivity, whose result replaces the shown house and hid. The next-step button
 * checks the token, sends uid, hid and token to the invite endpoint, and opens
 * InvitationCodeActivity with the returned fields.
 */
package com.bravalio.poly.module.personal.invitation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bravalio.poly.PLogger;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.dao.MyHouseDao;
import com.bravalio.poly.handler.LoadingResponseHandler;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.module.account.SigninActivity;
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
 * - 邀请家人
 */
@SuppressLint("InflateParams")
public class InviteFamilyActivity extends BaseActivity {

	private TextView ownerPhoneTv;
	private TextView ownerNameTv;
	private TextView ownerEstateNameTv;
	/**
	 * Id of the selected house, taken from the first cached or fetched house or from the picker
	 * result; it is sent as "id" when requesting the invite code.
	 */
	private String hid;
	private TextView next_step_tv;
	
	private ListView sipnner_lv;
	/**
	 * Rows for the popup list adapter, each read through the "content_tv" key.
	 */
	private List<Map<String, Object>> data;
	private SimpleAdapter spinnerAdapter;
	private PopupWindow window;
	
	private final String house="house";
	private String name;
	/**
	 * Filled by dataFromDB from the local cache; null or empty triggers a server fetch.
	 */
	private List<Map<String, Object>> houses=new ArrayList<Map<String, Object>>();
	
	/**
	 * Rebuilt by requestData, either from the server response or from the cache when the response
	 * is empty or the request fails.
	 */
	private List<Map<String, Object>> getHouses=new ArrayList<Map<String,Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_family);
		
		// initView must run first because dataFromDB writes into ownerEstateNameTv, which initView
		// looks up.
		initView();
		dataFromDB();
	}
	private void initCommon() {
		CommonUtils.configTitle(this, R.string.my_invite_family);
		
		ownerPhoneTv = (TextView) findViewById(R.id.owner_item_phone);
		ownerNameTv = (TextView) findViewById(R.id.owner_item_name);
		ownerNameTv.setText(PolyApplication.getCurrentUser().getUsername());
		ownerPhoneTv.setText(PolyApplication.getCurrentUser().getMobile());
		
		next_step_tv = (TextView) $(R.id.next_step_tv);
		next_step_tv.setText(R.string.my_create_signup_code);
		
		next_step_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check is on the shown text, not on hid, so the request goes out as soon as
				// any house text is displayed.
				if (ownerEstateNameTv.getText().toString().trim().equals("")) {
					showToast("请选择楼盘");
				}else{
					prePost();
				}
			}
		});
	}
	private void initView() {
		initCommon();

		// Assigned after initCommon registers its click listener; the listener reads this field
		// only when clicked, so it is set by then.
		ownerEstateNameTv = (TextView) $(R.id.owner_item_estate_name);

		$(R.id.owner_item_02_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(InviteFamilyActivity.this, InvitationHouseActivity.class);
				// Request code 1; onActivityResult does not inspect the code, only the result.
				startActivityForResult(i, 1);
			}
		});
	}
	/**
	 * 读取数据
	 */
	private void dataFromDB() {
		houses=MyHouseDao.getInstance(getApplicationContext()).queryAll();
		if (houses==null||houses.size()==0) {
			preRequestData();
		}else{
			// Shown text joins estate, building and room with no separator, e.g. "Garden" + "3" +
			// "1202" gives "Garden31202".
			Map<String, Object> map=houses.get(0);// 默认读取第一条
			String str=(String) map.get("estate_name");
			str+=(String)map.get("building_name");
			str+=(String)map.get("room_no");
			hid=(String) map.get("id");
			ownerEstateNameTv.setText(str);
		}
	}

	private void initPopupWindow() {
		// The window is built once and reused; later calls only reapply background and focus and
		// refresh it.
		if (window == null) {
			LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = lay.inflate(R.layout.popup_window_spinner, null);
			sipnner_lv = (ListView) v.findViewById(R.id.sipnner_lv);
			spinnerAdapter = new SimpleAdapter(this, data,
					R.layout.item_popup_spinner, new String[] { "content_tv" },
					new int[] { R.id.content_tv });
			sipnner_lv.setAdapter(spinnerAdapter);
			sipnner_lv.setItemsCanFocus(false);
			sipnner_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			sipnner_lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView tv = (TextView) view.findViewById(R.id.content_tv);
					// Picking a row changes only the shown text; hid keeps its previous value.
					ownerEstateNameTv.setText(tv.getText().toString().trim());
					window.dismiss();
				}
			});
			window = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.input_border));
		window.setFocusable(true);
		window.update();

	}


	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the popup is not left attached to a destroyed
		// window.
		if (window != null) {
			window.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * 处理呼叫另一个Activity返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the previous name and hid untouched.
		if (resultCode == RESULT_OK) {
			name = data.getStringExtra("name");
			hid=data.getStringExtra("id");
			ownerEstateNameTv.setText(name);//显示在当前界面
		}
	}
	
	/**
	 * 验证TOKEN
	 */
	private void prePost(){
		// post runs only from the success callback, so the request always carries a token that
		// passed the check.
		TokenUtils.check(this, new AccessTokenCallBack() {
			
			@Override
			public void onSuccess() {
				post();
			}
		});
	}
	
	/**
	 * 数据提交请求
	 */
	private void post() {
		String uid=PolyApplication.getCurrentUID();
		// An empty UID means no signed-in user, so the user is sent to sign in instead of making
		// the request.
		if (uid.equals("")) {
			// 登录状态异常
			showToast("请先登陆");
			// 跳转到登录界面
			Intent intent=new Intent(this,SigninActivity.class);
			startActivity(intent);
		} else {
			Map<String, String> params=new HashMap<String,String>();
			params.put("uid", uid);
			params.put("id", hid);
			params.put("access_token",TokenUtils.getAccessToken(this));
			LoadingResponseHandler handler=new LoadingResponseHandler(this) {
				@Override
				public void onSuccess(JSONObject response)
						throws JSONException {
					// optString returns "" for absent keys, so missing share fields reach
					// InvitationCodeActivity as empty extras; "source" marks this as a family
					// invite.
					JSONObject info=response.optJSONObject("data");
					Intent intent=new Intent(InviteFamilyActivity.this, InvitationCodeActivity.class);
					intent.putExtra("code", info.optString("code"));
					intent.putExtra("share_image", info.optString("share_image"));
					intent.putExtra("share_desc", info.optString("share_desc"));
					intent.putExtra("message", info.optString("message"));
					intent.putExtra("share_url", info.optString("share_url"));
					intent.putExtra("share_title", info.optString("share_title"));
					intent.putExtra("source", "family_invite");
					intent.putExtra("qrcode", info.optString("qrcode"));
					startActivity(intent);
				}
				
				@Override
				public void onTokenDeprecated() {
					// A deprecated token restarts the token check, which resends the request on
					// success.
					prePost();
				}
			};
			
			HttpUtils.get("https://www.service.example/API/mine/v1.1/get_invite_info", params, handler);
		}
		
	}
	

	/**
	 * 验证TOKEN后请求住房数据
	 */
	private void preRequestData() {
		TokenUtils.check(this, new AccessTokenCallBack() {
			
			@Override
			public void onSuccess() {
				requestData();
			}
		});
	}
	private void requestData() {
		String uid=PolyApplication.getCurrentUID();
		if (uid.equals("")) {
			// 登录状态异常
			showToast("请先登陆");
			// 跳转到登录界面
			Intent intent=new Intent(this,SigninActivity.class);
			startActivity(intent);
		} else {
			Map<String, String> params =new HashMap<String, String>();
			params.put("uid", uid);
			// The cache's last update time is sent along with the uid and token.
			params.put("last_update_time", MyHouseDao.getInstance(getApplicationContext()).queryUpdateTime());
			params.put("access_token",TokenUtils.getAccessToken(this));
			HttpUtils.get("https://www.service.example/API/mine/v1.1/house", params,new NormalJsonResponseHandler(InviteFamilyActivity.this) {
				
				@Override
				public void onTokenDeprecated() {
					super.onTokenDeprecated();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// 如果获取失败，返回数据库的内容
					getHouses=MyHouseDao.getInstance(getApplicationContext()).queryAll();
				}
				
				@Override
				public void onSuccess(final JSONObject response)
						throws JSONException {
					// The callback's onTokenDeprecated restarts the token check and fetch;
					// onSuceess rebuilds the cache and the display from this response.
					ResponseCallBack callBack=new ResponseCallBack() {
						
						@Override
						public void onTokenDeprecated() {
							preRequestData();
						}
						
						@Override
						public void onSuceess() {
							// 把最新的数据返回到dao中去
							JSONArray dataArray=response.optJSONArray("data");
							int length=dataArray.length();
							// An empty server list keeps the existing cache and copies it into
							// getHouses without touching the display.
							if (length==0) {
								getHouses.clear();
								getHouses.addAll(MyHouseDao.getInstance(getApplicationContext()).queryAll());
								return;
							}
							// Each pass clears getHouses, parses the whole array, resets the table
							// and re-adds every house, so after the loop the cache and getHouses
							// each hold the full list exactly once.
							for (int i = 0; i < length; i++) {
								getHouses.clear();
								List<Map<String, Object>> houseList=JSON.parseObject(dataArray.toString(), new TypeReference<List<Map<String, Object>>>() {
								});
								// Clearing the table before adding keeps the cache identical to
								// the server list instead of merging with stale rows.
								MyHouseDao.getInstance(getApplicationContext()).resetTable();
								for (int j = 0; j < houseList.size(); j++) {
									Map<String, Object> m= houseList.get(j);
									//将数字全部变成字符串
									final Map<String, Object> temp=new HashMap<String, Object>();
									for (Map.Entry<String, Object> entry: m.entrySet()) {
										PLogger.e("try to parse", entry.getKey()+"="+entry.getValue());
										String key=entry.getKey();
										// Storing every value as a string lets later code cast
										// fields such as estate_name and id to String.
										String value=entry.getValue().toString();
										temp.put(key, value);
									}
									//缓存到数据库中
									MyHouseDao.getInstance(getApplicationContext()).add(temp);
									getHouses.add(temp);
								}
								//显示在界面上
								if (getHouses.size()>0) {
									Map<String, Object> map=getHouses.get(0);
									String str=(String) map.get("estate_name");
									str+=(String)map.get("building_name");
									str+=(String)map.get("room_no");
									hid=(String) map.get("id");
									ownerEstateNameTv.setText(str);
								}
							}
						}
					};
					CommonUtils.handlResponse(response, callBack);
				}
			});
		}
		
		
	}

	//统计 onResume()和 onPause()方法调用
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking needs onResume and onPause called as a pair.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}

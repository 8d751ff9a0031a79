/*
 * Lets the user prove they know the phone number held for a room and pick an identity before
 * moving on to SignupActivity_02. onCreate binds views and loads a preferences file, then reads
 * the phone hash, known trailing digits, service phone and room id from the Intent extras. It then
 * builds the header, the body and the identity popup. The popup writes the chosen text into
 * choose_0_tv, which getIdentity turns into a code when the next step is tapped. A refresh request
 * can replace the stored digits and hash from the server, and two hint views are shown once, with
 * a preferences flag remembering that they were seen.
 */
package com.bravalio.poly.module.account.signup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravalio.poly.PLogger;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.handler.LoadingResponseHandler;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.MD5Util;
import com.bravalio.poly.utils.TokenUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：验证预留手机号并选择身份
 */
@SuppressLint("InflateParams")
public class SignupActivity_01 extends BaseActivity implements OnClickListener {

	private PopupWindow window;
	private SimpleAdapter sa;
	private ListView sipnner_lv;
	private String phoneLastNumber;
	private String roomId;
	private LinearLayout shftishi;
	private TextView tab_0_tv;
	private TextView tab_1_tv;
	private TextView tab_2_tv;
	private EditText signup_1_0_ed;
	private TextView phone_last_number_tv;
	private LinearLayout choose_0_ll;
	private TextView choose_0_tv;
	private Resources res;
	private Bundle bundle;
	private String mobile;
	private TextView tv_phone;
	private String city_phone;
	private TextView register_service_id;
	/**
	 * Name of the private preferences file that records whether the one-time hints were already
	 * shown; shfvi, tshi and onClick all use it through sp001.
	 */
	private String FILE="saveUserNamePwd";
	private SharedPreferences sp001 = null;
	private String isFirst;
	private TextView tv_shenfen,tv_yanzheng,tv_shuaxin;
	/**
	 * Copy of the "shf_b" preference, read fresh on each tap of the phone field rather than
	 * trusted from memory.
	 */
	private boolean shf_b=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_01);
		// shfvi must run first because it loads sp001, which onClick needs; getDataFromIntent must
		// come before initView because initCommon and initBody copy city_phone and phoneLastNumber
		// into views as they run.
		shfvi();
		getDataFromIntent();
		initView();

	}
	/**
	 * When the "yes001" key already holds "yes001" (written by tshi), both hints are hidden; the
	 * default "ttt" marks a first visit, where only the verification hint is forced visible.
	 * Tapping the shftishi container hides both hints at any time.
	 */
	private void shfvi() {
			signup_1_0_ed = (EditText) findViewById(R.id.signup_1_0_ed);
			signup_1_0_ed.setOnClickListener(this);
			tv_yanzheng=(TextView) findViewById(R.id.tv_yanzheng);
			tv_shenfen=(TextView) findViewById(R.id.tv_shenfen);
			sp001=getSharedPreferences(FILE, Activity.MODE_PRIVATE);
		    isFirst=sp001.getString("yes001", "ttt");
		    PLogger.d("mylog", "------------zhc01-------------"+isFirst);
		    
		    if(isFirst.equals("yes001")){
		    	tv_yanzheng.setVisibility(View.GONE);
		    	tv_shenfen.setVisibility(View.GONE);
		    }else{
		    	tv_yanzheng.setVisibility(View.VISIBLE);
		    }
		    
		    shftishi=(LinearLayout) findViewById(R.id.shftishi);
		    shftishi.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tv_yanzheng.setVisibility(View.GONE);
						tv_shenfen.setVisibility(View.GONE);
					}
				});
		
	}
	/**
	 * Stores the markers that later visits check: "yes001" for shfvi and "shf_b" for onClick.
	 * commit writes synchronously, so the flag is on disk before the next tap reads it.
	 */
	private void tshi(){
		  Editor ed=sp001.edit(); 
		   ed.putString("yes001", "yes001");
		   ed.putString("shf", "shf");
		   ed.putBoolean("shf_b", true);
		   ed.commit();
		
	}
	
	/**
	 * Only the phone field is handled. Its first tap ever hides the verification hint and shows
	 * the identity hint while storing shf_b, so every later tap, in this launch or a later one,
	 * keeps the identity hint hidden.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signup_1_0_ed:
		  	tv_yanzheng.setVisibility(View.GONE);
		 	shf_b=sp001.getBoolean("shf_b", false);
		 	if(shf_b==true){
		 		tv_shenfen.setVisibility(View.GONE);
		 	}else {
		 		tshi();
		 		tv_shenfen.setVisibility(View.VISIBLE);
			}
			
		break;
		}	
	}
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
	 */
	private void tphone(String pohonestr) {
		Uri telUri = Uri.parse("tel:"+pohonestr);;
		/*启动系统拨号器*/
		Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
		startActivity(intent);
	}
	
	/**
	 * Expects "mobile" to hold the hash that the next-step check compares against, and
	 * "mobile_last_number" the known trailing digits shown to the user. The room key is read with
	 * a trailing space and must match the sender's key character for character.
	 */
	private void getDataFromIntent() {
		Intent intent = getIntent();
		bundle = intent.getExtras();
		mobile = bundle.getString("mobile");
		phoneLastNumber = bundle.getString("mobile_last_number");
		city_phone = bundle.getString("city_phone");
		roomId=bundle.getString("room_id ");
		PLogger.d("phone","++++01phone+++"+city_phone);
	}

	private void initView() {
		initCommon();
		initBody();
		initPopupWindow();
	}

	/**
	 * Rows for the identity popup: one map per row, keyed by "content_tv", which the adapter binds
	 * to the row's text view.
	 */
	private List<Map<String, Object>> data;

	/**
	 * Builds the three identity rows from the same string resources that getIdentity compares
	 * against, so the texts stay in step. The popup view is inflated only once; tapping a row
	 * copies its trimmed text into choose_0_tv and closes the popup.
	 */
	private void initPopupWindow() {
		data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content_tv", getString(R.string.signup_identity_0));
		data.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("content_tv", getString(R.string.signup_identity_1));
		data.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("content_tv", getString(R.string.signup_identity_2));
		data.add(map2);

		if (window == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = mLayoutInflater.inflate(R.layout.popup_window_spinner,null);
			sipnner_lv = (ListView) v.findViewById(R.id.sipnner_lv);
			sa = new SimpleAdapter(this, data, R.layout.item_popup_spinner,
					new String[] { "content_tv" },
					new int[] { R.id.content_tv });
			sipnner_lv.setAdapter(sa);
			sipnner_lv.setItemsCanFocus(false);
			sipnner_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			sipnner_lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView tv = (TextView) view.findViewById(R.id.content_tv);
					choose_0_tv.setText(tv.getText().toString().trim());
					window.dismiss();
				}
			});
			window = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// A focusable popup takes key and touch focus while shown; update applies the new settings
		// to the window.
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_border));
		window.setFocusable(true);
		window.update();
	}
	
	/**
	 * Rebinds the phone field found in shfvi, gives it a transparent background and shows the
	 * known trailing digits. Tapping choose_0_ll hides the identity hint and drops the popup below
	 * it; window already exists by then because initView calls initPopupWindow before any tap can
	 * arrive.
	 */
	private void initBody() {
		signup_1_0_ed = (EditText) $(R.id.signup_1_0_ed);
		// 完全透明的白色
		signup_1_0_ed.setBackgroundColor(0x00ffffff);
		phone_last_number_tv = (TextView) $(R.id.phone_last_number_tv);
		phone_last_number_tv.setText(phoneLastNumber);
		choose_0_ll = (LinearLayout) $(R.id.choose_0_ll);
		choose_0_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_shenfen.setVisibility(View.GONE);
				window.update();
				window.showAsDropDown(choose_0_ll);
			}
		});
		choose_0_tv = (TextView) $(R.id.choose_0_tv);
	}

	private void initCommon() {
		tv_shuaxin=(TextView) findViewById(R.id.tv_shuaxin);
		// Asks the server for the current room info for roomId. On success both phoneLastNumber
		// and mobile are replaced, so the next-step check compares against the fresh digits and
		// hash.
		tv_shuaxin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Map<String, String> data = new HashMap<String, String>();
				data.put("access_token", TokenUtils.getAccessToken(SignupActivity_01.this));
				data.put("room_id", roomId);
				String url = "https://www.service.example/API/userinfo/v1.1/refresh_room_info";
				HttpUtils.post(url, data,new LoadingResponseHandler(SignupActivity_01.this){
					@Override
					public void onSuccess(JSONObject response)
							throws JSONException {
						JSONObject json = response.getJSONObject("data");
						String mobile_last_number = json.getString("mobile_last_number");
						phoneLastNumber=mobile_last_number;
						mobile = json.getString("mobile");
						if(phone_last_number_tv!=null){
							phone_last_number_tv.setText(mobile_last_number);
						}
					}
				});
				
			}
		});
		
		// The service phone and the warning text both open the dialer on city_phone.
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_phone.setText(city_phone);
		tv_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tphone(city_phone);
				
			}
		});
		
		register_service_id = (TextView) findViewById(R.id.register_service_id);
		register_service_id.setText(R.string.sign_up_1_phone_warning);
		register_service_id.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tphone(city_phone);
				
			}
		});
		
		
		// Marks the middle of three tabs as current: its text turns green and only its indicator
		// is visible.
		CommonUtils.configTitle(this, R.string.sign_up);
		res = getResources();
		tab_0_tv = (TextView) $(R.id.tab_0_tv);
		tab_0_tv.setTextColor(res.getColor(R.color.selector_character_unselected));
		tab_1_tv = (TextView) $(R.id.tab_1_tv);
		tab_1_tv.setTextColor(res.getColor(R.color.main_green_color));
		tab_2_tv = (TextView) $(R.id.tab_2_tv);
		tab_2_tv.setTextColor(res.getColor(R.color.selector_character_unselected));

		$(R.id.indicator_0_tv).setVisibility(View.INVISIBLE);
		$(R.id.indicator_1_tv).setVisibility(View.VISIBLE);
		$(R.id.indicator_2_tv).setVisibility(View.INVISIBLE);

		// Rebuilds the full number as the typed prefix plus the known trailing digits and compares
		// its MD5 with mobile. For example, typing "1381234" with phoneLastNumber "5678" hashes
		// "13812345678". On a match with an identity chosen, the received bundle is reused, so
		// every incoming extra travels on; "mobile" is overwritten with the plain full number, and
		// the identity, caller tag and city_phone are added.
		$(R.id.next_step_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneHash = signup_1_0_ed.getText().toString().trim()+ phoneLastNumber;
				phoneHash = MD5Util.md5(phoneHash);
				
				if (phoneHash.equals(mobile)) { // 检测 手机号是否一致
					String identity = getIdentity();
					if (identity != null) {
						bundle.putString("key_intent", "SignupActivity_01");
						bundle.putString("identity", identity);
						bundle.putString("mobile", signup_1_0_ed.getText().toString().trim() + phoneLastNumber);
						bundle.putString("city_phone", city_phone);
						Intent intent = new Intent(SignupActivity_01.this, SignupActivity_02.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						showToast("请选择身份");
					}
				} else {
					showToast("预留手机不一致");
				}
			}
		});
	}

	/**
	 * Maps the popup text back to a code: the first option gives "1", the second "2" and the third
	 * "3". It returns null while choose_0_tv holds anything else, such as its initial text, and
	 * that blocks the next step.
	 */
	private String getIdentity() {
		String chosen = choose_0_tv.getText().toString().trim();
		if (chosen.equals(getString(R.string.signup_identity_0))) {
			return "1";
		} else if (chosen.equals(getString(R.string.signup_identity_1))) {
			return "2";
		} else if (chosen.equals(getString(R.string.signup_identity_2))) {
			return "3";
		}
		return null;
	}

	/**
	 * A touch that reaches the activity hides the soft keyboard. With no focused view,
	 * getCurrentFocus returns null, the call throws, and the catch falls back to the default
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try { 
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			return m != null ? m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0) : super.onTouchEvent(event);  
		} catch (Exception e) { 
			return super.onTouchEvent(event);
		} 
	}
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the popup from outliving the activity window it is attached to.
		if (window != null) {
			window.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Paired with onPause so the analytics session covers only the time this screen is in front.
	 */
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

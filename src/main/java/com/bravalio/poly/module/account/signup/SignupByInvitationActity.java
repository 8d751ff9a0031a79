/*
 * Registration screen where the user enters an invitation code. The next-step button stays
 * disabled until the field holds exactly codeLength characters, or is enabled at once when a code
 * arrives in the extras. A tap first validates the access token, then posts the code.
 * CommonUtils.handlResponse routes the reply to a callback: a deprecated token restarts from the
 * token check, an error shows the server message, and success forwards the room details to
 * InvitationSuccessActivity. The loading dialog shown before the post is dismissed on each of
 * these paths and on network failure.
 */
package com.bravalio.poly.module.account.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.bravalio.poly.utils.callback.ResponseCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过邀请码注册
 */
public class SignupByInvitationActity extends BaseActivity {

	private TextView next_step_tv;
	private EditText inivation_code_ed;
	private String inivationCode = "";
	/**
	 * Required code length; the watcher makes the button clickable only at this exact length.
	 */
	private final int codeLength = 2;
	private String code ;
	/**
	 * Extras key under which a caller may pass a ready code.
	 */
	private final String validate_invite_code = "validate_invite_code";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_by_inivation);
		getDataFromIntent();
		initView();
	}
	
	private void getDataFromIntent(){
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			code = extras.getString(validate_invite_code);
		}
	}
	

	private void initView() {
		CommonUtils.configTitle(this, R.string.sign_up_0_by_invitation);
		
		next_step_tv = (TextView)$(R.id.next_step_tv);
		next_step_tv.setText(getString(R.string.next_step));
		next_step_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				preCheckInivationCode();
			}
		});
		// Disabling must come after setOnClickListener, because registering a listener makes the
		// view clickable again.
		setNextStepDisabled();
		
		inivation_code_ed = (EditText)$(R.id.inivation_code_ed);
		// Reacts to every change in the text: exactly codeLength characters enable the button, and
		// fewer disable it.
		inivation_code_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				inivationCode = s.toString();
				if(inivationCode.length() == codeLength){
					setNextStepAbled();
				}else if(inivationCode.length() < codeLength){
					setNextStepDisabled();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// A code passed in skips the length test: setText also fires the watcher, and then the
		// button is enabled directly.
		if(code != null){
			inivationCode = code;
			inivation_code_ed.setText(code);
			setNextStepAbled();
		}
	}
	
	/**
	 * 检测Token合法性后校验邀请码
	 */
	private void preCheckInivationCode(){
		// checkInivationCode runs only from this callback's success, so the post is sent only
		// after the token check passes.
		TokenUtils.check(this, new AccessTokenCallBack(){
			@Override
			public void onSuccess() {
				checkInivationCode();
			}
		});
	}
	
	
	private void checkInivationCode(){
		PolyApplication.LoadingDialog.show(this);
		
		// Captured once, so the code forwarded on success is the one that was sent, even if the
		// field changes during the request.
		final String strCode = inivation_code_ed.getText().toString();
		Map<String,String> p = new HashMap<String, String>();
		p.put("access_token", TokenUtils.getAccessToken(this));
		p.put("code", strCode);
		String url = "https://www.service.example/API/userinfo/v1.1/validate_invite_code";
		HttpUtils.post(url, p, new NormalJsonResponseHandler(this){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				showToast(getString(R.string.connection_failed));
				throwable.printStackTrace();
				PolyApplication.LoadingDialog.dismiss();
			}
			
			@Override
			public void onSuccess(final JSONObject response) throws JSONException {

				
				ResponseCallBack callBack = new ResponseCallBack(){
					
					@Override
					public void onTokenDeprecated() { 
						PolyApplication.LoadingDialog.dismiss();
						preCheckInivationCode();
					}
					
					@Override
					public void onError(String msg) {
						PolyApplication.LoadingDialog.dismiss();
						showToast(msg);
					}
					
					@Override
					public void onSuceess() {
						
						
						JSONObject data = response.optJSONObject("data");
						
						Intent intent = new Intent(SignupByInvitationActity.this, InvitationSuccessActivity.class);
						Bundle bundle = new Bundle();
						// Copies the location fields under the keys the next screen reads. Some
						// names differ from the server's (city_id comes from "ctiy_id", quater_id
						// from "estate_id") and some keys end in a space, so sender and reader
						// must match them exactly.
						bundle.putString("ctiy_name", data.optString("ctiy_name"));
						bundle.putString("estate_name", data.optString("estate_name"));
						bundle.putString("building_name", data.optString("building_name"));
						bundle.putString("room_no", data.optString("room_no"));
						bundle.putString("city_id", data.optString("ctiy_id"));
						bundle.putString("quater_id ", data.optString("estate_id"));
						bundle.putString("building_id ", data.optString("building_id"));
						bundle.putString("room_id ", data.optString("room_id"));
						bundle.putString("code", strCode);
						intent.putExtras(bundle);
						startActivity(intent);
						PolyApplication.LoadingDialog.dismiss();
						
					}
				};
				
				CommonUtils.handlResponse(response, callBack);
			
			}
		});
	}

	/**
	 * Greys the button and stops its clicks; setNextStepAbled reverses both.
	 */
	private void setNextStepDisabled() {
		next_step_tv.setBackgroundResource(R.color.next_step_disabled);
		next_step_tv.setClickable(false);
	}

	private void setNextStepAbled() {
		next_step_tv.setBackgroundResource(R.color.main_green_color);
		next_step_tv.setClickable(true);
	}
	
	/**
	 * Paired with onPause so the analytics session covers only the time this screen is visible.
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

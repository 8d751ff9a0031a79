/*
 * Suggestion form: the user types text and taps submit, and clickSubmit rejects blank input or
 * posts it with the uid and access token. On success, the server's message is shown in a
 * non-cancelable dialog whose OK button closes the dialog and finishes the activity.
 */
package com.bravalio.poly.module.home.fragment3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.handler.LoadingResponseHandler;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.TokenUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建议提交界面
 * 
 * 
 */
@SuppressLint("InflateParams")
public class SuggestActivity extends BaseActivity {
	
	private TextView suggest_submit;
	private EditText suggest_ed_text;
	
	private TextView propose_tv_ok ;
	
	/**
	 * Keeps the result dialog so the OK handler can dismiss it before finishing.
	 */
	private Dialog dialogpoint = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_propose);
		initView();
	}
	
	private void initView() {
		CommonUtils.configTitle(this, "建议");
		
		suggest_submit = (TextView) findViewById(R.id.suggest_tv_submit);
		suggest_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSubmit();
			}
		});
		
		suggest_ed_text = (EditText) findViewById(R.id.suggest_ed_text);
	}

	/**
	 * The blank check uses the trimmed text, but the untrimmed text is what gets sent; for
	 * example, "   " is rejected, while " hi " is posted with its spaces.
	 */
	private void clickSubmit() {
		String text = suggest_ed_text.getText().toString();
		if (text.trim().length() == 0) {
			showToast("建议内容不能为空");
		} else {
			Map<String, String> data = new HashMap<String, String>();
			data.put("uid", PolyApplication.getCurrentUID());
			data.put("access_token", TokenUtils.getAccessToken(SuggestActivity.this));
			data.put("content", text);
			HttpUtils.post("https://www.app-host.example/API/suggest/suggest", data,
					new LoadingResponseHandler(this) {
						@Override
						public void onSuccess(JSONObject response) throws JSONException {
							// These strict getters, unlike the opt* ones, throw JSONException when
							// "data" or "message" is missing, so no dialog is shown then.
							String message = response.getJSONObject("data").getString("message");
							showDialog(message);
						}
					});
		}
	}
	
	/**
	 * Shows the server's reply with an OK button; because the dialog cannot be cancelled, OK is
	 * the only way out, and it also ends the activity.
	 */
	private void showDialog(final String message) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.propose_point, null);
		propose_tv_ok = (TextView)view.findViewById(R.id.propose_tv_ok);
		
		propose_tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogpoint !=null) {
					dialogpoint.dismiss();
				}
				finish();
			}
		});
		
		TextView response = (TextView)view.findViewById(R.id.suggest_response);
		response.setText(message);
		
		dialogpoint= new AlertDialog.Builder(this)
				.create();
		dialogpoint.show();
		dialogpoint.getWindow().setContentView(view);
		dialogpoint.setCancelable(false);
		dialogpoint.setCanceledOnTouchOutside(false);
	}
}

/*
 * Shows one coupon's detail screen. The coupon id comes from the launching intent, the views are
 * bound, and a loading dialog stays up while the access token is checked. After that, the shop
 * "info" endpoint is queried with the user ID, coupon id and token. The JSON reply fills the
 * title, image, description, address and phone fields, and its content URL is loaded into the
 * WebView. A call button dials whatever number the phone field currently shows.
 */
package com.bravalio.poly.module.home.fragment0;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.ImageViewUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.WebViewHelper;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CouponDetailActivity extends BaseActivity {
	/**
	 * Coupon id read from the intent's "id" extra and sent as the "id" request parameter; it is
	 * null when the extra is absent.
	 */
	private String cid;
	/**
	 * Path segment appended to the shops URL, so the request goes to ".../API/shops/info".
	 */
	private String info = "info";
	private TextView textView2,textView3,textView4;
	private  ImageView zoomView ;
	private WebView description_wv;
	private TextView txtShopName,bar_title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		// The id must be read and the views bound before the request starts, because the response
		// handler writes straight into these view fields.
		getDataFromIntent();
		initScrollView();
		preRequestData();
	}

	private void getDataFromIntent() {
			cid = getIntent().getStringExtra("id");
	}

	private void initScrollView() {
		zoomView = (ImageView) findViewById(R.id.iv_zoom);
		bar_title_tv = (TextView) $(R.id.bar_title_tv);
		$(R.id.bar_right_top_btn).setVisibility(View.GONE);
		$(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		description_wv = (WebView)$(R.id.description_wv);
		WebViewHelper.setWebViewSettings(description_wv);
		txtShopName = (TextView) $(R.id.txtShopName);
		textView2 = (TextView) $(R.id.textView2);
		textView3 = (TextView) $(R.id.textView3);
		textView4 = (TextView) $(R.id.textView4);
		$(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tel = textView4.getText().toString().trim();         
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel://"+tel));
				startActivity(intent);
			}
		});
	}

	
	private void preRequestData() {
		// Every exit of requestData dismisses this dialog: the sign-in redirect, both failure
		// callbacks and the success callback.
		PolyApplication.LoadingDialog.show(this);
		// requestData runs only from the token check's success callback, so the request always
		// carries the token this check produced.
		TokenUtils.check(this,new AccessTokenCallBack(){

			@Override
			public void onSuccess() {
				requestData();
			}});
	}

	private void requestData() {
		String id = PolyApplication.getCurrentUID();
		// With no current user ID no request is sent; the user is sent to the sign-in screen
		// instead.
		if (id.equals("")) {
			showToast("请先登陆");
			Intent intent = new Intent(CouponDetailActivity.this,
					SigninActivity.class);
			startActivity(intent);
			PolyApplication.LoadingDialog.dismiss();
		} else {
			Map<String, String> data = new HashMap<String, String>();
			data.put("uid", id);
			data.put("id", cid);
			data.put("access_token", TokenUtils.getAccessToken(this));

			HttpUtils.get("https://www.app-server.example/API/shops/" + info, data,
					new NormalJsonResponseHandler(this) {
						@Override
						public void onTokenDeprecated() {
							// Only the default handling of an expired token runs here, with no
							// retry of the request.
							super.onTokenDeprecated();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							showToast(R.string.connection_failed);
							PolyApplication.LoadingDialog.dismiss();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							showToast(R.string.connection_failed);
							PolyApplication.LoadingDialog.dismiss();
						}

						@Override
						public void onSuccess(JSONObject response)
								throws JSONException {

							PolyApplication.LoadingDialog.dismiss();

							JSONObject data = response.optJSONObject("data");

							String title = data.optString("title");
							txtShopName.setText(title);
							bar_title_tv.setText("优惠");
							String main_picurl = data.optString("main_picurl");
							// When "main_picurl" is empty the image falls back to the item's
							// "picurl" field, and the placeholder drawable covers the time until
							// it loads.
							if (main_picurl != null && !"".equals(main_picurl)) {

							}else{
								main_picurl = data.optString("picurl");
							}
							ImageViewUtils.displayImage(zoomView, main_picurl, R.drawable.pacholder1);

							String desc = data.optString("desc");
							textView2.setText(desc);
							String address = data.optString("address");
							textView3.setText(address);
							String phone = data.optString("phone");
							textView4.setText(phone);
							
							String content_url = data.optString("content_url");
							// The body is a server-given URL rendered in the WebView, using the
							// settings applied to it in initScrollView.
							description_wv.loadUrl(content_url);
							
						}

					});
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired: onResume starts timing this screen and onPause
		// stops it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Web page whose actions sit behind the top-right button. onCreate hides that button, builds the
 * parent's popup menu and registers a receiver for the "WEIXIN_LOGIN" broadcast. The page can
 * reveal the button through the parent's showOptionMenu handler, which targets the same view id.
 * When the broadcast arrives, its token fields plus the current UID are posted to the server, and
 * on success a message is shown and WeChat is opened. onDestroy undoes the setup by dismissing the
 * popup and unregistering the receiver.
 */
package com.bravalio.poly.module.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.WeiXinHelper;
import com.bravalio.poly.handler.LoadingResponseHandler;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 网页页面，所有的操作都在右上角实现
 * 
 */
@SuppressLint({ "InflateParams", "ShowToast" })
public class SuperWebActivity extends CommonWebViewActivity {

	/**
	 * 右上角按钮
	 */
	private RelativeLayout bar_right_top_ly;

	/**
	 * 微信登录广播
	 */
	private BroadcastReceiver rec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			// Only the WEIXIN_LOGIN action is acted on. A key missing from the extras is put into
			// the map as null.
			if ("WEIXIN_LOGIN".equals(s)) {
				Bundle response = intent.getExtras();
				String open_id = response.getString("open_id");
				String expires_in = response.getString("expires_in");
				String refresh_token = response.getString("refresh_token");
				String access_token = response.getString("access_token");
				String unionid = response.getString("unionid");
				Map<String, String> map = new HashMap<String, String>();
				map.put("open_id", open_id);
				map.put("expires_in", expires_in);
				map.put("refresh_token", refresh_token);
				map.put("access_token", access_token);
				map.put("unionid", unionid);
				map.put("uid", PolyApplication.getCurrentUID());
				HttpUtils.post("https://www.service-host.example/API/userinfo/v1.1/setting_weixin_to_user_info", map,
						new LoadingResponseHandler(SuperWebActivity.this) {
							@Override
							public void onSuccess(JSONObject response)
									throws JSONException {
								PolyApplication.show("绑定成功,请关注公众号");
								WeiXinHelper.API.openWXApp();
							}
						});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCommon();
		// initPopup runs here, so mapView is filled and the page's menu item requests take effect
		// on this screen.
		initPopup();
		registerBrocasts(this);
		CommonUtils.configTitle(this, "");
	}

	/**
	 * 初始化右上角按钮点击动作
	 */
	private void initCommon() {
		bar_right_top_ly = $(R.id.bar_right_top_ly);
		bar_right_top_ly.setVisibility(View.GONE);
		bar_right_top_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindow popupWindow = getPopupWindow();
				if (popupWindow != null) {
					// Shows the popup as a drop-down under the tapped button.
					popupWindow.showAsDropDown(v);
					return;
				}
			}
		});
	}

	/**
	 * 注册微信登录广播
	 */
	private void registerBrocasts(Activity activity) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("WEIXIN_LOGIN");
		// From API 33 on, the receiver is registered as not exported. Older versions instead
		// restrict senders to holders of the package-scoped permission named here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(rec, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(rec, intentFilter,
					activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	@Override
	protected void onDestroy() {
		PopupWindow pw = getPopupWindow();
		if (pw != null) {
			pw.dismiss();
		}
		// Pairs with registerBrocasts in onCreate, so the receiver is removed before the activity
		// goes away.
		unregisterReceiver(rec);
		super.onDestroy();
	}

}

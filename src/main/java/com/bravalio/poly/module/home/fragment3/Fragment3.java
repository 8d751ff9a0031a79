/*
 * Builds the "mine" tab: a pull-to-zoom scroll view whose header shows the current user's name and
 * mobile number, over a list of rows that each open another screen. onCreateView inflates the
 * layout, then initScrollView fills and sizes the header, and then initBody attaches the row click
 * handlers. Most handlers log an analytics event and first check for a network; when there is
 * none, they show a shared, non-cancelable dialog instead of navigating. The share row gets an
 * access token, requests invite data, and opens the invitation screen with the reply.
 */
package com.bravalio.poly.module.home.fragment3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseFragment;
import com.bravalio.poly.handler.LoadingResponseHandler;
import com.bravalio.poly.modal.UserBean;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.module.personal.estates.EstatesAccountActivity;
import com.bravalio.poly.module.personal.estates.MyEstatesActivity;
import com.bravalio.poly.module.personal.invitation.InvitationCodeActivity;
import com.bravalio.poly.module.personal.invitation.InviteFamilyActivity;
import com.bravalio.poly.module.personal.invitation.VisitorActivity;
import com.bravalio.poly.module.personal.settings.SettingsActivity;
import com.bravalio.poly.module.webview.RepairWebActivity;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.bravalio.poly.pulltozoom.PullToZoomScrollViewEx;
import com.bravalio.poly.update.UpdateChecker;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Tab3
 * 
 * 
 */
@SuppressLint("InflateParams")
public class Fragment3 extends BaseFragment {

	/**
	 * Holds the header, zoom and content views supplied in initScrollView.
	 */
	private PullToZoomScrollViewEx scrollView;
	/**
	 * The host activity, captured in onCreateView and used later as the analytics and Intent
	 * context inside click handlers.
	 */
	private Context context;
	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		root = inflater.inflate(R.layout.fragment_3, container, false);

		scrollView = (PullToZoomScrollViewEx) root.findViewById(R.id.scroll_view);

		initScrollView();
		return root;
	}

	/**
	 * Inflates the three parts of the scroll view separately and hands them to it, then wires the
	 * body rows.
	 */
	private void initScrollView() {
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.profile_my_header, null, false);
		View zoomView = LayoutInflater.from(getActivity()).inflate(
				R.layout.profile_my_zoom, null, false);
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.profile_my_content, null, false);

		// The header text comes from the user held by PolyApplication at the time the view is
		// created, so it is not refreshed by onResume.
		UserBean ub = PolyApplication.getCurrentUser();

		TextView textView1 = (TextView) $(headView, R.id.textView1);
		textView1.setText(ub.getUsername());
		TextView textView2 = (TextView) $(headView, R.id.textView2);
		textView2.setText(ub.getMobile());

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		scrollView.setParallax(true);

		final DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		// Header height is 9/16 of the screen width, giving a 16:9 box; for example, a width of
		// 1080 gives 1080 / 16 * 9 = 607.5, truncated to 607 px.
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				screenWidth, (int) (9.0F * (screenWidth / 16.0F)));
		scrollView.setHeaderLayoutParams(headerParams);

		// Runs last, after the three views are attached to the scroll view, because every click
		// target is looked up under root.
		initBody();
	}

	/**
	 * Attaches one click listener per row. The visitor, invite-family, share and settings rows
	 * skip the network check; every other row checks for a network and calls showdialog when none
	 * is available.
	 */
	private void initBody() {
		$(root, R.id.mine_RelativeLayout_000_tv)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "kaimenyouli");
						if(UpdateChecker.isNetworkAvailable(getActivity())){
							Intent intent = new Intent(getActivity(), SuperWebActivity.class);
					    	// The uid and open id are read at click time, so the page always gets
					    	// the user who is signed in when the row is tapped.
					    	String url =  "http://www.app-host.example//poly.php/RedPacket/lists?uid="+PolyApplication.getCurrentUID()+"&user_open_id="+PolyApplication.getCurrentUserOpenID();
					    	intent.putExtra("web_url", url);
							startActivity(intent);
						}else{
							showdialog();
						}
					}
				});
		
		
		// 点击事件
		$(root, R.id.mine_RelativeLayout_01_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity activity = getActivity();
						MobclickAgent.onEvent(context, "jianyi");
						if(UpdateChecker.isNetworkAvailable(getActivity())){
							Intent intent = new Intent(activity, SuggestActivity.class);
							activity.startActivity(intent);
						}else{
							showdialog();
						}
					}
				});

		// 点击事件
		$(root, R.id.mine_RelativeLayout_00_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(UpdateChecker.isNetworkAvailable(getActivity())){
							Intent intent = new Intent(getActivity(), RepairWebActivity.class);
					    	intent.putExtra("web_url", HttpUtils.changeUrlToMyUrl("http://www.app-host.example//poly.php/Repair/index?uid=__UID__"));
							startActivity(intent);
						}else{
							showdialog();
						}
					}
				});

		// 点击事件
		$(root, R.id.mine_RelativeLayout_02_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "fangchan");
						if(UpdateChecker.isNetworkAvailable(getActivity())){
							Activity activity = getActivity();
							Intent intent = new Intent(activity, MyEstatesActivity.class);
							activity.startActivity(intent);
						}else{
							showdialog();
						}
						
					}
				});

		// 点击事件
		$(root, R.id.mine_textivew_04_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "dianji");
						Activity activity = getActivity();
						Intent intent = new Intent(activity, VisitorActivity.class);
						activity.startActivity(intent);
					}
				});
		
		//邀请家人
		$(root, R.id.mine_RelativeLayout_05_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "yaoqing");
						Intent intent = new Intent(getActivity(), InviteFamilyActivity.class);
	                    startActivity(intent);
					}
				});
		
		//分享给朋友
		$(root, R.id.mine_RelativeLayout_friend_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "fenxianggeipengyou");
						// Sharing goes through the token check before any request is made.
						get_invite_friends_info();
						
					}
				});

		// 点击event
		$(root, R.id.mine_RelativeLayout_04_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "jingjiren");
						if(UpdateChecker.isNetworkAvailable(getActivity())){
							Intent intent = new Intent(getActivity(), SuperWebActivity.class);
							intent.putExtra("web_url", "http://www.app-host.example//API/mine/rule?uid=" + PolyApplication.getCurrentUID());
							startActivity(intent);
						}else{
							showdialog();
						}
						
					}
				});

		// 点击event
		$(root, R.id.mine_RelativeLayout_03_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(UpdateChecker.isNetworkAvailable(getActivity())){
							Activity activity = getActivity();
							Intent intent = new Intent(activity, EstatesAccountActivity.class);
							activity.startActivity(intent);
						}else{
							showdialog();
						}
						
					}
				});
		// 点击event
		$(root, R.id.mine_RelativeLayout_06_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity activity = getActivity();
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
					}
				});

	}
	
	/**
	 * Only the most recent dialog from showdialog is kept, so closedialog can dismiss only that
	 * one.
	 */
	private Dialog dialog = null;
	
	/**
	 * Builds the "no network" dialog from a custom layout whose close text dismisses it.
	 */
	private void showdialog(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_network_available_setting, null);
		TextView neywork_tv_close = (TextView) view.findViewById(R.id.neywork_tv_close);
		neywork_tv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closedialog();
			}
		});
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		// The content view is set after show(), because the AlertDialog installs its own layout
		// when first shown and would replace a view set earlier.
		dialog.getWindow().setContentView(view);
		// With cancel and outside-touch both off, the close text is the only way to dismiss the
		// dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	private void closedialog(){
		// Guards the case where close is reached before any dialog has been created.
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	/**
	 * Wraps the invite request in TokenUtils.check, so the request runs only from the onSuccess
	 * callback.
	 */
	private void get_invite_friends_info() {
		TokenUtils.check(getActivity(), new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				execute_get_invite_friends_info();
			}
		});
	}
	
	private void execute_get_invite_friends_info() {
		String id = PolyApplication.getCurrentUID();
		// An empty UID means no one is signed in, so the user is sent to sign in and no request is
		// made.
		if (id.equals("")) {
			showToast("请先登陆");
			Intent intent = new Intent(context, SigninActivity.class);
            startActivity(intent);
		}else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", id);
			params.put("access_token", TokenUtils.getAccessToken(getActivity()));
			params.put("type", String.valueOf(2));
			
			LoadingResponseHandler handler = new LoadingResponseHandler(
					getActivity()) {
				@Override
				public void onSuccess(JSONObject response) throws JSONException {
					// optString returns an empty string for any absent key, so missing share
					// fields reach InvitationCodeActivity as "".
					JSONObject data = response.optJSONObject("data");
					Intent intent = new Intent(getActivity(),
							InvitationCodeActivity.class);
					
					intent.putExtra("code", data.optString("code"));
					intent.putExtra("share_image", data.optString("share_image"));
					intent.putExtra("share_desc", data.optString("share_desc"));
					intent.putExtra("message", data.optString("message"));
					intent.putExtra("share_url", data.optString("share_url"));
					intent.putExtra("share_title", data.optString("share_title"));
					intent.putExtra("qrcode", data.optString("qrcode"));
					// Tells InvitationCodeActivity that it was opened from the share-with-friends
					// row.
					intent.putExtra("source", "friend_invite");
					startActivity(intent);
				}

				@Override
				public void onTokenDeprecated() {
					// When the server reports the token as deprecated, the whole flow restarts:
					// the token check runs again, then the request.
					get_invite_friends_info();
				}
			};
			HttpUtils.get("https://www.app-host.example/API/mine/v1.1/get_invite_info", params, handler);
		}
	}
	
	/**
	 * The analytics session is resumed and paused together with the fragment, on its host
	 * activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Activity activity = getActivity();
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		Activity activity = getActivity();
		MobclickAgent.onPause(activity);
	}
}

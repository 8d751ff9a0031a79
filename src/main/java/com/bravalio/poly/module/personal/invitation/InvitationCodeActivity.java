/*
 * Shows an invitation code, message and QR image taken from the intent extras, and shares a web
 * page to a WeChat chat on tap. Extras are read when needed, not copied, so a subclass can put new
 * extras into the same intent and call showInvitation again.
 */
package com.bravalio.poly.module.personal.invitation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravalio.poly.R;
import com.bravalio.poly.WeiXinHelper;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.ImageViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 邀请码：显示 extras 中的邀请码、说明和二维码，可分享到微信
 */
public class InvitationCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_code);
		CommonUtils.configTitle(this, R.string.invitation_code_title);
		showInvitation();
		$(R.id.invitation_share_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share extras are read at click time, so values added after creation are
				// used; false sends to a friend chat rather than the timeline.
				Intent i = getIntent();
				WeiXinHelper.shareWebPageToWeixin(i.getStringExtra("share_url"), i.getStringExtra("share_image"),
						i.getStringExtra("share_title"), i.getStringExtra("share_desc"), false);
			}
		});
	}

	protected void showInvitation() {
		Intent i = getIntent();
		((TextView) $(R.id.invitation_code_tv)).setText(i.getStringExtra("code"));
		((TextView) $(R.id.invitation_message_tv)).setText(i.getStringExtra("message"));
		ImageViewUtils.displayImage((ImageView) $(R.id.invitation_qrcode_iv), i.getStringExtra("qrcode"), R.drawable.pacholder2);
	}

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

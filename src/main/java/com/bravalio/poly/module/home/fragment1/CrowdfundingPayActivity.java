/*
 * Shows the crowdfunding payment confirmation screen. It sets the title, labels the next-step
 * button with the same confirm string, and closes the screen when the cancel view is tapped.
 * onResume and onPause report the screen to the analytics session.
 */
package com.bravalio.poly.module.home.fragment1;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class CrowdfundingPayActivity extends BaseActivity {

	private TextView next_step_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crowdfunding_pay);
		// Runs after setContentView, so later $ lookups find views in this layout.
		getDataFromIntent();
		initView();

	}

	private void initView() {
		initCommon();
		initBody();
	}

	private void initCommon() {
		CommonUtils.configTitle(this, R.string.crowdfounding_pay_confrim);		
		
		next_step_tv=(TextView)$(R.id.next_step_tv);
		// The button repeats the title's confirm string.
		next_step_tv.setText(R.string.crowdfounding_pay_confrim);
	    
		next_step_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});

		$(R.id.cancle_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes the screen without returning a result to the caller.
						finish();
					}
				});		
	}	

	private void initBody() {
		
	}

	private void getDataFromIntent() {
		
	}	
	@Override
	public void onResume(){
		super.onResume();
		// Paired with onPause so the analytics session tracks time on this screen.
		MobclickAgent.onResume(CrowdfundingPayActivity.this); 
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(CrowdfundingPayActivity.this);
	}

}

/*
 * Reuses the estates list as a picker: tapping a row returns that house's label and id to the
 * caller with RESULT_OK and closes the screen.
 */
package com.bravalio.poly.module.personal.invitation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.bravalio.poly.R;
import com.bravalio.poly.module.personal.estates.MyEstatesActivity;
import com.bravalio.poly.utils.CommonUtils;

/**
 * 选择房屋：列出我的房产，选中的房屋以 name 和 id 返回
 */
public class InvitationHouseActivity extends MyEstatesActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.configTitle(this, R.string.invitation_house_title);
		my_estates_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("name", names.get(position));
				// names and houses are built in the same order, so the row position picks the
				// matching house; its id must be stored as a String or the cast fails.
				data.putExtra("id", (String) houses.get(position).get("id"));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}

/*
 * Inflates the home_loot_red_paper layout into a separate AlertDialog built from the stored
 * context, shows it as non-cancelable, and registers this object as click listener on the
 * home_tv_loot_red_paper_big text view. The dialog shown is that new AlertDialog, not this Dialog
 * instance.
 */
package com.bravalio.poly.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravalio.poly.R;

@SuppressLint("InflateParams")
public class myDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private Dialog dialog;
	private TextView home_tv_loot_red_paper_big;

	protected myDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	// 自定义对话框布局
	public View polyappdialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.home_loot_red_paper, null);
		dialog = new AlertDialog.Builder(context).create();
		// show() comes before setContentView because AlertDialog installs its own content when
		// first shown, which would replace a view set earlier.
		dialog.show();
		dialog.getWindow().setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// 把领取红包的点击安排上
		home_tv_loot_red_paper_big = (TextView) view
				.findViewById(R.id.home_tv_loot_red_paper_big);

		home_tv_loot_red_paper_big.setOnClickListener(this);
		home_tv_loot_red_paper_big = (TextView) view
				.findViewById(R.id.home_tv_loot_red_paper_big);
		return view;

	}

	@Override
	public void onClick(View v) {
		
	}
}

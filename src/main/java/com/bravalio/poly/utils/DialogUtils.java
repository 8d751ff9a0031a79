package com.bravalio.poly.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravalio.poly.R;

/**
 * 网络不可用的提示框 (dialog_network_available_setting), neywork_tv_close 关闭
 */
public class DialogUtils {

	public static void showNoNetWorkDialog(Context context) {
		showNoNetWorkDialog(context, null);
	}

	/**
	 * msg 不为空时替换提示框里的说明文字
	 */
	@SuppressLint("InflateParams")
	public static void showNoNetWorkDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_network_available_setting, null);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		view.findViewById(R.id.neywork_tv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (msg != null) {
			((TextView) view.findViewById(R.id.neywork_tv_message)).setText(msg);
		}
		dialog.show();
		dialog.getWindow().setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
	}
}

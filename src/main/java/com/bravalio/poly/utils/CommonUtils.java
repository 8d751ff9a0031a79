package com.bravalio.poly.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.utils.callback.ResponseCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标题栏、服务器响应分发和消息已读标记
 */
public class CommonUtils {

	private static final String MSG_ALL_READ = "msg_all_read";

	/**
	 * 设置标题, 返回键关闭当前界面
	 */
	public static void configTitle(Activity activity, int titleRes) {
		configTitle(activity, activity.getString(titleRes));
	}

	public static void configTitle(Activity activity, String title) {
		((TextView) activity.findViewById(R.id.bar_title_tv)).setText(title);
		configBack(activity);
	}

	/**
	 * 设置标题 (titleViewId 所指的控件) 和右上角按钮的文字及点击事件
	 */
	public static void configTitle(Activity activity, int titleViewId, String title,
			String rightText, View.OnClickListener listener) {
		((TextView) activity.findViewById(titleViewId)).setText(title);
		configBack(activity);
		TextView right = (TextView) activity.findViewById(R.id.bar_right_top_btn);
		right.setText(rightText);
		right.setOnClickListener(listener);
		right.setVisibility(View.VISIBLE);
	}

	private static void configBack(final Activity activity) {
		activity.findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PolyApplication.SystemManager.finishCurrActivity(activity);
			}
		});
	}

	/**
	 * 与 LoadingResponseHandler 相同的规则: status 为 1 成功, errcode 100001/100002 为 token 失效,
	 * 其余交给 onError
	 */
	public static void handlResponse(JSONObject response, ResponseCallBack callBack) {
		try {
			if (response.getInt("status") == 1) {
				callBack.onSuceess();
			} else if (response.getInt("errcode") == 100001 || response.getInt("errcode") == 100002) {
				callBack.onTokenDeprecated();
			} else {
				callBack.onError(response.getString("errmsg"));
			}
		} catch (JSONException e) {
			callBack.onError("api 解析失败");
		}
	}

	/**
	 * 消息是否都已读, 没有记录时为已读
	 */
	public static boolean getMsgStatus(Context context) {
		return new SharedPreferencesUtil(context).getBoolean(MSG_ALL_READ, true);
	}

	public static void setMsgStatus(Context context, boolean allRead) {
		new SharedPreferencesUtil(context).setBoolean(MSG_ALL_READ, allRead);
	}
}

/*
 * Extends SimpleAdapter with a delete button on each account row. The button opens a confirmation
 * dialog; confirming runs TokenUtils.check and then POSTs delete_account with that row's
 * account_id and user_room_id. On success the row is removed from the list and the view refreshed.
 * The list is the one the caller passed in, so a removal here also changes the caller's data.
 */
package com.bravalio.poly.module.personal.estates;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.handler.LoadingResponseHandler;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EstatesAccountAdapter extends SimpleAdapter {

	private Context context;
	/**
	 * Same list the superclass binds; kept to read account_id and user_room_id by position and to
	 * remove a row after deletion.
	 */
	List<? extends Map<String , ?>> data;
	
	private String delete_account = "delete_account";
	
	public EstatesAccountAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// super.getView binds username and mobile; the listener is set again on each call because
		// a recycled row may now show another position, and it must capture the current one.
		View v = super.getView(position, convertView, parent);

		ImageButton estates_del_ib = (ImageButton) v.findViewById(R.id.estates_del_ib);
		estates_del_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
		              showDialog(position);
			}
		});
		return v;
	}
	protected void showDialog(final int position) {

		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("真的要删除吗？")
				.setIcon(R.drawable.res_home_actived)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Only the positive button starts the deletion; the negative one just
						// closes the dialog.
						preRequestData(position);
					}
				})
				.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						
					}
				})
				.create();
		dialog.show();
	}
	private void preRequestData(final int position) {
		TokenUtils.check(context, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				requestData(position);
			}
		});
	}
	
	/**
	 * The position captured at click time picks the row for both the parameters and the later
	 * removal.
	 */
	private void requestData(final int position) {

		String id = PolyApplication.getCurrentUID();
		Map<String , String> params = new HashMap<String , String>();
		params.put("uid" , id);
		params.put("account_id" , (String) data.get(position).get("account_id"));
		params.put("user_room_id" , (String) data.get(position).get("user_room_id"));
		params.put("access_token", TokenUtils.getAccessToken(context));
		
		LoadingResponseHandler handler = new LoadingResponseHandler(context) {
			@Override
			public void onTokenDeprecated() {
				// On a deprecated token the token check and the same deletion are run again.
				preRequestData(position);
			}

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				// Removal is by index, so after deleting position 2 the rows from position 3 on
				// each move down by one.
				data.remove(position);
				notifyDataSetChanged();
				Toast.makeText(context, "成功删除", Toast.LENGTH_SHORT).show();
			}
		};
		HttpUtils.post("https://www.api.example/API/mine/v1.1/" + delete_account, params, handler);
	}

}

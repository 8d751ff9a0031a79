/*
 * Binds each customer map to a row through SimpleAdapter's key-to-view mapping, then replaces the
 * status view's text with a label for the numeric status and makes that view open
 * CustomerDetailActivity with the row's id. It keeps a reference to the same list the activity
 * mutates, so positions index the activity's current rows.
 */
package com.bravalio.poly.module.customer;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravalio.poly.R;
import com.bravalio.poly.utils.KeysAndValuesHelper;

import java.util.List;
import java.util.Map;

public class CustomerAdapter extends SimpleAdapter implements KeysAndValuesHelper {

	private Context context;
	private List<? extends Map<String, ?>> data;
	

	public CustomerAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		TextView recommond_tv = (TextView) view.findViewById(R.id.recommond_tv);
		
		// A null or non-numeric status makes parseInt throw; the exception is ignored and the text
		// bound by SimpleAdapter stays.
		String status = (String) data.get(position).get("status");

		try {
			recommond_tv.setText(getStatusName(Integer.parseInt(status)));
		} catch (Exception e) {
		}

		// A new listener is set on each getView so a recycled view always opens the id of its
		// current position.
		recommond_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CustomerDetailActivity.class);

				intent.putExtra("id",(String)(data.get(position).get("id")));//ID

				context.startActivity(intent);
				
			}
		});

		return view;
	}
    
    /**
     *     0 审核中,
	    97 ：失败,
	    98: 过期,
	    100 推荐,
	    105: 成交
     */
    private String getStatusName(int status) {
		
		// Codes outside the five cases, for example 99, keep the "--" label.
		String statusName = "--";
		
		switch (status) {
        case 0:
        	statusName = "审核中";
        	break;
        case 100:
        	statusName = "推荐";
        	break;
        case 97:
        	statusName = "失败";
        	break;
        case 98:
        	statusName = "过期";
        	break;
        case 105:
        	statusName = "成交";
        	break;
		}
		
		return statusName;
	}
}

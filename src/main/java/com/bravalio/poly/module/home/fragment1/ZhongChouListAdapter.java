/*
 * Binds each project row's labels from its key-value map on top of SimpleAdapter's default
 * binding. It loads the picture from the row's URL and shows supported or unsupported state in two
 * colours. It sets funding progress as a whole percentage, and shows the money row only for type
 * "1".
 */
package com.bravalio.poly.module.home.fragment1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravalio.poly.R;
import com.bravalio.poly.utils.ImageViewUtils;

import java.util.List;
import java.util.Map;

public class ZhongChouListAdapter extends SimpleAdapter {
	/**
	 * Same list object the fragment fills, kept so getView can read the raw values by position.
	 */
	private List<? extends Map<String, ?>> data;
	private Context context;
	public ZhongChouListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// The superclass creates or reuses the row view and applies the default bindings before
		// the values are overridden below.
		View v = super.getView(position, convertView, parent);
		ImageView picture_iv = (ImageView)v.findViewById(R.id.picture_iv);
		Map<String, ?> map = data.get(position);
		String url = (String) map.get("picurl");
		ImageViewUtils.displayImage(picture_iv, url, R.drawable.pacholder2);
		TextView support_tv = (TextView) v.findViewById(R.id.support_tv);
		String is_support = (String) map.get("is_support");
		// Only "0" counts as not supported; any other value, including an empty string, shows the
		// supported label and colour.
		if (is_support.equals("0")) {
			support_tv.setText("未支持");
			support_tv.setTextColor(context.getResources().getColor(R.color.check_suceess));
		}else {
			support_tv.setText("已支持");
			support_tv.setTextColor(context.getResources().getColor(R.color.fragment_02_support));
		}
		TextView part_00_tv = (TextView) v.findViewById(R.id.part_00_tv);
		TextView part_02_tv = (TextView) v.findViewById(R.id.part_02_tv);
		TextView part_02_name_tv = (TextView) v.findViewById(R.id.part_02_name_tv);
		int t = (Integer) map.get("target_money");
		int c = (Integer) map.get("current_money");
		// Example: 750 of 1000 gives 0.75, shown as "75%"; the int cast truncates, so 999 of 1000
		// shows 99%. A target of 0 yields Infinity, or NaN when current is also 0, which the cast
		// turns into Integer.MAX_VALUE or 0.
		double x = (double) c / (double) t;
		part_00_tv.setText(new StringBuilder().append((int)(x*100)).append("%").toString());
		String type = (String) map.get("type");
		// Both branches set visibility and the backer label, so a reused row view never keeps the
		// previous row's layout.
		if (type.equals("1")) {
			TextView part_01_tv = (TextView) v.findViewById(R.id.part_01_tv);
			part_01_tv.setText(new StringBuilder().append((Integer) map.get("current_money")).append("元").toString());
			v.findViewById(R.id.part_01_ll).setVisibility(View.VISIBLE);
			part_02_name_tv.setText("支持者");
		}else{
			View part_01_ll = v.findViewById(R.id.part_01_ll);
			part_01_ll.setVisibility(View.INVISIBLE);
			part_02_name_tv.setText(R.string.fragment_02_part_02);
		}
		// Backer count shown with a person-count suffix for every type.
		part_02_tv.setText(new StringBuilder().append((Integer) map.get("current_person_count")).append("人").toString());
		
		
		
		return v;
	}

}

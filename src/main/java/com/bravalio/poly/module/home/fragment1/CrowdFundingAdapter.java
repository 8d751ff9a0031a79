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

public class CrowdFundingAdapter extends SimpleAdapter {


	private Context context;
	private List<? extends Map<String, ?>> data;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context where the View associated with this SimpleAdapter
	 *            is running
	 * @param data
	 *            A List of Maps. Each entry in the List corresponds to one row
	 *            in the list. The Maps contain the data for each row, and
	 *            should include all the entries specified in "from"
	 * @param resource
	 *            Resource identifier of a view layout that defines the views
	 *            for this list item. The layout file should include at least
	 *            those named views defined in "to"
	 * @param from
	 *            A list of column names that will be added to the Map
	 *            associated with each item.
	 * @param to
	 *            The views that should display column in the "from" parameter.
	 *            These should all be TextViews. The first N views in this list
	 *            are given the values of the first N columns in the from
	 *            parameter.
	 */
	public CrowdFundingAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = super.getView(position, convertView, parent);
		// setting listViewItem
		ImageView picture_iv = (ImageView) v.findViewById(R.id.picture_iv);

		Map<String, ?> map = data.get(position);
		String url = (String) map.get("picurl");

		ImageViewUtils.displayImage(picture_iv, url, R.drawable.pacholder2);

		TextView support_tv = (TextView) v.findViewById(R.id.support_tv);

		if (((String) map.get("is_support")).equals("0")) {
			support_tv.setText("未支持");
			support_tv.setTextColor(context.getResources().getColor(
					R.color.check_suceess));
		} else {
			support_tv.setText("已支持");
			support_tv.setTextColor(context.getResources().getColor(
					R.color.fragment_02_support));
		}
        
		TextView part_00_tv = (TextView) v.findViewById(R.id.part_00_tv);
		double x;
		int t = ((Integer) map.get("target_money")).intValue();
		int c = ((Integer) map.get("current_money")).intValue();
		x =( (double) c)/t;
		part_00_tv.setText(String.valueOf((int) (100.0 * x)) + "%");

		
		TextView part_02_tv = (TextView) v.findViewById(R.id.part_02_tv);
		TextView part_02_name_tv=(TextView)v.findViewById(R.id.part_02_name_tv);
		if (((String) map.get("type")).equals("1")) {
			TextView part_01_tv = (TextView) v.findViewById(R.id.part_01_tv);
			part_01_tv.setText(((Integer) map.get("current_money")).intValue()
					+ "元");
			v.findViewById(R.id.part_01_ll).setVisibility(View.VISIBLE);
			part_02_name_tv.setText("支持者");
		} else {
			v.findViewById(R.id.part_01_ll).setVisibility(View.INVISIBLE);
			part_02_name_tv.setText(R.string.fragment_02_part_02);
		}		
		part_02_tv.setText(String.valueOf((Integer) map.get("current_person_count"))
				+ "人");


		return v;
	}

}

/*
 * Lists timeline entries whose maps hold year, date and things strings, showing a year header only
 * where the year changes. getView fills each row from its map, then compares the row's year with
 * the previous row's year. The header block is hidden when they match and shown otherwise, and
 * position 0 always shows it. Both branches set visibility because a recycled row keeps whatever
 * state it last had.
 */
package com.bravalio.poly.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.poly.PLogger;
import com.bravalio.poly.R;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams") public class TimelineAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private List<? extends Map<String,?>> data;
	public TimelineAdapter(Context context, List<? extends Map<String,?>> data) {
		this.context=context;
		this.data=data;
		inflater=LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TimelineHolder timelineHolder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_commission_timeline_head, null);
			timelineHolder=new TimelineHolder();
			timelineHolder.commossion_head_ll=(LinearLayout) convertView.findViewById(R.id.commossion_head_ll);
			timelineHolder.timeline_year_tv=(TextView) convertView.findViewById(R.id.timeline_year_tv);
			timelineHolder.timeline_date_tv=(TextView) convertView.findViewById(R.id.timeline_date_tv);
			timelineHolder.timeline_summary_tv=(TextView) convertView.findViewById(R.id.timeline_summary_tv);
			convertView.setTag(timelineHolder);
		}else{
			timelineHolder=(TimelineHolder) convertView.getTag();
		}
		// Values are cast to String, so each map must hold strings under these keys.
		String year=(String) data.get(position).get("year");
		timelineHolder.timeline_year_tv.setText(year);
		timelineHolder.timeline_date_tv.setText((String) data.get(position).get("date"));
		PLogger.e("data-----------", data.get(position).get("date").toString());
		timelineHolder.timeline_summary_tv.setText((String) data.get(position).get("things"));
		// Example: years A, A, B give headers at rows 0 and 2, and row 1 is hidden because its
		// year matches row 0.
		if(position>0){
			String prev_year=(String) data.get(position-1).get("year");
			if(year.equals(prev_year)){
				timelineHolder.commossion_head_ll.setVisibility(View.GONE);
				PLogger.e("----postion",position+"     hide");
			}else{
				timelineHolder.commossion_head_ll=(LinearLayout) convertView.findViewById(R.id.commossion_head_ll);
				timelineHolder.commossion_head_ll.setVisibility(View.VISIBLE);
				timelineHolder.timeline_year_tv.setText(year);
			}
		}else{
			timelineHolder.commossion_head_ll=(LinearLayout) convertView.findViewById(R.id.commossion_head_ll);
			timelineHolder.commossion_head_ll.setVisibility(View.VISIBLE);
			timelineHolder.timeline_year_tv.setText(year);
		}

		return convertView;
	}

}

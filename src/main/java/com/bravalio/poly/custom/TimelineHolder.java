/*
 * Holds the views of one timeline row so getView can reuse them without looking them up again.
 */
package com.bravalio.poly.custom;

import android.widget.LinearLayout;
import android.widget.TextView;

class TimelineHolder{
	public LinearLayout commossion_head_ll;
	public TextView timeline_year_tv;
	public TextView timeline_date_tv;
	public TextView timeline_summary_tv;
}

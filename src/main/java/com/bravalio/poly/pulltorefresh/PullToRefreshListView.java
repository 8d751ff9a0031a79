/*
 * Supplies a ListView with hidden header and footer rows that act as hint labels. showState sets a
 * label's text from the state index and shows the label for any state except reset.
 */
package com.bravalio.poly.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新的ListView。列表的第一行是下拉提示（所以点击位置比数据下标多1），最后一行是上拉提示。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/**
	 * Indexed by state, so entry 0 is the empty reset text and the order must match STATE_RESET
	 * through STATE_REFRESHING.
	 */
	private static final String[] START_TEXT = { "", "下拉刷新", "松开刷新", "正在刷新..." };
	private static final String[] END_TEXT = { "", "上拉加载更多", "松开加载", "正在加载..." };

	private TextView headerLabel, footerLabel;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs); // 布局里的divider等属性交给列表
		list.setId(android.R.id.list);
		headerLabel = new TextView(context);
		footerLabel = new TextView(context);
		// Passing false makes the hint rows unselectable, so taps on them do not trigger item
		// clicks.
		list.addHeaderView(wrap(headerLabel), null, false);
		list.addFooterView(wrap(footerLabel), null, false);
		return list;
	}

	private View wrap(TextView label) {
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, pad, 0, pad);
		label.setVisibility(View.GONE);
		FrameLayout row = new FrameLayout(getContext());
		row.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		// Counts as the top when the first row is the header and that row sits no higher than the
		// top padding; a list with no laid-out rows also counts.
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		// getCount includes the header and footer, so the last data row is at getCount() - 2: 10
		// data rows give a count of 12, with the last data row at 10.
		int n = list.getChildCount();
		// the hidden footer hint has no height, so at the end of a longer list it is not laid out
		return list.getLastVisiblePosition() >= list.getCount() - 2
				&& (n == 0 || list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	@Override
	protected void showState(boolean start, int state) {
		TextView label = start ? headerLabel : footerLabel;
		label.setText((start ? START_TEXT : END_TEXT)[state]);
		// Reset hides the label, which collapses its row to zero height.
		label.setVisibility(state == STATE_RESET ? View.GONE : View.VISIBLE);
	}

	public void setAdapter(ListAdapter adapter) {
		// The adapter goes to the inner list, which wraps it to account for the header and footer
		// rows.
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}

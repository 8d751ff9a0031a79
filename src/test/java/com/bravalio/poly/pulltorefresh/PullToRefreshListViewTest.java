/*
 * Puts a pull-to-refresh list over two strings into a bare activity and replays down-move-up
 * gestures at it, recording which listener method each gesture calls. The tests check the distance
 * and mode rules, that a pull is ignored while a refresh is running, and that one header row
 * precedes the data.
 */
package com.bravalio.poly.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private PullToRefreshListView view;
	/**
	 * Callbacks are appended in order, so the expected string shows both which ones fired and in
	 * what order.
	 */
	private final StringBuilder calls = new StringBuilder();

	@Before
	public void setUp() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		view = new PullToRefreshListView(activity);
		view.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		activity.setContentView(view);
		// Idling lets layout and posted work finish before the listener is set and the first
		// gesture arrives.
		shadowOf(Looper.getMainLooper()).idle();
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
				calls.append("down;");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
				calls.append("up;");
			}
		});
	}

	/**
	 * One straight move from fromY to toY at x 50 within 100 ms; a larger toY means a pull down.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Test
	public void pullsCallTheListenerAsTheModeAllows() {
		// A 10-pixel move is expected to fall short of the pull distance.
		drag(100, 110); // too short
		drag(300, 100); // up, but PULL_FROM_START only (the default)
		assertEquals("", calls.toString());
		drag(100, 300);
		// onRefreshComplete has not been called yet, so this second pull down must not call the
		// listener again.
		drag(100, 300); // still refreshing: ignored
		assertEquals("down;", calls.toString());
		view.onRefreshComplete();
		// The first refresh is ended before switching to BOTH, so the upward pull can reach
		// onPullUpToRefresh.
		view.setMode(PullToRefreshBase.Mode.BOTH);
		drag(300, 100);
		assertEquals("down;up;", calls.toString());
	}

	@Test
	public void oneHeaderRowComesBeforeTheData() {
		ListView list = view.getRefreshableView();
		assertEquals(1, list.getHeaderViewsCount());
		// Position 0 is the header row, so the first string sits at position 1.
		assertEquals("a", list.getItemAtPosition(1));
	}
}

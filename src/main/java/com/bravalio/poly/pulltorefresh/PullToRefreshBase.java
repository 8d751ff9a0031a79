/*
 * Watches every touch on its way to the wrapped view without consuming it, so the child still
 * scrolls. A gesture that starts with the child at its top (or, in BOTH mode, at its bottom) and
 * is released past the threshold calls startRefresh. Further gestures are then ignored until
 * onRefreshComplete. Subclasses create the child, report its edges and draw the hint states.
 */
package com.bravalio.poly.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 下拉刷新/上拉加载的外壳：包住一个可刷新的视图，在其顶部下拉（或按模式在底部上拉）超过阈值并松手时回调监听器。
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/** 可刷新的方向 */
	public enum Mode {
		/** 只能下拉刷新 */
		PULL_FROM_START,
		/** 下拉刷新和上拉加载 */
		BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 拖动提示的状态 */
	protected static final int STATE_RESET = 0, STATE_PULL = 1, STATE_RELEASE = 2, STATE_REFRESHING = 3;

	private final T refreshableView;
	/**
	 * 60 dp in pixels, for example 120 px at density 2.
	 */
	private final float threshold;
	private Mode mode = Mode.PULL_FROM_START;
	/**
	 * At most one of the two listeners is set, because each setter clears the other.
	 */
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private boolean refreshing;
	/**
	 * Y of the finger at ACTION_DOWN; each later event measures its drag from here.
	 */
	private float downY;
	/** 按下时是否在顶部、底部（可下拉、可上拉） */
	private boolean readyStart, readyEnd;
	/** 当前拖动的提示在顶部(1)、底部(-1)或没有(0) */
	private int shown;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = 60 * context.getResources().getDisplayMetrics().density;
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 视图已在顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 视图已在底部 */
	protected abstract boolean isReadyForPullEnd();

	/** 显示顶部(start)或底部的提示 */
	protected abstract void showState(boolean start, int state);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
		this.listener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
		this.listener = null;
	}

	/** 刷新结束，收起提示 */
	public void onRefreshComplete() {
		refreshing = false;
		showState(true, STATE_RESET);
		showState(false, STATE_RESET);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			readyStart = isReadyForPullStart();
			// Edges are checked only at the start of a gesture, and the bottom only in BOTH mode.
			readyEnd = mode == Mode.BOTH && isReadyForPullEnd();
		} else if (!refreshing && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL)) {
			float dy = ev.getY() - downY;
			// Direction is 1 for a drag down from the top, -1 for a drag up from the bottom, and 0
			// otherwise: with downY 100 and y 190 while readyStart, dy is 90 and the direction is
			// 1.
			int direction = dy > 0 && readyStart ? 1 : (dy < 0 && readyEnd ? -1 : 0);
			// If the finger crosses back over the down point, the hint shown for the other side is
			// cleared.
			if (shown != 0 && shown != direction) {
				showState(shown > 0, STATE_RESET);
			}
			shown = action == MotionEvent.ACTION_MOVE ? direction : 0;
			boolean past = Math.abs(dy) >= threshold;
			if (direction != 0 && action == MotionEvent.ACTION_MOVE) {
				showState(direction > 0, past ? STATE_RELEASE : STATE_PULL);
			} else if (direction != 0 && action == MotionEvent.ACTION_UP && past) {
				// A release past the threshold refreshes; in the example at density 1, 90 >= 60
				// starts it. A cancel or a short release just resets the hint.
				startRefresh(direction > 0);
			} else if (direction != 0) {
				showState(direction > 0, STATE_RESET);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh(boolean start) {
		refreshing = true;
		showState(start, STATE_REFRESHING);
		// A single OnRefreshListener gets both directions, while OnRefreshListener2 is told which
		// edge was pulled.
		if (listener != null) {
			listener.onRefresh(this);
		} else if (listener2 != null && start) {
			listener2.onPullDownToRefresh(this);
		} else if (listener2 != null) {
			listener2.onPullUpToRefresh(this);
		}
	}
}

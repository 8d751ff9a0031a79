package com.soft2t.specialwidget.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the RoundCornerProgressBar widget (not served as a jar): a rounded track with a rounded bar
 * drawn up to the progress (0..100).
 */
public class RoundCornerProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float progress;

	public RoundCornerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 2f, width = getWidth() - getPaddingLeft() - getPaddingRight();
		rect.set(getPaddingLeft(), 0, getPaddingLeft() + width, getHeight());
		paint.setColor(0xFFE0E0E0);
		canvas.drawRoundRect(rect, r, r, paint);
		rect.right = getPaddingLeft() + width * progress / 100f;
		paint.setColor(0xFFFF7E00);
		canvas.drawRoundRect(rect, r, r, paint);
	}
}

/*
 * On each draw, the drawable is rendered into a bitmap that a shader maps onto a filled circle.
 * setBorderOutsideColor only stores the color and requests a redraw.
 */
package com.bravalio.poly.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁成圆形（居中铺满），外圈画一道边框，边框颜色由setBorderOutsideColor设置。
 */
public class RoundImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The border is 2 dp in pixels, for example 4 px at density 2, and the image circle shrinks by
	 * this much.
	 */
	private final float borderWidth = 2 * getResources().getDisplayMetrics().density;
	/**
	 * Zero is fully transparent and means no ring is drawn.
	 */
	private int borderOutsideColor = 0;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBorderOutsideColor(int color) {
		borderOutsideColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		// Without a drawable, a laid-out size or an intrinsic size there is nothing to scale, so
		// nothing at all is drawn.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(bitmap));
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Scaling the shorter side to the diameter crops the longer one. A 100x60 view has radius
		// 30; with a 400x200 image the scale is 60/200 = 0.3, giving a 120x60 image that the
		// translate shifts by -10 to centre.
		float scale = 2 * radius / Math.min(w, h);
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate(cx - w * scale / 2, cy - h * scale / 2);
		shader.setLocalMatrix(m);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius - borderWidth, paint);
		paint.setShader(null);
		if (borderOutsideColor != 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderOutsideColor);
			// A stroke is centred on its path, so this radius puts the ring exactly between the
			// image edge and the view edge.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2, paint);
		}
	}
}

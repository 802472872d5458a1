/*
 * Draws the view's bitmap as a centered square crop, down-sampled and then scaled to fit the
 * smaller side of the content area, capped at twice the radius attribute, with an optional stroked
 * circle of that radius around it. Only the two-argument constructor exists, so each instance
 * needs an AttributeSet.
 */
package cn.ralravex.applestore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import cn.buding.common.util.BitmapUtil;
import cn.ralravex.applestore.R;

public class CricleImageView extends ImageView {

	private float radius = 0;

	private int sampleSize = 1;
	private int borderColor = 0;
	private boolean hasBorder = false;
	private float borderWidth;

	public CricleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CricleImageView, 0, 0);
		
		radius = array.getDimensionPixelSize(R.styleable.CricleImageView_radius, 0);
		sampleSize = array.getInteger(R.styleable.CricleImageView_downSample, 1);
		borderColor = array.getColor(R.styleable.CricleImageView_borderColor, Color.WHITE);
		hasBorder = array.getBoolean(R.styleable.CricleImageView_hasBorder, false);
		borderWidth = array.getDimensionPixelSize(R.styleable.CricleImageView_borderWidth, 0);
		array.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// getDrawable() must be null or a BitmapDrawable, as the cast requires; a null drawable
		// draws nothing.
		BitmapDrawable drawable = ((BitmapDrawable) getDrawable());

		if (drawable != null) {
			Bitmap srcBitmap = cropToSquare(drawable.getBitmap());
			// Target width is the square's width divided by downSample; 400 with downSample 2
			// gives 200.
			Bitmap sampledBitmap = BitmapUtil.scaleBitmap(srcBitmap, srcBitmap.getWidth() / sampleSize);

			Matrix matrix = new Matrix();
			int w = getWidth() - getPaddingLeft() - getPaddingRight();
			int h = getHeight() - getPaddingBottom() - getPaddingTop();
			int needW = w > h ? h : w;
			// A 120 by 120 content area with radius 50 gives needW 100, so a 200-pixel sampled
			// bitmap is scaled by 0.5.
			needW = needW > 2 * radius ? (int) (2 * radius) : needW;
			float scaleSize = needW / (float) (sampledBitmap.getWidth());

			matrix.postScale(scaleSize, scaleSize);
			float dx = 0.0f, dy = 0.0f;
			// When the content is larger than the circle the offset centers it: (120 - 100) / 2 =
			// 10 on each axis; negative offsets are clamped to 0.
			if (Math.max(h, w) >= 2 * radius) {
				dx = (w - 2 * radius) / 2;
				dy = (h - 2 * radius) / 2;
			}
			dx = dx < 0 ? 0 : dx;
			dy = dy < 0 ? 0 : dy;
			canvas.translate(dx + getPaddingLeft(), dy + getPaddingTop());
			canvas.drawBitmap(sampledBitmap, matrix, null);

			if (hasBorder) {
				Paint paint = new Paint();
				paint.setColor(borderColor);
				paint.setAntiAlias(true);
				paint.setStrokeWidth(borderWidth);
				paint.setStyle(Paint.Style.STROKE);
				// The canvas is already translated, so the center is shifted back by padding and
				// offset; width 120, no padding and dx 10 put it at 50, the middle of the drawn
				// square.
				canvas.drawCircle(getWidth() / 2 - getPaddingLeft() - dx, getHeight() / 2 - getPaddingTop() - dy, radius, paint);
			}
		}
	}

	private Bitmap cropToSquare(Bitmap bitmap) {
		if (bitmap == null) {
			Log.d("CricleImageView", "cutCenterBitmap illegal arguments.");
			return null;
		}

		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		float wh = w - h;

		if (wh == 0) {
			return bitmap;
		}

		int retX = 0;
		int retY = 0;

		if (wh > 0) {
			// A 300 by 200 bitmap gives wh 100, so the crop starts at x 50 and is 200 by 200; a
			// taller bitmap offsets y instead.
			retX = (int) wh / 2;
		} else {
			retY = (int) Math.abs(wh) / 2;
		}

		float newWidthHeight = Math.min(w, h);
		int width = (int) newWidthHeight;
		int height = (int) newWidthHeight;

		Bitmap ret = null;
		try {
			ret = Bitmap.createBitmap(bitmap, retX, retY, width, height);
		} catch (OutOfMemoryError e) {
			Log.d("CricleImageView", "cutCenterBitmap error for out of memory");
		}

		return ret;
	}
}

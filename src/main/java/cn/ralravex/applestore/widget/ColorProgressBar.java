package cn.ralravex.applestore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;

import cn.buding.common.util.DisplayUtil;
import cn.ralravex.applestore.R;

/**
 * Draws a stroke frame, an inset fill, and a progress bar in the stroke color whose width scales
 * with progress * elapseRate.
 */
public class ColorProgressBar extends AnimatedProgressView {

	private Paint paint;
	private int fillColor;
	private int strokeColor;
	private float inset;
	private float strokeWidth;
	private float density;
	private Handler handler;

	public ColorProgressBar(Context context) {
		super(context);
		init(context, null);
	}

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ColorProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context,AttributeSet attrs) {
		handler = new Handler();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		density = DisplayUtil.getDensity(context);
		
		if(attrs != null) {
			final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorProgressBar,0, 0);
			strokeColor = array.getColor(R.styleable.ColorProgressBar_strokeColor, 0);
			fillColor = array.getColor(R.styleable.ColorProgressBar_fillColor, 0);
			// The stroke defaults to 1dp.
			strokeWidth = array.getDimension(R.styleable.ColorProgressBar_strokeWidth, 1*density);
			inset = array.getDimension(R.styleable.ColorProgressBar_inset, 0);
			array.recycle();
		}
	}
	
	@Override
	protected void drawProgress(Canvas canvas, float progress,float elapseRate) {
		// Translating first lets every rectangle use padding-relative coordinates starting at 0,0.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		
		canvas.save();
		//draw stroke frame
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeColor);
		canvas.drawRect(new RectF(0,0, width, height), paint);
		
		//draw fill color
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		// With no inset, the fill starts at half the stroke width, inside the frame line. For
		// example, stroke 2 gives pad 1. Otherwise the inset, already in pixels, is used.
		float pad = inset == 0 ? strokeWidth/2 : inset;
		canvas.drawRect(new RectF(pad, pad, width - pad, height - pad), paint);
		
		//draw progress color
		paint.setColor(strokeColor);
		// For example, width 200, progress 0.5, elapseRate 1 and pad 1 give a right edge of 99.
		canvas.drawRect(new RectF(pad, pad, width*progress*elapseRate - pad, height - pad), paint);
	}
}

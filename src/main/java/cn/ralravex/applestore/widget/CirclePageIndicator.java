/*
 * Draws a row of filled circles, one per page, with the current page in the selected color and the
 * rest in the unselected color. Radius, spacing, colors and initial count come from XML
 * attributes; without attributes they stay 0. updatePageCount requests a new layout because the
 * measured width depends on the count, while setCurrentPage only invalidates because the size does
 * not change.
 */
package cn.ralravex.applestore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.ralravex.applestore.R;

public class CirclePageIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int pageCount;
	private int currentPage;
	private float radius;
	private float spacing;
	private int unselectedColor;
	private int selectedColor;

	public CirclePageIndicator(final Context context) {
		super(context);

		initAttributes(context, null);
	}

	public CirclePageIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		initAttributes(context, attrs);
	}

	public CirclePageIndicator(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		initAttributes(context, attrs);
	}

	private int measureWidth(final int measureSpec) {
		int result = 0;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Measure the width
			result = (int) (getPaddingLeft() + getPaddingRight() + (pageCount * 2 * radius)
					+ (pageCount > 1 ? (pageCount - 1) * spacing : 0) + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private void initAttributes(final Context context,
			final AttributeSet attrs) {
		paint.setStyle(Paint.Style.FILL);

		if (attrs != null) {
			// Retrieve styles attributes
			final TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.CirclePageIndicator, 0, 0);

			pageCount = array.getInt(R.styleable.CirclePageIndicator_totalCount, 0);
			
			radius = array.getDimension(R.styleable.CirclePageIndicator_indicatorRadius, 0);
			// radius is read first so the default spacing can be one diameter.
			spacing = array.getDimension(R.styleable.CirclePageIndicator_indicatorSpacing, 2 * radius);
			unselectedColor = array.getColor(R.styleable.CirclePageIndicator_normalColor, 0);
			selectedColor = array.getColor(R.styleable.CirclePageIndicator_selectedColor, 0);

			array.recycle();
		}
	}

	private int measureHeight(final int measureSpec) {
		int result = 0;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Measure the height
			result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	public void updatePageCount(int pageCount, boolean autoHide) {
		this.pageCount = pageCount;
		requestLayout();

		if (autoHide) {
			// INVISIBLE rather than GONE keeps the indicator's space in the layout when there are
			// 0 or 1 pages.
			int visibility = this.pageCount <= 1 ? View.INVISIBLE : View.VISIBLE;
			setVisibility(visibility);
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pageCount > 0) {
			// Clamped again at draw time because the count may have been lowered after the current
			// page was set.
			if (currentPage >= pageCount) {
				currentPage = pageCount - 1;
			}

			if (currentPage < 0) {
				currentPage = 0;
			}

			float cx = getPaddingLeft() + radius;
			float cy = getPaddingTop() + radius;

			for (int i = 0; i < pageCount; i++) {
				paint.setColor(i == currentPage ? selectedColor
						: unselectedColor);

				// Draw the pageindicator
				canvas.drawCircle(cx, cy, radius, paint);

				// Each step moves one diameter plus the gap, matching measureWidth.
				cx += 2 * radius + spacing;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	public void setCurrentPage(int currentPage) {
		if (currentPage < 0) {
			currentPage = 0;
		}

		// With pageCount 0 any index is stored as -1; onDraw draws nothing in that case.
		this.currentPage = currentPage >= pageCount ? pageCount - 1
				: currentPage;
		invalidate();
	}

	public void setPageCount(int count) {
		updatePageCount(count, true);
	}
}

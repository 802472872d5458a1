/*
 * Shows a rating as five star images in a row. setAppLevel rebuilds the children, onMeasure adds
 * up their widths and takes the height of the last one, and onLayout places them side by side at
 * the view's full height.
 */
package cn.ralravex.applestore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralravex.applestore.R;

public class LevelView extends ViewGroup {

    private Context context;

    public LevelView(Context context) {
        super(context);
        init(context);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    @Override
    protected void onLayout(boolean changed, int lp, int tp, int rp, int bp) {
        final int count = getChildCount();
        // Children are placed in this view's own coordinates, which start at 0.
        int xPos = 0;
        View child;

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            int width = child.getMeasuredWidth();
            xPos += width;
            // Each star keeps its measured width and gets the view's height; ScaleType CENTER
            // centres the image without scaling it.
            child.layout(xPos - width, 0, xPos, getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size from super is overwritten by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int count = getChildCount();
        int width = 0;
        int height = 0;

        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width += child.getMeasuredWidth();
            // The height comes from the last star alone, so all stars are expected to share one
            // height.
            height = child.getMeasuredHeight();
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Example: 3.5 gives full, full, full, half, empty, and 3.0 gives three full stars and two
     * empty. Any fractional part makes the star at index count half, so 3.2 and 3.9 look the same,
     * and values of 5 or more show five full stars.
     */
    public void setAppLevel(float level) {
        removeAllViews();
        int count = (int) level;
        for (int i = 0; i < 5; i++) {
            ImageView starView = new ImageView(context);
            starView.setScaleType(ImageView.ScaleType.CENTER);
            if (i < count)
                starView.setImageResource(R.drawable.ic_full_start);
            else {
                if (count != level && i == count) {
                    starView.setImageResource(R.drawable.ic_half_start);
                } else
                    starView.setImageResource(R.drawable.ic_empty_start);
            }
            addView(starView);
        }
        requestLayout();
    }
}

/*
 * Lays out tappable text chips in wrapping rows. setTextList inflates one TextView per string.
 * onMeasure counts how many rows are needed, and onLayout places the chips left to right, starting
 * a new row when the next chip would pass the view's width. A tap on a chip sends its text to the
 * TextSubmitListener. Row heights come from a single child's height, so the layout expects chips
 * of equal height.
 */
package cn.ralravex.applestore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.buding.common.util.DisplayUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.helper.FileSizeFormatter;

import java.util.Iterator;
import java.util.List;

public class FixGridLayout extends ViewGroup implements View.OnClickListener {

    private Context context;

    private int horizontalSpacing = 10;
    private int verticalSpacing = 10;
    private float density;
    private TextSubmitListener clickListener;

    public FixGridLayout(Context context) {
        super(context);
        init(context);
    }

    public FixGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private TextView createTextView(String text) {
        TextView textView = (TextView) View.inflate(context, R.layout.simple_search_textview, null);
        // Null or empty text keeps whatever text the inflated layout has; other text is trimmed.
        if (FileSizeFormatter.isNotEmpty(text)) {
            textView.setText(text.trim());
        }
        textView.setOnClickListener(this);
        return textView;
    }

    private void init(Context context) {
        this.context = context;
        density = DisplayUtil.getDensity(context);
        // The spacings are ints, so the scaled value is truncated: density 1.5 gives 15, and 2.75
        // gives 27.
        horizontalSpacing *= density;
        verticalSpacing *= density;
    }

    @Override
    public void onClick(View v) {
        // Only TextView children submit text, and nothing is sent until a listener is set.
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            if (clickListener != null) {
                clickListener.onTextSubmit(textView.getText().toString());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int lp, int tp, int rp, int bp) {

        Log.d("SearchView", "changed = " + changed + " left = " + lp + " top = " + tp + " right = " + rp + " bottom = " + bp);
        final int count = getChildCount();
        int lineIndex = 0;
        int xPos = 0;
        int yPos = tp;
        int width;
        int height;
        View child;

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();

            // xPos becomes this child's right edge, so each chip has the horizontal spacing on its
            // left: a 100 px chip with 10 px spacing sits at 10..110.
            xPos += width + horizontalSpacing;
            // Each row's bottom is counted from the top with the vertical spacing above every row:
            // a row-0 chip 40 px high spans 10..50, and row 1 spans 60..100.
            yPos = (height + verticalSpacing) * lineIndex + height + verticalSpacing;
            // Children are placed in this view's own coordinates, so the bound is its width.
            if (xPos > rp - lp) {
                xPos = width + horizontalSpacing;
                lineIndex++;
                yPos = (height + verticalSpacing) * lineIndex + height + verticalSpacing;
            }
            child.layout(xPos - width, yPos - height, xPos, yPos);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int countLine = 1;
        int itemWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            itemWidth += view.getMeasuredWidth() + horizontalSpacing;
            height = view.getMeasuredHeight();
            // Same example: the running widths 110, 220 and 330 reach 300 on the third chip, so
            // countLine becomes 2.
            if (itemWidth >= width) {
                countLine++;
                itemWidth = view.getMeasuredWidth() + horizontalSpacing;
            }
        }

        // Two 40 px rows with 10 px spacing need 100 px.
        height = (height + verticalSpacing) * countLine;
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setOnSeachViewOnClickListener(TextSubmitListener listener) {
        this.clickListener = listener;
    }

    /**
     * A null or empty list leaves the current chips in place; otherwise they are replaced. Every
     * element must be a String, or the iterator cast fails.
     */
    public void setTextList(List dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            removeAllViews();
            for (Iterator<String> it = dataList.iterator(); it.hasNext(); ) {
                addView(createTextView(it.next()));
            }
            requestLayout();
        }
    }
}

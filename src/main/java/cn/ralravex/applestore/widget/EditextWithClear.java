/*
 * An EditText that draws a close icon at its right edge, vertically centred, and empties its text
 * when a touch goes down inside the icon's rectangle. The icon's bounds are worked out in
 * onSizeChanged from the decoded bitmap's size. Whether the icon is drawn depends on the
 * package-visible showClear flag, which this class never changes.
 */
package cn.ralravex.applestore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.buding.common.util.BitmapUtil;
import cn.buding.common.util.DisplayUtil;
import cn.ralravex.applestore.R;

public class EditextWithClear extends EditText {

    private Bitmap clearBitmap;
    private Drawable clearIcon;
    private Rect clearBounds;
    private int clearMargin = 10;
    boolean showClear;
    private Context context;

    public EditextWithClear(Context context) {
        super(context);
        init(context);
    }

    public EditextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditextWithClear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The bitmap only supplies the icon's pixel size; drawing uses a drawable of the same
        // resource.
        clearBitmap = BitmapUtil.decodeResource(this.context, R.drawable.ic_close_white);
        addTextChangedListener(new ClearTextWatcher(this));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showClear && clearIcon != null) {
            clearIcon.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (clearBitmap != null) {
            // The 10 dp margin is converted to pixels. Example: density 2, w 400, h 100 and a
            // 40x40 bitmap give the rectangle 340,30 to 380,70.
            int clearRightMargin = (int) (clearMargin * DisplayUtil.getDensity(context));
            clearBounds = new Rect(w - clearBitmap.getWidth() - clearRightMargin,
                    (h - clearBitmap.getHeight()) / 2,
                    w - clearRightMargin,
                    (h + clearBitmap.getHeight()) / 2);
            clearIcon = getResources().getDrawable(R.drawable.ic_close_white);
            clearIcon.setBounds(clearBounds);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // clearBounds is null until the first size change; the test does not check
                // showClear, so it applies whether or not the icon is drawn.
                if (clearBounds != null && clearBounds.contains((int) event.getX(), (int) event.getY())) {
                    setText("");
                }
                break;
        }
        // The event still goes to EditText, so its usual touch handling runs after the text is
        // cleared.
        return super.onTouchEvent(event);
    }
}

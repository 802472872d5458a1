/*
 * A TextView that takes a typeface from FontLoader using the font attribute. Through
 * setTextWithLimit it can also cut text to a character cap followed by "...", and shrink the text
 * size in 2 dp steps until the text fits a pixel width limit. It remembers the size it had before
 * shrinking, so the next call can restore that size before measuring. Plain setText applies
 * neither limit.
 */
package cn.ralravex.applestore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.buding.common.util.DisplayUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.helper.FontLoader;

public class FontTextView extends TextView {
    private float textWidthLimit;
    private float density = 1;
    private Paint paint;
    private int maxLength;
    private float unshrunkTextSize;
    private float shrunkTextSize;

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FontTextView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Returns 0 for null text or a size of zero or less; this is what ends the shrink loop.
     */
    private float measureTextWidth(float textSize, CharSequence text) {
        float measuredWidth;
        if (text != null && !(textSize <= 0)) {
            paint.setTextSize(textSize);
            measuredWidth = paint.measureText("" + text);
        } else {
            measuredWidth = 0;
        }
        return measuredWidth;
    }

    private float calcFittingTextSize(CharSequence text) {
        float fittingTextSize = -1;
        if (textWidthLimit <= 0 || text == null) {
            return -1;
        }
        float textSize = getTextSize();
        float measuredWidth = measureTextWidth(textSize, text);
        // -1 tells the caller that the text fits and no size change is needed.
        if (measuredWidth <= textWidthLimit) {
            fittingTextSize = -1;
        } else {
            // Example: at density 2 the step is 4 px, so a 48 px size is tried at 44, 40 and so on
            // until the text fits.
            float step = 2 * density;

            while (measuredWidth > textWidthLimit) {
                textSize -= step;
                measuredWidth = measureTextWidth(textSize, text);
            }
            // A result of zero or below means no positive size fits; the caller applies only sizes
            // above 0.
            if (textSize >= 0) {
                fittingTextSize = textSize;
            } else {
                fittingTextSize = -1;
            }
        }
        return fittingTextSize;
    }

    private void init(Context context, AttributeSet attrs) {
        // The paint is made even without attrs, so a width limit set later can measure text.
        paint = new Paint();
        this.density = DisplayUtil.getDensity(context);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);
            String typePath = a.getString(R.styleable.FontTextView_font);
            // Both attributes default to -1: a limit of zero or less turns width fitting off, and
            // a maxLength of zero or less turns truncation off.
            textWidthLimit = a.getDimension(R.styleable.FontTextView_limitWidth, -1);
            maxLength = a.getInt(R.styleable.FontTextView_maxLength, -1);
            a.recycle();

            Typeface typeface = FontLoader.getInstance(context).getTypeface(typePath);
            if (typeface != null)
                setTypeface(typeface);
        }
    }

    /**
     * Stores the character cap used by setTextWithLimit instead of calling the TextView ems
     * setting.
     */
    @Override
    public void setMaxEms(int maxlength) {
        this.maxLength = maxlength;
    }

    /**
     * A positive limit is applied at once to the current text.
     */
    public void setTextWidthLimit(int textWidthLimit) {
        this.textWidthLimit = textWidthLimit;
        if (this.textWidthLimit > 0) {
            setTextWithLimit(getText());
        }
    }

    public void setTextWithLimit(CharSequence text) {
        if (text == null) {
            return;
        }

        if (maxLength > 0 && text.length() > maxLength) {
            // Example: a cap of 5 turns "HelloWorld" into "Hello..."; the result is a String, so
            // any spans are dropped.
            text = text.subSequence(0, maxLength) + "...";
        }
        if (textWidthLimit <= 0 || text.length() <= 0) {
            super.setText(text);
            return;
        }

        // A size this view shrank goes back to the size it had before, so a shorter text is not
        // left shrunk; a size set from outside since then is kept.
        if (unshrunkTextSize > 0 && getTextSize() == shrunkTextSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, unshrunkTextSize);
        }
        // Cleared so that only a shrink made by this call is remembered.
        unshrunkTextSize = 0;
        // Measured at the size just restored, before the new text is set.
        float suggestTextSize = calcFittingTextSize(text);
        setText(text);
        if (suggestTextSize > 0) {
            // Saves the size before shrinking so the next call can go back to it.
            unshrunkTextSize = getTextSize();
            shrunkTextSize = suggestTextSize;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, suggestTextSize);
        }
    }
}

/*
 * Compound view that inflates a layout holding an image and a text into itself and forwards the
 * icon and label setters to them; the custom dialog uses it for each button.
 */
package cn.ralravex.applestore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralravex.applestore.R;

public class ImageTextView extends LinearLayout
{
    private ImageView icon;
    private TextView label;
    public ImageTextView(Context context)
    {
        this(context, null);
    }

    /**
     * The inflated layout must contain views with the ids image and text, or the setters hit null
     * fields.
     */
    public ImageTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_image_and_text, this, true);
        icon = (ImageView) findViewById(R.id.image);
        label = (TextView) findViewById(R.id.text);
    }

    public void setImageResource(int res)
    {
        icon.setImageResource(res);
    }

    public void setText(String text)
    {
        label.setText(text);
    }
}

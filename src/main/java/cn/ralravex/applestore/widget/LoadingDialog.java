/*
 * Progress dialog that swaps in a layout whose image is a frame animation and starts it as soon as
 * the dialog is created. The dialog can be cancelled, and its touch events are reported as
 * unhandled.
 */
package cn.ralravex.applestore.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.ralravex.applestore.R;

public class LoadingDialog extends ProgressDialog {


    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        this.setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_loading_view);
        ImageView imageView = (ImageView) this.findViewById(R.id.iv_loading);

        // The cast fails unless the drawable of iv_loading in the layout is an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getDrawable();
        animationDrawable.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

}

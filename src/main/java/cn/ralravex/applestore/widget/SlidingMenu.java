/*
 * A DrawerLayout with touch locked. touchLocked starts true and this class never changes it, so
 * both touch hooks return false and drawers cannot be dragged open or shut. Any ACTION_DOWN that
 * reaches onTouchEvent closes the open drawers.
 */
package cn.ralravex.applestore.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlidingMenu extends DrawerLayout {

    private boolean touchLocked = true;

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingMenu(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchLocked) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The close happens before the lock check, so a touch on the layout itself shuts the
        // drawers even while touch is locked.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeDrawers();
        }
        if (touchLocked) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }
}

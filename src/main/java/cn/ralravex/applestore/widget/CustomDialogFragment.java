/*
 * Shows a translucent, title-less dialog with a row of icon-and-label buttons that slides in from
 * the top or bottom while the background fades in. newInstance puts the ids, icons and labels into
 * the arguments bundle and keeps the click listeners and the atTop flag in fields. onCreateView
 * then inflates the layout, builds one ImageTextView per id and starts the enter animation. By
 * default, button and background clicks run playExitAnimation, whose animation listener dismisses
 * the fragment when the slide-out ends. The hosting activity must implement
 * CustomDialogClickListener, which onAttach checks, because the default dismiss listener reports
 * clicked view ids to it.
 */
package cn.ralravex.applestore.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import cn.buding.common.util.DisplayUtil;
import cn.ralravex.applestore.R;

public class CustomDialogFragment extends DialogFragment
{
    protected LinearLayout rootLayout;
    protected LinearLayout buttonContainer;
    /**
     * Per-button click handlers, matched to the ids array by index; null means every button uses
     * dismissListener instead.
     */
    private View.OnClickListener[] listeners;
    /**
     * The attached activity, set in onAttach; package-visible so that DialogDismissClickListener
     * can report clicked ids to it.
     */
    CustomDialogClickListener clickListener;
    /**
     * Created in createContentView, so buttons must be added after that method runs, or buttons
     * without their own listener get null.
     */
    private View.OnClickListener dismissListener;
    /**
     * The frame around the button row; this view, not the row itself, is the one that slides in
     * and out.
     */
    private View buttonPanel;
    /**
     * Chooses the slide direction, and whether the blank area and the down_close control are
     * shown.
     */
    private boolean atTop;

    public CustomDialogFragment()
    {
    }

    /**
     * The background colour is set only here, so it fades in together with the panel sliding in
     * from the side that atTop picks.
     */
    private void playEnterAnimation()
    {
        Animation backgroundAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        rootLayout.setBackgroundResource(R.color.share_dialog_background);
        rootLayout.startAnimation(backgroundAnim);
        Animation buttonAnim = AnimationUtils.loadAnimation(getActivity(), atTop ? R.anim.slide_in_from_top : R.anim.slide_in_from_bottom);
        buttonPanel.startAnimation(buttonAnim);
    }

    /**
     * Dismissal happens through DismissAnimationListener when the panel's slide-out ends, and that
     * slide-out starts only if buttonPanel is non-null and visible; in any other case this method
     * fades the background without dismissing.
     */
    final void playExitAnimation()
    {
        Animation backgroundAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        rootLayout.startAnimation(backgroundAnim);
        Animation buttonAnim = AnimationUtils.loadAnimation(getActivity(), atTop ? R.anim.slide_out_to_top : R.anim.slide_out_to_bottom);
        buttonAnim.setAnimationListener(new DismissAnimationListener(this));
        if(buttonPanel != null && buttonPanel.getVisibility() == View.VISIBLE)
            buttonPanel.startAnimation(buttonAnim);
    }

    /**
     * Requires the layout to contain btn_container, fl_btn_container, blank and down_close. When
     * atTop is set, blank and down_close are hidden and down_close gets no listener; clicks on the
     * root always go to dismissListener.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container)
    {
        rootLayout = (LinearLayout)inflater.inflate(R.layout.fragment_custom_dialog, container, false);
        buttonContainer = (LinearLayout) rootLayout.findViewById(R.id.btn_container);
        buttonPanel = rootLayout.findViewById(R.id.fl_btn_container);
        applyHorizontalMargins(buttonContainer);
        View blank = rootLayout.findViewById(R.id.blank);
        View down_close = rootLayout.findViewById(R.id.down_close);
        blank.setVisibility(atTop ? View.GONE : View.VISIBLE);
        down_close.setVisibility(atTop ? View.GONE : View.VISIBLE);
        dismissListener = new DialogDismissClickListener(this);
        down_close.setOnClickListener(atTop ? null : dismissListener);
        rootLayout.setOnClickListener(dismissListener);
        return rootLayout;
    }

    /**
     * Form without per-button listeners, so every button reports its id to the activity and
     * dismisses the dialog.
     */
    public static CustomDialogFragment newInstance(boolean atTop, int[] ids, int[] resId, String[] labels)
    {
        return newInstance(atTop, ids, resId, labels, null);
    }

    /**
     * resId, labels and any non-null listeners need at least as many entries as ids, because
     * addButtons reads all of them at the same index.
     */
    public static CustomDialogFragment newInstance(boolean atTop, int[] ids, int[] resId, String[] labels, View.OnClickListener[] listeners)
    {
        CustomDialogFragment f = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putIntArray("ids", ids);
        args.putIntArray("icons", resId);
        args.putStringArray("names", labels);
        f.setArguments(args);
        f.setListeners(listeners);
        f.setAtTop(atTop);
        return f;
    }

    /**
     * Sets each side margin to 3% of the screen width; for example, a 1080-pixel screen gives
     * (int)(0.03 × 1080) = 32 pixels. It needs getActivity(), so call it only while the fragment
     * is attached.
     */
    private void applyHorizontalMargins(LinearLayout rl)
    {
        int margin = (int) (0.03f * DisplayUtil.getScreenWidth(getActivity()));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)rl.getLayoutParams();
        layoutParams.setMargins(margin, 0, margin, 0);
        rl.setLayoutParams(layoutParams);
        rl.requestLayout();
    }

    /**
     * Reads the arrays back from the arguments, so it relies on the fragment having been built
     * through newInstance; otherwise getArguments() returns null.
     */
    protected void populateButtons()
    {
        Bundle args = getArguments() ;
        int[] ids = args.getIntArray("ids");
        int[] resId = args.getIntArray("icons");
        String[] labels = args.getStringArray("names");
        addButtons(buttonContainer, ids, resId, labels, listeners);
    }

    /**
     * The order matters: createContentView sets buttonContainer and dismissListener, which
     * populateButtons uses, and playEnterAnimation needs rootLayout and buttonPanel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = createContentView(inflater, container);
        populateButtons();
        playEnterAnimation();
        return view;
    }

    /**
     * Fails at attach time with a descriptive ClassCastException, instead of failing on the first
     * click, when the activity does not implement the callback.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            clickListener = (CustomDialogClickListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement CustomDialogClickListener");
        }

    }

    /**
     * The translucent no-title theme lets the dimmed background layout show over the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

    }

    /**
     * Defaults to wrapping each listener, so a click also plays the exit animation.
     */
    protected void addButtons(LinearLayout rl, int[] ids, int[] resId, String[] labels, View.OnClickListener[] listeners)
    {
        addButtons(rl, ids, resId, labels, listeners, true);
    }

    /**
     * Each button gets weight 1, so the buttons share the row's width evenly. When listeners are
     * given, a button starts the exit animation and then runs its own listener, or runs only its
     * listener if attachDismissListener is false. Without listeners, a button uses
     * dismissListener.
     */
    protected  void addButtons(LinearLayout rl, int[] ids, int[] resId, String[] labels, View.OnClickListener[] listeners, boolean attachDismissListener)
    {
        for(int i = 0, len = ids.length; i < len; i++)
        {
            ImageTextView itv = new ImageTextView(getActivity());
            itv.setId(ids[i]);
            itv.setImageResource(resId[i]);
            itv.setText(labels[i]);
            if(listeners != null)
            {
                if(attachDismissListener)
                    itv.setOnClickListener(new DismissingClickListener(this, listeners[i]));
                else
                    itv.setOnClickListener(listeners[i]);
            }
            else
            {
                itv.setOnClickListener(dismissListener);
            }
            rl.addView(itv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Must be set before onCreateView runs, because the buttons read the array when they are
     * built.
     */
    public void setListeners(View.OnClickListener[] listeners)
    {
        this.listeners = listeners;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Read when the view is created and again on each exit animation.
     */
    public void setAtTop(boolean atTop)
    {
        this.atTop = atTop;
    }
}

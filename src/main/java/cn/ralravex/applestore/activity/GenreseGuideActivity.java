/*
 * Full-screen guide overlay titled with the "extra_title" text, which closes with a fade-out on
 * any touch.
 */
package cn.ralravex.applestore.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.buding.common.util.StringUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.widget.FontTextView;

public class GenreseGuideActivity extends BaseActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_genrese_guide;
	}
	
	protected void initTitle() {
		// The status-bar spacer is shown only when translucent status is supported.
		findViewById(R.id.fl_bar).setVisibility(supportsTranslucentStatus() ? View.VISIBLE : View.GONE);
		String title = getIntent().getStringExtra("extra_title");
		FontTextView view = (FontTextView) findViewById(R.id.guide_title);
		if (view != null && !StringUtil.isEmpty(title)) {
			view.setTextWithLimit(title);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event closes the screen, and overridePendingTransition swaps the default
		// exit animation for a fade.
		onBackPressed();
		overridePendingTransition(0, R.anim.fade_out);
		return super.onTouchEvent(event);
	}
}

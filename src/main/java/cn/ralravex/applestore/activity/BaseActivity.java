/*
 * Base for the app's activities. onCreate adds translucent status and navigation flags on newer
 * devices, then inflates the subclass layout through setContentLayout. Subclasses can opt into
 * enter and exit animations, which startActivity and finish apply. They can also name a back
 * target, which onBackPressed brings forward in place of the default back step. Resume and pause
 * are reported to MobclickAgent, and the share manager is released on destroy.
 */
package cn.ralravex.applestore.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import cn.ralravex.applestore.helper.ShareManager;
import cn.ralravex.applestore.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener
{
	@Override
	public void finish()
	{
		super.finish();
		if(this.isTransitionEnabled())
			this.overridePendingTransition(0, this.getExitAnimation());
	}
	
	protected abstract int getLayoutResId();
	
	protected boolean supportsTranslucentStatus()
	{		
		// True above API 19, so from API 20 onward.
		return Build.VERSION.SDK_INT > 19;
	}
	
	protected void setContentLayout()
	{
		// A layout id of 0 means nothing is inflated here, and the subclass sets its content some
		// other way.
		int layoutResId = this.getLayoutResId();
		if(layoutResId != 0) {
			this.setContentView(layoutResId);	
		}
	}
	
	protected Class getBackTargetClass()
	{
		return null;
	}

	/**
	 * Off by default; subclasses override this together with the animation getters.
	 */
	protected boolean isTransitionEnabled()
	{
		return false;
	}
	
	protected int getExitAnimation()
	{
		return 0;
	}
	
	protected int getEnterAnimation()
	{
		return 0;
	}
	
	@Override
	public void onBackPressed()
	{
		if(this.getBackTargetClass() == null) {
			super.onBackPressed();
		} else {
			Intent intent = new Intent(this, this.getBackTargetClass());
			// These flags reuse an existing back target instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(intent);
			this.finish();
		}
	}
	
	@Override
	public void onClick(View view)
	{
		// Only the back view is handled; every other id is ignored.
		switch(view.getId()) {
			case R.id.back:
				this.onBackPressed();
		    	return;
            default:
			return;
		}	
	}
	
	@Override
	@TargetApi(19)
	protected void onCreate(Bundle savedInstanceState)
	{
		// The translucent window flags are added before super.onCreate so they apply to the first layout.
		if(supportsTranslucentStatus()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);			
		}
		super.onCreate(savedInstanceState);
		this.setContentLayout();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ShareManager.getInstance(this).release(this);		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Writes a fixed entry before calling super, so the saved bundle always holds at least one
		// key.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// Applied after super.startActivity so the transition covers this launch; the outgoing
		// screen always uses fade_out.
		if(this.isTransitionEnabled())
			this.overridePendingTransition(this.getEnterAnimation(), R.anim.fade_out);
	}

}

/*
 * Runs the splash screen and picks the next screen: GuideActivity when the "been used" flag for
 * the current version code is unset, otherwise MainActivity. One Handler drives the timing, with
 * this activity as a Runnable that jumps to the next screen and SplashAdRunnable posted alongside
 * it. finish and onDestroy remove both callbacks, so no jump fires after the screen is gone.
 * Tapping the ad opens it according to its screen type, and tapping the skip text jumps at once.
 */
package cn.ralravex.applestore.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.buding.common.util.IntentUtil;
import cn.buding.common.util.PackageUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.config.AdvertManager;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.helper.SharedPrefs;
import cn.ralravex.applestore.model.Advert;

public class SplashActivity extends BaseActivity implements Runnable {

	/**
	 * Set in onCreate and read in onResume to work out how much of the three-second splash time
	 * remains.
	 */
	private long startTime;
	Handler handler = new Handler();

	ImageView adImage;
	private TextView jumpOutView;
	private Runnable advertRunnable = new SplashAdRunnable(this);
	boolean beenUsed;
	AdvertManager advertManager;
	View advertView;

	/**
	 * Without an ad this falls through to the normal next screen. Type 0 opens the url in
	 * WebViewActivity with back-to-main enabled, type 1 hands it to IntentUtil.openUrl, and type 3
	 * sends a VIEW intent only for urls starting with "qm-pp". Any other type, or a type 3 url
	 * with another prefix, leaves the splash in place. Exceptions, such as no activity matching
	 * the intent, are swallowed.
	 */
	private void openAdvert() {
		Advert advert = advertManager.getAdvert();
		if (advert == null) {
			gotoNextScreen();
			return;
		}
		try {
			int type = advert.screen_type;
			String url = advert.screen_url;
			
			switch (type) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("extra_url", url);
				intent.putExtra("extra_back_to_main_enabled", true);
				intent.setClass(this, WebViewActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				IntentUtil.openUrl(this, url);
				finish();
				break;
			case 3:
				if (url.startsWith("qm-pp")) {
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					finish();
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	private void gotoNextScreen() {
		if (!beenUsed) {
			Intent guideIntent = new Intent(this, GuideActivity.class);
			startActivity(guideIntent);
		} else {
			Intent mainIntent = new Intent(this, MainActivity.class);
			startActivity(mainIntent);
		}
		finish();
	}

	private void cancelPendingJumps() {
		// Both runnables must be removed; either one left queued could start a second screen after
		// this one has already navigated away.
		handler.removeCallbacks(this);
		handler.removeCallbacks(advertRunnable);
	}

	@Override
	public void finish() {
		cancelPendingJumps();
		super.finish();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_splash;
	}

	protected void initViews() {
		advertView = findViewById(R.id.advert);
		advertManager = AdvertManager.getInstance(this);
		adImage = (ImageView) findViewById(R.id.ad_image);
		jumpOutView = (TextView) findViewById(R.id.jump_out);

		adImage.setOnClickListener(this);
		jumpOutView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.jump_out:
			gotoNextScreen();
			break;
		case R.id.ad_image:
			openAdvert();
			break;
		default:
			super.onClick(view);;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		
		// The key is prefixed with the version code, so version 12 reads "12key_been_used". A flag
		// stored under an earlier version code is not found, which sends that user to the guide
		// again.
		String packageVersion = "" + PackageUtil.getVersionCode(this);
		beenUsed = SharedPrefs.getBoolean(this, packageVersion + "key_been_used");

		advertManager.clear();

		startTime = System.currentTimeMillis();
		handler.postDelayed(this, 1000);
		handler.postDelayed(advertRunnable, 900);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelPendingJumps();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		AppManager.getInstance(this).loadInstalledPackages();

		// Remaining time out of 3000 ms since onCreate, clamped at zero. Resuming 500 ms after
		// start gives a delay of 2500, and the jump is posted at 2550 ms. Resuming after 4000 ms
		// gives a delay of 0 and a 50 ms jump.
		long delta = 3000 - (System.currentTimeMillis() - startTime);
		long delay = delta >= 0 ? delta : 0;
		
		if (delay > 2000) {
			handler.postDelayed(advertRunnable, 1000 - delay);
		} 
		handler.post(advertRunnable);
		
		handler.postDelayed(this, delay + 50);
	}

	@Override
	public void run() {
		gotoNextScreen();
	}
}

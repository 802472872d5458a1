/*
 * Binds one download's progress callbacks to a list row's views and its ClassifyAppInfo model. The
 * views and model are handed in through setters, and each DownloadItem callback first writes
 * progress, speed or state into the model, then touches the views only if the binder's position
 * lies within the ListView's visible range. refresh redraws the row from the model according to
 * its state. onStart must run before onProgress so the speed timer has a start time, and onFinish
 * also saves the state and starts the APK install.
 */
package cn.ralravex.applestore.service;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.config.IntentLauncher;
import cn.ralravex.applestore.download.DownloadItem;
import cn.ralravex.applestore.download.DownloadTask;
import cn.ralravex.applestore.helper.FileSizeFormatter;
import cn.ralravex.applestore.model.ClassifyAppInfo;

public class DownloadViewBinder implements DownloadItem {
	/**
	 * Time of the previous progress callback, or of onStart, used as the start of each speed
	 * interval.
	 */
	private long lastTime;
	private ProgressBar progressBar;

	private Context context;
	private int position;

	private TextView sizeText;
	private TextView speedText;

	private View downloadView;
	private View pauseView;
	private TextView actionButton;

	private ClassifyAppInfo appInfo;

	private ColorStateList stateTextColors;
	private int blueColor;
	private int redColor;
	private AppManager appManager;
	private IntentLauncher intentLauncher;

	private ListView listView;

	public DownloadViewBinder(Context context, int position, ListView listView) {
		this.position = position;
		this.context = context;

		Resources resources = this.context.getResources();
		stateTextColors = resources.getColorStateList(R.color.download_state_text_color);
		blueColor = resources.getColor(R.color.theme_color_light_blue);
		redColor = resources.getColor(R.color.theme_color_dark_red);
		appManager = AppManager.getInstance(this.context);
		intentLauncher = IntentLauncher.getInstance(this.context);
		this.listView = listView;
	}

	/**
	 * Bytes assumed to arrive between two progress callbacks: 1/200 of the total, but at least
	 * 4096. For example 1,000,000 bytes gives 5000, while 100,000 gives 500 and so 4096.
	 */
	private long computeSampleSize(long size) {
		return Math.max(4096, size / 200);
	}

	/**
	 * Restyles the row from appInfo.state; it does nothing until the model, action button, pause
	 * view and download view are all set.
	 */
	public void refresh() {
		if (appInfo == null) {
			return;
		}
		if (actionButton == null) {
			return;
		}
		if (pauseView == null || downloadView == null) {
			return;
		}
		progressBar.setProgress(appInfo.getProgress());
		// Only state 4 shows the fixed paused label and the red bar; every other state shows the
		// stored speed with the blue bar.
		if (appInfo.state != 4) {
			speedText.setText(appInfo.getSpeed());
			progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_blue));
		} else {
			speedText.setText("已暂停");
			progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_red));
		}
		// A disabled button shows a fixed placeholder instead of the state text.
		if (actionButton.isEnabled()) {
			actionButton.setText(appManager.getStateText(appInfo.state));
		} else {
			actionButton.setText("暂无");
		}

		// States 1, 6 and the default share green styling with the download view shown; 2 and 3
		// use blue; 4, 5 and 7 (the state onFailed sets) swap to the pause view in red, and only 4
		// and 5 also rewrite the size text.
		switch (appInfo.state) {
		case 1:
		case 6:
			downloadView.setVisibility(View.VISIBLE);
			pauseView.setVisibility(View.GONE);
			actionButton.setTextColor(stateTextColors);
			actionButton.setBackgroundResource(R.drawable.shape_round_stroke_rantangle_green);
			break;
		case 2:
		case 3:
			downloadView.setVisibility(View.VISIBLE);
			pauseView.setVisibility(View.GONE);
			actionButton.setTextColor(blueColor);
			actionButton.setBackgroundResource(R.drawable.shape_round_stroke_rantangle_blue);
			break;
		case 4:
		case 5:
			if (sizeText != null) {
				// Received bytes, formatted short, followed by a slash and the app's listed file
				// size.
				String size = FileSizeFormatter.formatSizeShort(context, appInfo.getProgressSize());
				sizeText.setText(size + "/" + appInfo.app_filesize);
			}
			downloadView.setVisibility(View.GONE);
			pauseView.setVisibility(View.VISIBLE);
			actionButton.setTextColor(redColor);
			actionButton.setBackgroundResource(R.drawable.shape_round_stroke_rantangle_red);
			break;
		case 7:
			downloadView.setVisibility(View.GONE);
			pauseView.setVisibility(View.VISIBLE);
			actionButton.setTextColor(redColor);
			actionButton.setBackgroundResource(R.drawable.shape_round_stroke_rantangle_red);
			break;
		default:
			downloadView.setVisibility(View.VISIBLE);
			pauseView.setVisibility(View.GONE);
			actionButton.setTextColor(stateTextColors);
			actionButton.setBackgroundResource(R.drawable.shape_round_stroke_rantangle_green);
			break;
		}
	}

	/**
	 * Points the visibility checks at the row the binder is now bound to, since one binder per
	 * download URL is shared by every list that shows the app.
	 */
	public void setPosition(int position, ListView listView) {
		this.position = position;
		this.listView = listView;
	}

	public void setPauseView(View pauseView) {
		this.pauseView = pauseView;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setActionButton(TextView actionButton) {
		this.actionButton = actionButton;
	}

	@Override
	public void onStart(DownloadTask task) {
		lastTime = System.currentTimeMillis();
	}

	@Override
	public void onProgress(DownloadTask task, long currentProgress, long progressMax) {

		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		
		// The model is updated before the visibility check so an off-screen row still has current
		// progress when refresh later redraws it.
		if(appInfo != null) {
				// Percentage of progressMax, kept in floating point by the multiply by 1.0; for
				// example 512 of 2048 gives 25.
				appInfo.setProgress((int) ((currentProgress * 1.0 / progressMax) * 100));
				appInfo.setProgressSize(currentProgress);
		}
		
		// only update views while the item is on screen
		if (position < first || position > last) {
			return;
		}
		if (progressBar != null) {
			progressBar.setProgress((int) ((currentProgress * 1.0 / progressMax) * 100));
		}
		if (sizeText != null && appInfo != null) {
			String size = FileSizeFormatter.formatSizeShort(context, currentProgress);
			sizeText.setText(size + "/" + appInfo.app_filesize);
		}
		long currentTime = System.currentTimeMillis();
		// Two callbacks within one millisecond count as 1 ms apart.
		long costTime = Math.max(1, currentTime - lastTime);
		long sampleSize = computeSampleSize(progressMax);
		if (speedText != null && appInfo != null && appInfo.state != 4) {
			// Speed is one sample's bytes over the elapsed seconds, not the bytes actually
			// received in the interval; for example 5000 bytes in 500 ms gives 10000 bytes per
			// second.
			speedText.setText(FileSizeFormatter.formatSize(context, (int) (sampleSize / (costTime / 1000.0))) + "/s");
		}
		// The speed string is stored in the model whatever the state, for refresh to show later.
		appInfo.setSpeed(FileSizeFormatter.formatSize(context, (int) (sampleSize / (costTime / 1000.0))) + "/s");
		// Resetting after the views are written makes the next interval start from this callback.
		lastTime = System.currentTimeMillis();
	}

	public void setAppInfo(ClassifyAppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public void setDownloadView(View downloadView) {
		this.downloadView = downloadView;
	}

	public void setSpeedText(TextView speedText) {
		this.speedText = speedText;
	}

	@Override
	public void onFinish(DownloadTask task) {
		if (appInfo != null) {
			// The state is set to 6, the install started and the state saved whether or not the
			// row is on screen; only the redraw depends on visibility.
			appInfo.setState(6);
			intentLauncher.installApk(appInfo.app_download);
		}
		appManager.saveAppState(appInfo);
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		
		if (position < first || position > last) {
			return;
		}
		refresh();
	}

	public void setSizeText(TextView sizeText) {
		this.sizeText = sizeText;
	}

	@Override
	public void onFailed(DownloadTask task) {
		if (appInfo != null) {
			// A failure clears progress to 0 and sets state 7, which refresh draws with the pause
			// view in red.
			appInfo.setProgress(0);
			appInfo.setState(7);
		}
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		
		if (position < first || position > last) {
			return;
		}
		refresh();
	}

	@Override
	public void onPaused(DownloadTask task) {
		// No state changes here; only the stored speed text is zeroed before a visible row is
		// redrawn.
		appInfo.setSpeed("0.00B/s");
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();

		if (position < first || position > last) {
			return;
		}
		refresh();
	}
}

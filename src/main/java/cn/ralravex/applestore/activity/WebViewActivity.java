/*
 * Shows a web page with a title bar and share and close buttons. createListener hands this
 * activity to the base class as its WebViewCallback. Page titles replace the title text unless an
 * intent title was given and the view is still on its first page. A WebViewHolder is exposed to
 * page scripts, and each share button id sends the current title and url through its share
 * channel.
 */
package cn.ralravex.applestore.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.buding.common.util.StringUtil;
import cn.buding.share.ShareChannel;
import cn.buding.share.ShareEntity;
import cn.buding.share.ShareHandler;
import cn.ralravex.applestore.helper.ShareManager;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.helper.ShareChannelHelper;
import cn.ralravex.applestore.widget.CustomDialogClickListener;
import cn.ralravex.applestore.widget.FontTextView;

public class WebViewActivity extends BaseWebViewActivity implements View.OnClickListener, WebViewCallback, CustomDialogClickListener {

	private String url;
	private String title;
	private String summary;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_webview;
	}

	@Override
	protected Class getBackTargetClass() {
		// SplashActivity sets this flag for type 0 ads, and with it set the back target becomes
		// MainActivity; otherwise it is null.
		return getIntent().getBooleanExtra("extra_back_to_main_enabled", false) ? MainActivity.class : null;
	}
	
	@Override
	public void onBackPressed() {
		// Back walks the page history first and leaves the activity only from the first page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share:
			ShareChannelHelper.prepareShareChannels(this);
			break;
		case R.id.close:
			finish();
			break;
		default:
			super.onClick(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept in a field so the later title callbacks can tell whether the intent supplied a
		// title.
		extraTitle = getIntent().getStringExtra("extra_title");
		if (extraTitle != null) {
			setTitleText(extraTitle);
		}

		setBackgroundColorAll(getResources().getColor(R.color.theme_color_green));
		addLeftIcon(R.id.back, R.drawable.ic_back_white).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		
		webView.addJavascriptInterface(new WebViewHolder(this), "initShareContent");
	}

	private String extraTitle;
	
	@Override
	protected WebViewCallback createListener() {
		return this;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The last finished url becomes the share link.
		this.url = url;
		// The page title replaces the text only when it is non-empty and either history exists or
		// no intent title was given. An intent title therefore holds only on the first page. The
		// size is set to 20 before the text changes.
		if (!StringUtil.isEmpty(view.getTitle()) && (view.canGoBack() || StringUtil.isEmpty(extraTitle))) {
			((FontTextView) titleContainer.findViewById(R.id.title)).setTextSize(20);
			setTitleText(view.getTitle());
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// Stored even when it is not displayed, because shareToPlatform uses it.
		this.title = title;
		if (!StringUtil.isEmpty(title) && (view.canGoBack() || StringUtil.isEmpty(extraTitle))) {
			((FontTextView) titleContainer.findViewById(R.id.title)).setTextSize(20);
			setTitleText(title);
		}
	}

	/**
	 * A missing title, summary or url becomes an empty string, and Weibo gets an image-type
	 * element. QQ and QZone take the network-image path, while other channels use the launcher
	 * icon.
	 */
	private void shareToPlatform(final ShareChannel channel) {
		final ShareHandler shareHandler = ShareManager.getInstance(this).getShareHandler(this, channel);
		ShareEntity shareEntity = new ShareEntity(ShareEntity.Type.WEBVIEW);
		
		shareEntity.setTitle(TextUtils.isEmpty(title) ? "" : title)
				.setSummary(TextUtils.isEmpty(summary) ? "" : summary)
				.setUrl(TextUtils.isEmpty(url) ? "" : url)
				.setCustomElement(ShareChannel.WEIBO, ShareEntity.Type.IMAGE);
		
		if (channel == ShareChannel.QQ || channel == ShareChannel.QZONE) {
			shareEntity.setImageByNetUrl("");
		} else {
			shareEntity.setImageByLocalRes(R.drawable.ic_launcher);
		}
		
		shareHandler.share(shareEntity);
	}

	@Override
	public void onButtonClick(int id) {
		// Ids other than these four are ignored.
		switch(id) {
		case R.id.weixin:
			shareToPlatform(ShareChannel.WEIXIN);
			break;
		case R.id.weibo:
			shareToPlatform(ShareChannel.WEIBO);
			break;
		case R.id.friend_circle:
			shareToPlatform(ShareChannel.FRIEND_CIRCLE);
			break;
		case R.id.qq:
			shareToPlatform(ShareChannel.QQ);
			break;
		}
	}
}

package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;
import cn.buding.common.json.Optional;

/**
 * Reply of /app/getAppInfo: one app with its screenshots.
 */
public class AppDetail implements JSONBean {
	private static final long serialVersionUID = -4127352870965112348L;

	/**
	 * The app fields of ClassifyAppInfo plus the screenshots; isFav is set by the client.
	 */
	public static class AppDetailModel extends ClassifyAppInfo {
		private static final long serialVersionUID = 7763120541395638017L;
		public Image[] app_sceenshot;
		@Optional
		public boolean isFav;
		public Image[] getApp_sceenshot() {
			return app_sceenshot;
		}
		public void setFav(boolean isFav) {
			this.isFav = isFav;
		}
	}

	/**
	 * One screenshot, given only by its image URL.
	 */
	public static class Image implements JSONBean {
		private static final long serialVersionUID = 2290345619862045411L;
		public String url;
	}

	/**
	 * The app itself. Its screenshots are in data.app_sceenshot.
	 */
	public AppDetailModel data;
}

/*
 * Wraps a nested Version bean holding a download URL, tip text and an int version in data. Here
 * the version is an int, unlike the version strings in ClassifyAppInfo, so callers can compare it
 * as a number.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;

public class NewVersion implements JSONBean{
	public static class Version implements JSONBean{
		public String downloadurl;
		public String tips;
		public int version;
		public String getDownloadurl() {
			return downloadurl;
		}
		public String getTips() {
			return tips;
		}
		public int getVersion() {
			return version;
		}
		public void setDownloadurl(String downloadurl) {
			this.downloadurl = downloadurl;
		}
		public void setTips(String tips) {
			this.tips = tips;
		}
		public void setVersion(int version) {
			this.version = version;
		}
	
	}
	public Version data;
	public Version getData() {
		return data;
	}
	public void setData(Version data) {
		this.data = data;
	}
	
}

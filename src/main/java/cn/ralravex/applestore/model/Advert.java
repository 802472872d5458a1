/*
 * Four public fields, screen_url, screen_type, show_ad and screen_img, each with a getter and
 * setter that read or write the field directly with no checks. Null strings and any int for
 * screen_type pass through unchanged.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;

public class Advert implements JSONBean {
	private static final long serialVersionUID = -7337506858971376258L;
	public String screen_url;
	public int screen_type;
	public boolean show_ad;// 是否显示广告
	public String screen_img;
	public String getScreen_img() {
		return screen_img;
	}
	public int getScreen_type() {
		return screen_type;
	}
	public String getScreen_url() {
		return screen_url;
	}

	public boolean isShow_ad() {
		return show_ad;
	}
	public void setScreen_img(String screen_img) {
		this.screen_img = screen_img;
	}
	public void setScreen_type(int screen_type) {
		this.screen_type = screen_type;
	}
	public void setScreen_url(String screen_url) {
		this.screen_url = screen_url;
	}
	public void setShow_ad(boolean show_ad) {
		this.show_ad = show_ad;
	}

}

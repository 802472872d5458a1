/*
 * Wraps an array of ClassifyAppInfo in data; the getter and setter hand the same array reference
 * in and out.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;

public class AppUpdate implements JSONBean {
	public ClassifyAppInfo[] data;

	public ClassifyAppInfo[] getData() {
		return data;
	}

	public void setData(ClassifyAppInfo[] data) {
		this.data = data;
	}
	

	
}

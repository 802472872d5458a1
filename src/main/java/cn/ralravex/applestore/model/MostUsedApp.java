/*
 * Wraps an array of ClassifyAppInfo in data, passing the array reference through its getter and
 * setter.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;

public class MostUsedApp implements JSONBean {
	public ClassifyAppInfo[] data;

	public ClassifyAppInfo[] getData() {
		return data;
	}

	public void setData(ClassifyAppInfo[] data) {
		this.data = data;
	}

}

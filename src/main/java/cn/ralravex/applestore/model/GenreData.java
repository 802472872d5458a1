/*
 * Wraps a single IndexApp.Classify in data, reusing that nested genre type rather than declaring
 * its own.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;

public class GenreData implements JSONBean {
	public IndexApp.Classify data;

	public IndexApp.Classify getData() {
		return data;
	}

	public void setData(IndexApp.Classify data) {
		this.data = data;
	}

}

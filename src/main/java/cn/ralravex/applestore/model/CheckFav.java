/*
 * Wraps a nested Update bean whose only field is the boolean update, read as getData().isUpdate(),
 * which fails with a NullPointerException while data is null.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;

public class CheckFav implements JSONBean {
	public Update data;

	public Update getData() {
		return data;
	}

	public void setData(Update data) {
		this.data = data;
	}
	public static class Update implements JSONBean {
		public boolean update;

		public boolean isUpdate() {
			return update;
		}

		public void setUpdate(boolean update) {
			this.update = update;
		}
	}

}

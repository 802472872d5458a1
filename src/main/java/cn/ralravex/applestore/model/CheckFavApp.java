/*
 * Wraps a nested CheckFavAppModel holding an int isfav in data, so callers test the flag against
 * numbers, not true or false.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;

public class CheckFavApp implements JSONBean {
	public CheckFavAppModel data;

	public CheckFavAppModel getData() {
		return data;
	}

	public void setData(CheckFavAppModel data) {
		this.data = data;
	}

	public static class CheckFavAppModel implements JSONBean {
		/**
		 * Any int is accepted; this class gives no meaning to particular values.
		 */
		public int isfav;

		public int getIsfav() {
			return isfav;
		}

		public void setIsfav(int isfav) {
			this.isfav = isfav;
		}

	}

}

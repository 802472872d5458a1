/*
 * Keeps a second profile, a WeiXinUserModel with head image URL, nickname and account_secret_info.
 * It is stored as a serialized string under its own preference key, separate from the User entry.
 * readFromPref, writeToPref, equals and hashCode follow the same steps as in User. isEmpty,
 * however, checks only that data exists and account_secret_info is non-empty, with no login flag.
 */
package cn.ralravex.applestore.model;

import android.content.Context;

import cn.buding.common.json.JSONBean;
import cn.buding.common.util.PrefUtil;
import cn.buding.common.util.SerializeUtil;
import cn.buding.common.util.StringUtil;

/**
 * 用户
 * 
 */
public class WeiXinUser implements JSONBean {
	private static final long serialVersionUID = 6515451490287623660L;

	private static final String PREF_KEY_LOGINED_WEIXIN_USER = "pref_key_logined_weixin_user";

	/**
	 * Keeps the deserialized object only if it is a WeiXinUser, so the result is either one or
	 * null.
	 */
	public static WeiXinUser readFromPref(Context context) {
		Object object = SerializeUtil.deserialize(PrefUtil.getInstance(context).getString(
				PREF_KEY_LOGINED_WEIXIN_USER));
		if ((object instanceof WeiXinUser)) {
			object = (WeiXinUser) object;
		} else {
			object = null;
		}
		return (WeiXinUser) object;
	}

	/**
	 * An empty serialized string removes the key instead of storing an empty value.
	 */
	public static void writeToPref(Context context, WeiXinUser user) {
		String serialized = SerializeUtil.serialize(user);
		if (StringUtil.isEmpty(serialized)) {
			PrefUtil.getInstance(context)
					.remove(PREF_KEY_LOGINED_WEIXIN_USER);
		} else {
			PrefUtil.getInstance(context).putString(
					PREF_KEY_LOGINED_WEIXIN_USER, serialized);
		}
	}

	public WeiXinUserModel data;

	/**
	 * Equal only for the same runtime class, and then when both data are null or the models are
	 * equal.
	 */
	public boolean equals(Object obj) {
		boolean equal = true;
		if (this == obj)
			return true;
		if (obj == null)
			equal = false;
		else if (getClass() != obj.getClass())
			equal = false;
		else {
			WeiXinUser other = (WeiXinUser) obj;
			if (this.data == null) {
				if (other.data != null)
					equal = false;
			} else if (!this.data.equals(other.data))
				equal = false;
		}
		return equal;
	}

	public WeiXinUserModel getData() {
		return this.data;
	}

	/**
	 * Hashes data alone, matching equals; null data gives 31.
	 */
	public int hashCode() {
		int i = 0;
		if (this.data == null)
			i = 0;
		else
			i = this.data.hashCode();
		return i + 31;
	}

	/**
	 * Empty when data is null or account_secret_info fails StringUtil.isNotEmpty.
	 */
	public boolean isEmpty() {
		return (this.data == null) || (!StringUtil.isNotEmpty(this.data.account_secret_info));
	}

	public void setData(WeiXinUserModel data) {
		this.data = data;
	}

	public static class WeiXinUserModel implements JSONBean {

		public String headimgurl;
		public String nickname;
		public String account_secret_info;

		/**
		 * Returns false at the first mismatch in account_secret_info or headimgurl, then compares
		 * nickname. A null string matches only null.
		 */
		public boolean equals(Object obj) {
			boolean equal = true;
			if (this == obj)
				return true;
			if (obj == null)
				equal = false;
			else if (getClass() != obj.getClass())
				equal = false;
			else {
				WeiXinUserModel other = (WeiXinUserModel) obj;
				if (this.account_secret_info == null) {
					if (other.account_secret_info != null)
						return false;
				} else if (!this.account_secret_info.equals(other.account_secret_info))
					return false;
				if (this.headimgurl == null) {
					if (other.headimgurl != null)
						return false;
				} else if (!this.headimgurl.equals(other.headimgurl))
					return false;
				if (this.nickname == null){
					if (other.nickname != null){
						equal = false;
					}
				} else if (!this.nickname.equals(other.nickname)){
					equal = false;
				}
			}
			return equal;
		}

		public String getAccount_secret_info() {
			return this.account_secret_info;
		}

		public String getHeadimgurl() {
			return this.headimgurl;
		}

		public String getNickname() {
			return this.nickname;
		}

		/**
		 * Uses the same multiplier of 31 as UserModel but has no boolean term and does not
		 * multiply after nickname. Example: with all three strings null, j = 961 and k = 29791,
		 * and the result is 29791.
		 */
		public int hashCode() {
			int i = 0;
			if (this.account_secret_info == null)
				i = 0;
			else
				i = this.account_secret_info.hashCode();
			int j = 31 * (i + 31);
			if (this.headimgurl == null)
				i = 0;
			else {
				i = this.headimgurl.hashCode();
			}
			int k = 31 * (i + j);
			if (this.nickname == null)
				i = 0;
			else
				i = this.nickname.hashCode();
			return k + i;
		}


		public void setAccount_secret_info(String account_secret_info) {
			this.account_secret_info = account_secret_info;
		}

		public void setHeadimgurl(String headimgurl) {
			this.headimgurl = headimgurl;
		}

	
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}
}

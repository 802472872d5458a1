/*
 * Holds the signed-in user's profile, a UserModel with head image URL, nickname, account id and
 * login flag. It persists the profile in preferences as one serialized string under a fixed key.
 * writeToPref stores the serialized User, or removes the key when serialization yields an empty
 * string, and readFromPref turns the string back into a User. equals and hashCode on both classes
 * work by field values, so a copy read back equals the stored one when every field matches.
 * isEmpty decides whether the stored user counts as logged in.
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
public class User implements JSONBean {
	private static final long serialVersionUID = 6515451490287623660L;

	private static final String PREF_KEY_LOGINED_USER = "pref_key_logined_user";

	/**
	 * Whatever deserialize returns is kept only if it is a User, so the result is either a User or
	 * null and the final cast cannot throw.
	 */
	public static User readFromPref(Context context) {
		Object object = SerializeUtil.deserialize(PrefUtil.getInstance(context).getString(
				PREF_KEY_LOGINED_USER));
		if ((object instanceof User)) {
			object = (User) object;
		} else {
			object = null;
		}
		return (User) object;
	}

	/**
	 * An empty serialized string clears the key instead of writing an empty value, so the stored
	 * entry is removed.
	 */
	public static void writeToPref(Context context, User user) {
		String serialized = SerializeUtil.serialize(user);
		if (StringUtil.isEmpty(serialized)) {
			PrefUtil.getInstance(context)
					.remove(PREF_KEY_LOGINED_USER);
		} else {
			PrefUtil.getInstance(context).putString(
					PREF_KEY_LOGINED_USER, serialized);
		}
	}

	public UserModel data;

	/**
	 * Equal only for the same runtime class, since getClass is compared, and then when both data
	 * are null or the UserModels are equal.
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
			User other = (User) obj;
			if (this.data == null) {
				if (other.data != null)
					equal = false;
			} else if (!this.data.equals(other.data))
				equal = false;
		}
		return equal;
	}

	public UserModel getData() {
		return this.data;
	}

	/**
	 * Hashes data alone, matching equals; null data gives 0 + 31 = 31.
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
	 * Empty when data is null, when account_id fails StringUtil.isNotEmpty, or when islogin is
	 * false; a non-empty user needs all three to pass.
	 */
	public boolean isEmpty() {
		return (this.data == null) || (!StringUtil.isNotEmpty(this.data.account_id))
				|| (!this.data.islogin);
	}

	public void setData(UserModel data) {
		this.data = data;
	}

	public static class UserModel implements JSONBean {

		public String headimgurl;
		public String nickname;
		public String account_id;
		public boolean islogin;


		/**
		 * Returns false at the first mismatch in account_id or headimgurl, then compares islogin
		 * and nickname. A null string matches only null.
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
				UserModel other = (UserModel) obj;
				if (this.account_id == null) {
					if (other.account_id != null)
						return false;
				} else if (!this.account_id.equals(other.account_id))
					return false;
				if (this.headimgurl == null) {
					if (other.headimgurl != null)
						return false;
				} else if (!this.headimgurl.equals(other.headimgurl))
					return false;
				if (this.islogin != other.islogin)
					equal = false;
				else if (this.nickname == null) {
					if (other.nickname != null)
						equal = false;
				} else if (!this.nickname.equals(other.nickname))
					equal = false;
			}
			return equal;
		}

		public String getAccount_id() {
			return this.account_id;
		}

		public String getHeadimgurl() {
			return this.headimgurl;
		}

		public String getNickname() {
			return this.nickname;
		}

		/**
		 * Uses a multiplier of 31 over account_id, headimgurl, islogin and nickname. Null strings
		 * count as 0, and islogin counts as 1231 or 1237, the values Boolean.hashCode uses.
		 * Example: with all strings null and islogin false, j = 31*31 = 961, k = 31*961 = 29791, m
		 * = 31*(1237 + 29791) = 961868, and the result is 961868. Overflow wraps silently.
		 */
		public int hashCode() {
			int i = 0;
			if (this.account_id == null)
				i = 0;
			else
				i = this.account_id.hashCode();
			int j = 31 * (i + 31);
			if (this.headimgurl == null)
				i = 0;
			else {
				i = this.headimgurl.hashCode();
			}
			int k = 31 * (i + j);
			int m = 31 * ((this.islogin ? 1231 : 1237) + k);
			if (this.nickname == null)
				i = 0;
			else
				i = this.nickname.hashCode();
			return m + i;
		}

		public boolean isIslogin() {
			return this.islogin;
		}

		public void setAccount_id(String account_id) {
			this.account_id = account_id;
		}

		public void setHeadimgurl(String headimgurl) {
			this.headimgurl = headimgurl;
		}

		public void setIslogin(boolean islogin) {
			this.islogin = islogin;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}
}

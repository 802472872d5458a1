/*
 * Process-wide holder of the logged-in User, cached in memory and persisted to preferences; an
 * empty User stands for logged out. Reads load lazily from preferences, writes save only when the
 * user changes, and logout clears both the User and the stored WeiXinUser.
 */
package cn.ralravex.applestore.helper;

import android.content.Context;

import cn.buding.common.util.StringUtil;
import cn.ralravex.applestore.model.User;
import cn.ralravex.applestore.model.WeiXinUser;

public class UserSession {

	private static volatile UserSession instance;

	private User user;
	private Context appContext;

	private UserSession(Context context) {
		appContext = context.getApplicationContext();
	}

	public static UserSession getInstance(Context context) {
		if (instance == null) {
			synchronized (UserSession.class) {
				if (instance == null) {
					instance = new UserSession(context);
				}
			}
		}
		return instance;
	}

	public synchronized User getUser() {
		if (user == null) {
			user = User.readFromPref(appContext);
		}
		// getUser never returns null: with nothing stored, it caches a fresh empty User.
		if (user == null) {
			user = new User();
		}
		return user;
	}

	public synchronized void setUser(User user) {
		if (user == null) {
			user = new User();
		}
		// Skips the preference write when the new user equals the cached one.
		if (!user.equals(this.user)) {
			this.user = user;
			User.writeToPref(appContext, user);
		}
	}

	public synchronized String getAccountId() {

		// Reads the stored user directly instead of the cached field, and returns an empty string
		// when it is absent.
		User stored = User.readFromPref(appContext);
		if (stored != null) {
			if (stored.data != null) {
				return stored.data.account_id;
			}
		}
		return "";
	}

	public void updateUser(User user) {
		if (user == null || user.isEmpty()) {
			setUser(null);
		} else {
			setUser(user);
		}
	}

	public boolean isLoggedIn(Context context) {
		return !getUser().isEmpty();
	}

	public synchronized String getWeixinSecret() {

		WeiXinUser stored = WeiXinUser.readFromPref(appContext);
		if (stored != null) {
			if (stored.data != null) {
				return stored.data.account_secret_info;
			}
		}
		return "";

	}

	/**
	 * Unlike getAccountId, this returns null rather than an empty string when no account id is
	 * available.
	 */
	public String getAccountIdIfLoggedIn(Context context) {
		if (isLoggedIn(context)) {
			User user = getUser();
			if (user.data != null && StringUtil.isNotEmpty(user.data.account_id)) {
				return "" + user.data.account_id;
			}
		}
		return null;
	}

	public void logout() {
		setUser(null);
		WeiXinUser.writeToPref(appContext, new WeiXinUser());
	}
}

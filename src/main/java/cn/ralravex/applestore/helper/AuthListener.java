/*
 * Callbacks reporting how a login ends: cancelled, failed, or succeeded with a User.
 */
package cn.ralravex.applestore.helper;

import cn.ralravex.applestore.model.User;

public interface AuthListener {
    public void onAuthCancelled();
    public void onAuthFailed();
    public void onAuthSuccess(User user);
}

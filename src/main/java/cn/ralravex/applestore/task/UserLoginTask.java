/*
 * Logs a user in from a weixin token with two requests: the token fetches a WeiXinUser, which is
 * saved to preferences, and its account_secret_info is then sent in the login request. doRequest
 * returns 1 only for a non-empty User; a missing request, an empty WeiXinUser or an empty login
 * reply gives -1.
 */
package cn.ralravex.applestore.task;

import android.content.Context;

import cn.buding.common.exception.CustomException;
import cn.buding.common.net.ApiRequest;
import cn.buding.common.util.StringUtil;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.api.HttpsManager;
import cn.ralravex.applestore.model.User;
import cn.ralravex.applestore.model.WeiXinUser;

public class UserLoginTask extends BaseApiTask {

    private User user;

    private WeiXinUser weixinUser;

    private String token;

    public UserLoginTask(Context context, String weixinToken) {
        super(context);
        token = weixinToken;
        initDefaults();
    }

    private void initDefaults() {
        setShowDialog(true);
        setShowToast(true);
        setCancelable(false);
    }

    @Override
    protected Object doRequest() throws CustomException {
        weixinUser = null;
        if (StringUtil.isNotEmpty(token)) {
            ApiRequest apiRequest = ApiRequests.createWechatUserInfo(this.token);
            if (apiRequest == null) return -1;
            weixinUser = (WeiXinUser) HttpsManager.execute(apiRequest);
            if (weixinUser == null || weixinUser.isEmpty()) return -1;
            WeiXinUser.writeToPref(context, weixinUser);

            user = (User) HttpsManager.execute(
                    ApiRequests.createLogin(weixinUser.data.account_secret_info));
        }

        // With an empty token both requests are skipped and user keeps its previous value, which
        // is null on a fresh task, so the result is -1.
        return (user == null || user.isEmpty())
                ? -1 : 1;
    }

    public User getBean() {
        return user;
    }
}

/*
 * Declares the store's endpoints as ApiDefinition fields and builds a signed request for each
 * through static factory methods. Each factory wraps a definition in a CommonRequest, which
 * already carries the device and session parameters. It then adds the call's own query parameters
 * and only then calls signRequest, because the signature covers the query string as it stands at
 * that moment. HttpsManager runs the returned request and parses the body into the definition's
 * result class. signRequest is the shared last step, and it puts the hash in the Authorization
 * header.
 */
package cn.ralravex.applestore.api;

import android.content.pm.PackageInfo;

import cn.buding.common.net.ApiDefinition;
import cn.buding.common.net.ApiRequest;
import cn.buding.common.net.HttpRequest;
import cn.buding.common.util.HashUtil;
import cn.ralravex.applestore.model.AppDetail;
import cn.ralravex.applestore.model.AppUpdate;
import cn.ralravex.applestore.model.CheckFav;
import cn.ralravex.applestore.model.CheckFavApp;
import cn.ralravex.applestore.model.Comment;
import cn.ralravex.applestore.model.FavApp;
import cn.ralravex.applestore.model.GenreData;
import cn.ralravex.applestore.model.Genres;
import cn.ralravex.applestore.model.IndexApp;
import cn.ralravex.applestore.model.MostUsedApp;
import cn.ralravex.applestore.model.NewVersion;
import cn.ralravex.applestore.model.RespMsg;
import cn.ralravex.applestore.model.SearchApp;
import cn.ralravex.applestore.model.SearchWord;
import cn.ralravex.applestore.model.User;
import cn.ralravex.applestore.model.WeiXinUser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiRequests extends ApiDefinition {
    
    /**
     * Each definition pairs the service entry point and a route path with the model class that
     * HttpsManager reads back through getResultClass and parses a successful body into.
     */
    public static ApiDefinition weiXinUserInfo = new ApiDefinition("http://api.appstore.example/index.php", "/account/getWechatUserInfo", WeiXinUser.class);
    
    public static ApiDefinition login = new ApiDefinition("http://api.appstore.example/index.php", "/account/login", User.class);
    
    public static ApiDefinition index = new ApiDefinition("http://api.appstore.example/index.php", "/home/index", IndexApp.class);
    
    public static ApiDefinition genreData = new ApiDefinition("http://api.appstore.example/index.php", "/home/getGenreData", GenreData.class);

    public static ApiDefinition allGenres = new ApiDefinition("http://api.appstore.example/index.php", "/home/getAllGenres", Genres.class);
    
    public static ApiDefinition appDetail = new ApiDefinition("http://api.appstore.example/index.php", "/app/getAppInfo", AppDetail.class);
    
    public static ApiDefinition myFavApps = new ApiDefinition("http://api.appstore.example/index.php", "/account/getMyFavApp", FavApp.class);
    
    public static ApiDefinition addFav = new ApiDefinition("http://api.appstore.example/index.php", "/account/addFav", RespMsg.class);
    
    public static ApiDefinition delFav = new ApiDefinition("http://api.appstore.example/index.php", "/account/delFav", RespMsg.class);
    
    public static ApiDefinition checkMyFavUpdate = new ApiDefinition("http://api.appstore.example/index.php", "/account/checkMyFavUpdate", CheckFav.class);

    public static ApiDefinition checkNewVersion = new ApiDefinition("http://api.appstore.example/index.php", "/home/checkNewVersion", NewVersion.class);

    public static ApiDefinition searchWord = new ApiDefinition("http://api.appstore.example/index.php", "/search/getSearchWord", SearchWord.class);
    
    public static ApiDefinition searchApp = new ApiDefinition("http://api.appstore.example/index.php", "/search/getSearchApp", SearchApp.class);

    public static ApiDefinition mostUsedApps = new ApiDefinition("http://api.appstore.example/index.php", "/home/getMostUsedApps", MostUsedApp.class);

    public static ApiDefinition checkFavApp = new ApiDefinition("http://api.appstore.example/index.php", "/account/checkFavApp", CheckFavApp.class);

    public static ApiDefinition comments = new ApiDefinition("http://api.appstore.example/index.php", "/comment/index", Comment.class);

    public static ApiDefinition commentLike = new ApiDefinition("http://api.appstore.example/index.php", "/comment/like", RespMsg.class);

    public static ApiDefinition addComment = new ApiDefinition("http://api.appstore.example/index.php", "/comment/add", RespMsg.class);

    public static ApiDefinition appUpdateInfo = new ApiDefinition("http://api.appstore.example/index.php", "/app/getAppUpdateInfo", AppUpdate.class);

    /**
     * Reuses SearchWord as its result type, so related-word answers are parsed with the same model
     * as the plain search-word list.
     */
    public static ApiDefinition searchRelateWord = new ApiDefinition("http://api.appstore.example/index.php", "/search/getSearchRelateWord", SearchWord.class);

    /**
     * Parsed into GenreData, the same model the genreData route uses.
     */
    public static ApiDefinition topApps = new ApiDefinition("http://api.appstore.example/index.php", "/home/getTopApps", GenreData.class);

    public static ApiRequest createWechatUserInfo(String code) {
        // CommonRequest fills in the common parameters. Request type 0 is the case in which
        // signRequest signs the query string.
        CommonRequest request = new CommonRequest(weiXinUserInfo);
        request.setRequestType(0);
        request.addParam("code", code);
        // Signing must stay the last step, because a parameter added after this call would not be
        // covered by the Authorization hash.
        signRequest(request);
        return request;
    }
    
    public static ApiRequest createLogin(String accountSecretInfo) {
        CommonRequest request = new CommonRequest(login);
        request.setRequestType(0);
        // CommonRequest already adds an account_secret_info from the stored session, and this line
        // adds the value passed in under the same name.
        request.addParam("account_secret_info", accountSecretInfo);
        signRequest(request);
        return request;
    }
    
    public static ApiRequest createIndex() {
        CommonRequest request = new CommonRequest(index);
        request.setRequestType(0);
        signRequest(request);	    
        return request;
	}
    
    public static ApiRequest createGenreData(int genre) {
        CommonRequest request = new CommonRequest(genreData);
        request.setRequestType(0);
        // The numeric genre is sent under the name genre_id.
        request.addParam("genre_id", genre);
        signRequest(request);
        return request;
    }

    public static ApiRequest createAllGenres() {
        CommonRequest request = new CommonRequest(allGenres);
        request.setRequestType(0);
        signRequest(request);
        return request;
    }
    
    public static ApiRequest createAppDetail(long appId) {
        CommonRequest request = new CommonRequest(appDetail);
		request.setRequestType(0);
        request.addParam("app_id", appId);
        signRequest(request);
        return request;
    }
    
    public static ApiRequest createMyFavApps(String accountId) {
        CommonRequest request = new CommonRequest(myFavApps);
        request.setRequestType(0);
        request.addParam("account_id", accountId);
        signRequest(request);
        return request;
    }
    
    public static ApiRequest createAddFav(String accountId, long appId) {
        CommonRequest request = new CommonRequest(addFav);
        request.setRequestType(0);
        request.addParam("account_id", accountId);
        // The delete route takes the same pair of account id and app id as this add route.
        request.addParam("app_id", appId);
        signRequest(request);
        return request;
    }
    
    public static ApiRequest createDelFav(String accountId, long appId) {
        CommonRequest request = new CommonRequest(delFav);
        request.setRequestType(0);
        request.addParam("account_id", accountId);
        request.addParam("app_id", appId);
        signRequest(request);
        return request;
    }
    
    public static ApiRequest createCheckMyFavUpdate() {
        // Has no parameters of its own, so the call is identified only by the common values
        // CommonRequest adds, account_secret_info among them.
        CommonRequest request = new CommonRequest(checkMyFavUpdate);
        request.setRequestType(0);
        signRequest(request);
	    return request;
	}

    public static ApiRequest createCheckNewVersion() {
        CommonRequest request = new CommonRequest(checkNewVersion);
        request.setRequestType(0);
        signRequest(request);
        return request;
    }
    
    public static ApiRequest createSearchWord() {
        CommonRequest request = new CommonRequest(searchWord);
        request.setRequestType(0);
        signRequest(request);
        return request;
    }

    public static ApiRequest createSearchRelateWord(String name) {
        CommonRequest request = new CommonRequest(searchRelateWord);
        request.setRequestType(0);
        // Uses the same search_word name as createSearchApp; only the route, and so the answer,
        // differs.
        request.addParam("search_word", name);
        signRequest(request);
        return request;
    }

    public static ApiRequest createSearchApp(String searchName) {
        CommonRequest request = new CommonRequest(searchApp);
        request.setRequestType(0);
        request.addParam("search_word", searchName);
        signRequest(request);
        return request;
    }

    public static ApiRequest createMostUsedApps() {
        CommonRequest request = new CommonRequest(mostUsedApps);
        request.setRequestType(0);
        signRequest(request);

        return request;
    }

    public static ApiRequest createCheckFavApp(long appId) {
        CommonRequest request = new CommonRequest(checkFavApp);
        request.setRequestType(0);
        request.addParam("app_id", appId);
        signRequest(request);
        return request;
    }

    public static ApiRequest createComments(long appId, long page) {
        CommonRequest request = new CommonRequest(comments);
        request.setRequestType(0);
        // page and app_id go into the query in this order, and the signature is computed over the
        // query exactly as built.
        request.addParam("page", page);
        request.addParam("app_id", appId);
        signRequest(request);
        return request;
    }

    public static ApiRequest createCommentLike(long commentId) {
        CommonRequest request = new CommonRequest(commentLike);
        request.setRequestType(0);
        request.addParam("comment_id", commentId);
        signRequest(request);
        return request;
    }

    public static ApiRequest createAddComment(long appId, String content) {
        CommonRequest request = new CommonRequest(addComment);
        request.setRequestType(0);
        request.addParam("app_id", appId);
        request.addParam("content", content);
        signRequest(request);
        return request;
    }

    /**
     * Sends the given packages as one JSON array under apps_json. For example, two packages give
     * an array of two objects, each with package_name and version_name, and an empty list gives
     * [].
     */
    public static ApiRequest createAppUpdateInfo(List<PackageInfo> appList) {
        CommonRequest request = new CommonRequest(appUpdateInfo);
        request.setRequestType(0);
        // If appList is null or building the array throws, the catch leaves apps_json out, and the
        // request is still signed and returned.
        try {
            JSONArray array = new JSONArray();
            for(PackageInfo info : appList) {
                JSONObject o = new JSONObject();
                o.put("package_name", info.packageName);
                o.put("version_name", info.versionName);
                array.put(o);
            }
            request.addParam("apps_json", array);
        } catch (Exception e) {
        }
        signRequest(request);
        return request;
    }

    public static ApiRequest createTopApps() {
        CommonRequest request = new CommonRequest(topApps);
        request.setRequestType(0);
        signRequest(request);
        return request;
    }

    /**
     * 对请求进行签名, 只有请求类型为0时对URL中的查询参数签名
     */
    public static String signRequest(ApiRequest request) {
        // Returns the hash placed in the header. When the request or its HTTP request is null, it
        // returns null and sets nothing.
        String sign = null;
        if (request != null && request.getHttpRequest() != null) {
            HttpRequest hc = request.getHttpRequest();
            String content = "";
            if (hc.getRequestType() == 0) {
                // buildUrl(true, true) yields the URL with every parameter added so far. For
                // example, a URL ending in ?app_name=x&page=2 gives content app_name=x&page=2.
                String url = request.buildUrl(true, true);
                int sPos = url.indexOf("?");
                // With no '?' in the URL, content stays empty.
                if (sPos != -1) {
                    content = url.substring(sPos+1);
                }
            } else {
                // For other request types the URL is still built, but content stays empty, so the
                // hash covers only the fixed suffix.
                request.buildUrl(true, true);
            }
            // The query text is joined with a fixed suffix before hashing. Because the timestamp
            // CommonRequest adds changes the query, the header value changes from one millisecond
            // to the next.
            sign = HashUtil.hash(content + "SIGN_SECRET_PLACEHOLDER");
            hc.setHeader("Authorization", sign);
        }
        return sign;
    }

    /**
     * Passes null for all three constructor arguments, since instances carry no endpoint and the
     * class is used only through its static members.
     */
    protected ApiRequests() {
        super(null, null, null);
    }
}

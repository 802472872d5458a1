/*
 * Reads and writes the current user's favorite apps in FavoriteDao, keyed by the account id that
 * UserSession reports for a logged-in user. With no logged-in account, reads return null and
 * writes do nothing. A single shared instance is built on the first getInstance call.
 */
package cn.ralravex.applestore.config;

import android.content.Context;

import cn.buding.common.util.StringUtil;
import cn.ralravex.applestore.database.FavoriteDao;
import cn.ralravex.applestore.helper.UserSession;
import cn.ralravex.applestore.model.ClassifyAppInfo;

import java.util.List;

/**
 * 分类App信息缓存
 */
public class ClassifyAppCache {
    
    public static ClassifyAppCache instance;
    private Context context;
    
    private FavoriteDao favoriteDao;
    
    private UserSession accountStore;
    
    public ClassifyAppCache(Context context) {
        this.context = context;
        favoriteDao = new FavoriteDao(context);
        accountStore = UserSession.getInstance(context);
    }
    
    /**
     * The context of the first call is the one kept, and later arguments are ignored.
     */
    public static ClassifyAppCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ClassifyAppCache.class) {
                if (instance == null) {
                    instance = new ClassifyAppCache(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * 获取己分类的App信息
     */
    public List getClassifyApps() {
        // An empty or missing account id means no one is logged in, and callers then get null
        // rather than an empty list.
        String uin = accountStore.getAccountIdIfLoggedIn(context);
        if (StringUtil.isEmpty(uin)) {
            return null;
        }
        // The list comes straight from the DAO, scoped to this account.
        return favoriteDao.getFavorites(uin);
    }
    
    /**
     * 清除己分类App信息
     */
    public void removeFavorite(long appId) {
        String uin = accountStore.getAccountIdIfLoggedIn(context);
        if (!StringUtil.isEmpty(uin)) {
            // The account id scopes the removal; with no login, the call changes nothing.
            favoriteDao.removeFavorite(appId, uin);
        }
    }
    
    /**
     * 保存己分类的App信息
     */
    public void saveClassifyApps(ClassifyAppInfo[] apps) {
        String uin = accountStore.getAccountIdIfLoggedIn(context);
        if (!StringUtil.isEmpty(uin)) {
            // Saves the array under the current account; with no login, nothing is stored.
            favoriteDao.saveFavorites(apps, uin);
        }
    }
}

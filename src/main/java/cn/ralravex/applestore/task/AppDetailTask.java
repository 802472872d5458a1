/*
 * Loads an app's details and its favourite flag in one background run and merges the flag into the
 * detail data. Both requests share one try block, so a failing detail request also skips the
 * favourite request, and exceptions never reach executeWithRetry's error-code handling.
 */
package cn.ralravex.applestore.task;

import android.content.Context;

import cn.buding.common.net.ApiRequest;
import cn.ralravex.applestore.api.HttpsManager;
import cn.ralravex.applestore.helper.UserSession;
import cn.ralravex.applestore.model.AppDetail;
import cn.ralravex.applestore.model.CheckFavApp;

public class AppDetailTask extends BaseApiTask {

	private AppDetail appDetail;

    private CheckFavApp favInfo;
	

	private ApiRequest detailQuery, favQuery;
	
	public AppDetailTask(Context context, ApiRequest detailQuery,
			ApiRequest favQuery) {
		super(context);
		setShowToast(false);
		setShowDialog(true);
		this.detailQuery = detailQuery;
		this.favQuery = favQuery;
	}

	@Override
    protected Object doRequest() {
		try {
            appDetail = (AppDetail) HttpsManager.execute(detailQuery);
            
            // return value is not used here
            UserSession.getInstance(context).isLoggedIn(context);
            
    		favInfo = (CheckFavApp) HttpsManager.execute(favQuery);
        } catch (Exception e) {
			e.printStackTrace();
		}
		// Result 1 needs detail data only; missing favourite data still gives 1, with setFav
		// simply not called.
		Integer result;
		if (appDetail != null && appDetail.data != null) {
			if (favInfo != null && favInfo.data != null) {
				appDetail.data.setFav(favInfo.data.isfav == 1);
			}
			result = 1;
		} else {
			result = -1;
		}
		return result;
	}
	
	public AppDetail getBean() {
		return appDetail;
	}

}

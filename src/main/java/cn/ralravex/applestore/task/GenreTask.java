/*
 * Fetches genre data and passes it through AppManager.applyStatesToGenre before storing it for
 * getBean. doRequest returns 1 whenever no exception occurs; a failed request or a reply of
 * another type (ClassCastException) ends in executeWithRetry, which gives -1 or the API result
 * code.
 */
package cn.ralravex.applestore.task;

import android.content.Context;

import cn.buding.common.exception.CustomException;
import cn.buding.common.net.ApiRequest;
import cn.ralravex.applestore.api.HttpsManager;
import cn.ralravex.applestore.config.AppManager;
import cn.ralravex.applestore.model.GenreData;

public class GenreTask extends BaseApiTask {

    private GenreData genreData;

    private AppManager appManager;

    private ApiRequest request;

    public GenreTask(Context context, ApiRequest request) {
        super(context);
        appManager = AppManager.getInstance(context);
        this.request = request;
    }

	@Override
    protected Object doRequest() throws CustomException {
        final Object data = HttpsManager.execute(request);
        genreData = appManager.applyStatesToGenre((GenreData) data);
        return 1;
    }
	
	public GenreData getBean() {
		return genreData;
	}
}

/*
 * Generic base for tasks whose reply is a JSONBean: doRequest sends the request through
 * HttpsManager and keeps the bean for getBean, returning 1 when a bean arrived and -1 otherwise.
 */
package cn.ralravex.applestore.task;

import android.content.Context;

import cn.buding.common.exception.CustomException;
import cn.buding.common.json.JSONBean;
import cn.buding.common.net.ApiRequest;
import cn.ralravex.applestore.api.HttpsManager;

public abstract class JsonApiTask extends BaseApiTask {

    private JSONBean bean = null;

    private ApiRequest request;

    /**
     * Both start false and are passed unchanged to HttpsManager.executeWithPolicy.
     */
    private boolean useCache, forceRemote;

    /**
     * While both bounds stay at their initial -1, doRequest uses the cache-policy call; any
     * non-negative bound selects executeWithCache with the range instead.
     */
    private long rangeStart = -1, rangeEnd = -1;

    public JsonApiTask(Context context, ApiRequest request) {
        super(context);
        this.request = request;
        this.context = context;
        setShowToast(true);
    }

    public void setCacheOptions(boolean useCache, boolean forceRemote) {
        this.useCache = useCache;
        this.forceRemote = forceRemote;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setForceRemote(boolean forceRemote) {
        this.forceRemote = forceRemote;
    }

    @Override
    protected Object doRequest() throws CustomException {
        if (rangeStart < 0 && rangeEnd < 0) {
            bean = HttpsManager.executeWithPolicy(
                    request, useCache, forceRemote);
        } else {
            bean = HttpsManager.executeWithCache(
                    request, rangeStart, rangeEnd);
        }
        return (bean != null) ? 1 : -1;
    }

    public Object getBean() {
        if (bean != null) {
            try {
                return bean;
            } catch (Throwable e) {
                // ignore
            }
        }
        return null;
    }
}

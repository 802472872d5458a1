/*
 * Runs API requests against a response cache and turns HTTP replies into the result model of each
 * request's ApiDefinition. execute always goes to the network, and executeWithPolicy maps two
 * flags to cache windows; both end in executeWithCache. That method may answer from ResponseCache;
 * otherwise it sends the request, parses it with parseResponse, stores the body and falls back to
 * an older cached copy on failure. Replies also update serverTimeOffset, a class-locked value that
 * CommonRequest adds to its timestamp parameter.
 */
package cn.ralravex.applestore.api;

import android.text.format.DateUtils;
import android.util.Log;

import cn.buding.common.exception.CustomException;
import cn.buding.common.exception.JSONParseException;
import cn.buding.common.json.JSONBean;
import cn.buding.common.json.JsonParser;
import cn.buding.common.net.ApiRequest;
import cn.buding.common.net.BaseHttpsManager;
import cn.buding.common.net.HttpResponse;
import cn.buding.common.util.DateUtil;
import cn.buding.common.util.ResponseCache;
import cn.buding.common.util.StringUtil;
import cn.buding.common.util.TimeUtil;
import cn.ralravex.applestore.exception.APIException;
import cn.ralravex.applestore.model.RespMsg;

import java.util.Date;

public class HttpsManager extends BaseHttpsManager {

    public synchronized static void setServerTimeOffset(long serverTime) {
        // The offset is in milliseconds. For example, a server time of 1,000,500 against a local
        // 1,000,000 gives 500.
        serverTimeOffset = serverTime - TimeUtil.currentTimeMillis();
    }

    public static void updateServerTime(String dateHeaderStr) {
        long serverTime = DateUtil.parseDate(dateHeaderStr);
        // A non-positive parse result leaves the offset unchanged.
        if (serverTime > 0) {
            setServerTimeOffset(serverTime);
        }
    }

    public static boolean syncServerTime(HttpResponse response) {
        boolean containsDateHeader = false;

        if (response != null) {
            try {
                // The header name is tried in three spellings, and the first non-empty one wins.
                String serverDate = response.getHeader("Date");
                if (StringUtil.isEmpty(serverDate)) {
                    serverDate = response.getHeader("DATE");
                }
                if (StringUtil.isEmpty(serverDate)) {
                    serverDate = response.getHeader("date");
                }
                containsDateHeader = !StringUtil.isEmpty(serverDate);
                if (containsDateHeader) {
                    updateServerTime(serverDate);
                }
            } catch (Exception e) {
                Log.d("BaseHttpsManager", "", e);
            }
        }
        // True when a non-empty Date header was found, even if its parse gave no positive time.
        return containsDateHeader;
    }

    public synchronized static long getServerTimeOffset() {
        return serverTimeOffset;
    }

    /**
     * 发HTTP请求 (不使用缓存)
     */
    public static JSONBean execute(ApiRequest request) throws CustomException {
        // With both windows negative, executeWithCache skips the cache for reading and for
        // writing.
        return executeWithCache(request, -1L, -1L);
	}

    public static JSONBean loadCached(ApiRequest request,
            long validTime,
            Date responseCacheDate) {
        JSONBean ret = null;
		
        // A negative window returns null without touching the cache.
        if (validTime >= 0) {
	        String url = request.getHttpRequest().getUrl();
	        Class jsonClz = request.getApi().getResultClass();
	        
	        Date date = new Date();
	        // The code reads date, after get, as the time the entry was stored, and measures the
	        // entry's age from it.
	        String responseCache = ResponseCache.getInstance(context)
                    .get(url, date);
	        if (responseCacheDate != null) {
	            // Copied out so the caller can measure the entry's age itself.
	            responseCacheDate.setTime(date.getTime());
            }
	        long timeGap = TimeUtil.currentTimeMillis() - date.getTime();
	        JSONBean cacheObject = null;
	        // For example, an entry stored two hours ago passes a three-day window but not a
	        // one-hour one. A cached body that fails to parse also yields null.
	        if (responseCache != null && timeGap < validTime) {
	            try {
	                cacheObject = JsonParser.parse(jsonClz,
                            responseCache);
	            } catch (Exception e) {
	                Log.v("BaseHttpsManager", "cached data parse failed", e);
	            }
	        }
	        if (cacheObject != null) {
	            ret = cacheObject;
	        }
        }
        return ret;
    }

    public static JSONBean executeWithPolicy(ApiRequest request,
            boolean allowOutdateCache, boolean noCahe) throws CustomException {
	        long validTime = -1;
	        long outDateValidTime = -1;
            // With allowOutdateCache false, both windows are -1, which forces a network load. With
            // it true and noCahe false, a copy is fresh for one hour and a fallback for three
            // days. With both true, the network is always used, but a copy up to three days old
            // still covers a failure.
            validTime = allowOutdateCache ? (noCahe ? -1
                    : DateUtils.HOUR_IN_MILLIS) : -1;
            outDateValidTime = allowOutdateCache ? DateUtils.DAY_IN_MILLIS * 3 : -1;

        return executeWithCache(request, validTime, outDateValidTime);
    }

    public static JSONBean executeWithCache(ApiRequest request,
            long idealValidTime,
            long outDateValidTime) throws CustomException {
		
        String url = request.getHttpRequest().getUrl();
        Class jsonClz = request.getApi().getResultClass();
		
        boolean forceLoad = idealValidTime < 0 && outDateValidTime < 0;
		
        Date date = new Date();
        // The outdated window is passed, so any copy young enough to serve as a fallback is
        // loaded. When none is loaded, date keeps the current time.
        JSONBean cacheObject = loadCached(request, outDateValidTime, date);
        long timeGap = TimeUtil.currentTimeMillis()-date.getTime();
		
        JSONBean data = null;
        // A negative ideal window never passes this test, so the network is always used in that
        // case.
        if( cacheObject != null && timeGap < idealValidTime) {
            Log.v("BaseHttpsManager", "load from cache : "+url);
            data = cacheObject;
        } else {
            HttpResponse res = sendRequest(request.getHttpRequest());

            try {
                // Server-Time is read in seconds. A missing or non-numeric header throws
                // NumberFormatException, which leaves the offset as it was.
                long serverTime = Long.parseLong(res.headers.get("Server-Time")) * 1000l;
                setServerTimeOffset(serverTime);
            } catch (Exception e) { 	}

            try {
                data = parseResponse(res, jsonClz);
            } catch (CustomException e) {
                // No reply or a server error: an outdated cached copy stands in below; an API
                // error the server answered with is passed on.
                if (e instanceof APIException || cacheObject == null || timeGap >= outDateValidTime) {
                    throw e;
                }
            }
            // A null result class makes the call return null after parseResponse has had its
            // chance to throw.
            if (jsonClz == null) {
                data = null;
            } else {
                if (data != null) {
                    // A forced load neither reads nor writes the cache.
                    if (forceLoad) {
                        // 完全不使用缓存
                    } else {
                        try {
                            // Only a body that parsed into a result is stored, keyed by the
                            // request URL.
                            ResponseCache.getInstance(context)
                                    .put(url, res.body);
                        } catch (Exception e) {
                        }
                    }
                }

                // Reached after a 3xx reply, a body that failed to parse, or a network or server
                // error that was allowed through above. A copy within the outdated window is then
                // returned.
                if (data == null && cacheObject != null && timeGap < outDateValidTime) {
                    data = cacheObject;
                }

                if (data == null) {
                    // With no live data and no usable copy, the call fails with code -1.
                    throw new CustomException(-1);
                }
            }
        }
		
        return data;
    }

    public static JSONBean parseResponse(HttpResponse res, Class jsonClz)
            throws CustomException {
        // A null response fails at once with code -1, which executeWithCache may still cover with
        // a cached copy.
        if (res == null) {
            throw new CustomException(-1);
        }
        
        JSONBean jsonObject = null;

        int statusCode = res.statusCode;
        // Reduces the status code to its hundreds digit; for example, 200 gives 2, 404 gives 4 and
        // 503 gives 5.
        int statusKind = (statusCode % 1000) / 100;
        String responseJSON = res.body;
        
        switch (statusKind) {
        case 2: {
            if (jsonClz != null) {
                try {
                    // Every 2xx body is first read as RespMsg. A result other than 1 means the
                    // server refused the call even though HTTP succeeded.
                    RespMsg respMsg = JsonParser.parse(RespMsg.class,
                            responseJSON);
                    if (respMsg != null && respMsg.result != 1) {
                        throw new APIException(respMsg);
                    }

                    jsonObject = JsonParser.parse(jsonClz,
                            responseJSON);
                } catch (JSONParseException e) {
                    // A parse failure is only logged, so the method returns null and
                    // executeWithCache decides whether a cached copy can stand in.
                    Log.v("BaseHttpsManager", "parse resp failed.", e);
                }
            }
            break;
        }
        case 3: {
            // Redirect replies yield null.
            break;
        }
        case 4: {
            // Resyncs the clock from the Date header before throwing, so requests built after a
            // 4xx carry a corrected timestamp. The thrown APIException is never replaced with
            // cache by executeWithCache.
            syncServerTime(res);
            RespMsg respMsg = JsonParser.parse(RespMsg.class,
                    responseJSON);
            throw new APIException(respMsg);
        }
        default: {
            // Any other kind, 1xx and 5xx included, fails with code -1, which executeWithCache may
            // cover with an outdated copy.
            throw new CustomException(-1);
        }
        }

        return jsonObject;
    }

    /**
     * Starts at 0, so timestamps use the local clock until a reply sets it. It is read and written
     * only through the two synchronized methods.
     */
    private static long serverTimeOffset = 0;
}

// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.net;

/**
 * An ApiRequest sent over HTTP: URL = base + path, parameters and headers added by the caller.
 */
public class HttpApiRequest implements ApiRequest {

    private final ApiDefinition api;
    private final HttpRequest httpRequest;

    public HttpApiRequest(ApiDefinition api) {
        this.api = api;
        this.httpRequest = new HttpRequest(api.getUrl());
    }

    public void setRequestType(int type) {
        httpRequest.setRequestType(type);
    }

    public void addHeader(String name, String value) {
        httpRequest.setHeader(name, value);
    }

    /** Adds a parameter; the value is sent as its text (a JSONArray as its JSON text). */
    public void addParam(String name, Object value) {
        httpRequest.addParam(name, value == null ? "" : value.toString());
    }

    @Override
    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    @Override
    public String buildUrl(boolean withParams, boolean encode) {
        return httpRequest.buildUrl(withParams, encode);
    }

    @Override
    public ApiDefinition getApi() {
        return api;
    }
}

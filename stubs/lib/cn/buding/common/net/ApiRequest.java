// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.net;

/**
 * A request for one ApiDefinition.
 */
public interface ApiRequest {

    HttpRequest getHttpRequest();

    /**
     * Returns the request URL, with the query string when withParams is set (values URL-encoded
     * when encode is set).
     */
    String buildUrl(boolean withParams, boolean encode);

    ApiDefinition getApi();
}

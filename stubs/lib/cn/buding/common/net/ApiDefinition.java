// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.net;

/**
 * One API endpoint: base URL, path and the JSONBean class its response is read into.
 */
public class ApiDefinition {

    private final String base;
    private final String path;
    private final Class resultClass;

    public ApiDefinition(String base, String path, Class resultClass) {
        this.base = base;
        this.path = path;
        this.resultClass = resultClass;
    }

    /** Base plus path, e.g. http://host/index.php/home/index. */
    public String getUrl() {
        return (base == null ? "" : base) + (path == null ? "" : path);
    }

    public Class getResultClass() {
        return resultClass;
    }
}

package cn.ralravex.applestore.download;

/**
 * What to download and the folder the finished file goes to.
 */
public class DownloadRequest {

    private String url;

    private String dir;

    /**
     * Neither value is checked here; start returns early only when url is null.
     */
    public DownloadRequest(String url, String dir) {
        this.url = url;
        this.dir = dir;
    }

    public String getUrl() {
        return url;
    }

    public String getDir() {
        return dir;
    }
}

// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.exception;

/**
 * An error with a result code; -1 means a network error or an unusable response.
 */
public class CustomException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public CustomException(int code) {
        this(code, "error code " + code);
    }

    public CustomException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

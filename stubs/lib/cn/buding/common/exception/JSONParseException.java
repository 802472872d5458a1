// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.exception;

/**
 * Thrown when a JSON text cannot be read into a model.
 */
public class JSONParseException extends CustomException {

    private static final long serialVersionUID = 1L;

    public JSONParseException(String message) {
        super(-1, message);
    }

    public JSONParseException(String message, Throwable cause) {
        super(-1, message);
        initCause(cause);
    }
}

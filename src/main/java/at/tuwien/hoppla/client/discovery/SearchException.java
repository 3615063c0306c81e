/*
 * Signals discovery failures with an int error code that defaults to UNKNOWN_ERROR (0) when a
 * constructor takes none; SearchFactory raises it with NON_EXSITING_CONFIG when loading fails and
 * UNSUPPORTED_OPERATING_SYSTEM for an unrecognised system.
 */
package at.tuwien.hoppla.client.discovery;

public class SearchException extends Exception {
    private static final long serialVersionUID = 1L;
    public static final int UNSUPPORTED_OPERATING_SYSTEM = -1;
    public static final int NON_EXSITING_CONFIG = 1;
    public static final int UNKNOWN_ERROR = 0;

    private int errorCode = UNKNOWN_ERROR;

    public SearchException() {
    }

    public SearchException(String message) {
        super(message);
    }

    public SearchException(int errorCode) {
        this();
        this.errorCode = errorCode;
    }

    public SearchException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public SearchException(String message, int errorCode) {
        this(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }
}

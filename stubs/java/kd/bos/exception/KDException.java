// Stand-in for the platform: an error of the platform, with its error code.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode) {
        this(errorCode);
        initCause(cause);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

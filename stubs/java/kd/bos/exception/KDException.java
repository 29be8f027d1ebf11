// Stand-in for the platform: an error of the platform, with its code.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final String code;

    public KDException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public KDException(ErrorCode errorCode) {
        this(errorCode.getCode(), errorCode.getMessage());
    }

    public KDException(Throwable cause, ErrorCode errorCode) {
        this(errorCode.getCode(), errorCode.getMessage());
        initCause(cause);
    }
}

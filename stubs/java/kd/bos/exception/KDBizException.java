// Stand-in for the platform: a business error whose message the user is shown.
package kd.bos.exception;

public class KDBizException extends KDException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(new ErrorCode("bos.bizerror", message));
    }
}

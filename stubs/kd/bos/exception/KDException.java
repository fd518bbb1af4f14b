// Stand-in for the kd.bos platform: a platform exception carrying an error code; its message is the code's message.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage());
    }
}

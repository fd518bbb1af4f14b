// Stand-in for the kd.bos platform: an error code and its message.
package kd.bos.exception;

public class ErrorCode {

    private final String message;

    /**
     * The code is dropped in this stub; the platform's ErrorCode keeps it and returns it from
     * getCode.
     */
    public ErrorCode(String code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}

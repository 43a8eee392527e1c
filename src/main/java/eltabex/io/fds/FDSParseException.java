package eltabex.io.fds;

/**
 * Reading an FDS file failed as a whole.
 */
public class FDSParseException extends Exception {
    static final long serialVersionUID = 1L;

    public FDSParseException(String message, Throwable cause) {
        super(message, cause);
    }
}

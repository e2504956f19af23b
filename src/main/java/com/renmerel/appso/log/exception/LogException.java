package com.renmerel.appso.log.exception;

/**
 * Passing one of these to AppLog also forwards it, with the formatted message, to the registered
 * LogWriter.
 */
public class LogException extends Exception {

    /**
     * Default constructor that does not carry an error message regarding the error.
     */
    public LogException() {
    }

    /**
     * @param message specified the exception message
     */
    public LogException(String message) {
        super(message);
    }

    /**
     * @param cause this exception's cause
     */
    public LogException(Throwable cause) {
        super(cause);
    }
}

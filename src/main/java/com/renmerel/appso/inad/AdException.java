/*
 * Wraps an exception raised by the ad SDK, keeping it as the cause.
 */
package com.renmerel.appso.inad;

public class AdException extends Exception {

    public AdException(Throwable cause) {
        super("exception raised by inad sdk", cause);
    }
}

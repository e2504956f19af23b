/*
 * Carries an int code with a message, both public and mutable.
 */
package com.renmerel.appso.event;

public class IntStringPair {
    public int code;
    public String message;

    public IntStringPair(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

/*
 * Checked exception whose cause-taking constructor supplies a fixed message about failing to
 * unbind the device token.
 */
package com.renmerel.appso.module.profile.exception;

public class UnbindTokenException extends Exception {

    public UnbindTokenException() {}

    public UnbindTokenException(Throwable throwable) {
        super("unbind device token fail", throwable);
    }
}

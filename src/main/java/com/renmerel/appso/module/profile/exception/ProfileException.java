/*
 * Checked exception with an optional message, thrown by the profile presenter's login steps.
 */
package com.renmerel.appso.module.profile.exception;

public class ProfileException extends Exception {

    public ProfileException() {

    }

    public ProfileException(String detailMessage) {
        super(detailMessage);
    }
}

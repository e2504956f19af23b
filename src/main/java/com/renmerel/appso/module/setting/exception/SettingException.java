/*
 * Checked exception that setChannelMuted throws when the server rejects a mute request.
 */
package com.renmerel.appso.module.setting.exception;

public class SettingException extends Exception {
    public SettingException(String message) {
        super(message);
    }
}

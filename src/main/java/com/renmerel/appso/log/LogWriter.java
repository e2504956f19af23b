/*
 * Callback that receives each LogException together with its formatted log message.
 */
package com.renmerel.appso.log;

import com.renmerel.appso.log.exception.LogException;

public interface LogWriter {
    void handleException(String message, LogException exception);
}

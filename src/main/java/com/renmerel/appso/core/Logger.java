package com.renmerel.appso.core;

/**
 * Older home of the logger: Logger.AppLog is the same static logger as log.AppLog.
 */
public class Logger {

    public static class AppLog extends com.renmerel.appso.log.AppLog {
    }
}

/*
 * Routes app log calls to android.util.Log by priority. Verbose and debug output can be switched
 * off through a shared static flag, while info, warn and error always print. Each public method
 * maps to a priority number and funnels into log, which formats the message first. When the
 * throwable is a LogException and a writer was registered through setLogWriter, the writer also
 * receives the formatted message and the exception.
 */
package com.renmerel.appso.log;

import android.util.Log;

import com.renmerel.appso.log.exception.LogException;

public class AppLog {
    private static boolean enabled = true;
    private static LogWriter handler;

    /**
     * A null msg becomes an empty string. Without args, msg is returned as is, so a stray % is not
     * parsed. Otherwise format("id %d", 7) gives "id 7".
     */
    private static String format(String msg, Object... args) {
        return msg == null ? "" : (args != null && args.length != 0 ? String.format(msg, args) : msg);
    }

    private static void log(int priority, String tag, Throwable t, String msg, Object... args) {
        msg = format(msg, args);
        // The numbers follow the android.util.Log priorities, 2 for verbose up to 6 for error. Any
        // other value returns before the writer is consulted.
        switch (priority) {
            case 2:
                if (enabled) {
                    Log.v(tag, msg, t);
                }
                break;
            case 3:
                if (enabled) {
                    Log.d(tag, msg, t);
                }
                break;
            case 4:
                Log.i(tag, msg, t);
                break;
            case 5:
                Log.w(tag, msg, t);
                break;
            case 6:
                Log.e(tag, msg, t);
                break;
            default:
                return;
        }
        // LogException instances are also handed to the registered writer
        if (t != null && t instanceof LogException && handler != null) {
            // Anything the writer throws is caught and logged under tag logger instead of reaching
            // the caller.
            try {
                handler.handleException(msg, (LogException) t);
            } catch (Throwable ex) {
                logThrowable("logger", ex);
            }
        }
    }

    public static void setLogWriter(LogWriter impl) {
        if (impl == null) {
            throw new NullPointerException("arg impl can not be null !");
        } else {
            handler = impl;
        }
    }

    public static void verbose(String tag, String msg, Object... args) {
        log(2, tag, (Throwable) null, msg, args);
    }

    public static void warn(String tag, Throwable t) {
        log(5, tag, t, (String) null, new Object[0]);
    }

    public static void error(String tag, Throwable t, String msg, Object... args) {
        log(6, tag, t, msg, args);
    }

    public static void setEnabled(boolean enabled) {
        AppLog.enabled = enabled;
    }

    public static void debug(String tag, String msg, Object... args) {
        log(3, tag, (Throwable) null, msg, args);
    }

    public static void logThrowable(String tag, Throwable ex) {
        log(6, tag, ex, (String) null, new Object[0]);
    }

    public static void info(String tag, String msg, Object... args) {
        log(4, tag, (Throwable) null, msg, args);
    }

    public static void logError(String tag, String msg, Object... args) {
        log(6, tag, (Throwable) null, msg, args);
    }
}

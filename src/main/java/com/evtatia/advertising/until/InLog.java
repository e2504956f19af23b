package com.evtatia.advertising.until;

import android.util.Log;

/**
 * Every method writes output only after setDebugMode(true). The flag is static, so it is shared by
 * the whole process, and it starts as false.
 */
public class InLog {
    private static boolean debugMode = false;

    public static void d(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    /**
     * 输出 log
     * 
     * @param message
     */
    public static void d(String message) {
        InLog.d("Advertising", message);
    }

    /**
     * 输出 log
     * 
     * @param message
     */
    public static void e(String message) {
        InLog.e("Advertising", message);
    }

    /**
     * 输出 log
     * 
     * @param tag
     * @param message
     */
    public static void e(String tag, String message) {
        if (debugMode) {
            Log.e(tag, message);
        }
    }

    /**
     * 输出 log
     * 
     * @param tag
     * @param s
     * @param message
     */
    public static void e(String tag, String s, Throwable message) {
        // Only the throwable's toString() is appended to the message, so no stack trace is
        // printed. Use ea for the full stack trace.
        if (debugMode) {
            Log.e(tag, s + ": " + message);
        }
    }

    /**
     * 输出 log
     * 
     * @param message
     */
    public static void e(String s, Throwable message) {
        InLog.e("Advertising", s, message);
    }

    /**
     * 输出 log，附带完整的异常堆栈
     * 
     * @param tag
     * @param methodName
     * @param message
     */
    public static void ea(String tag, String methodName, Throwable message) {
        if (debugMode) {
            Log.e(tag, methodName, message);
        }
    }

    /**
     * 输出 log
     * 
     * @param message
     */
    public static void i(String message) {
        InLog.i("Advertising", message);
    }

    /**
     * 输出 log
     * 
     * @param tag
     * @param message
     */
    public static void i(String tag, String message) {
        if (debugMode) {
            Log.i(tag, message);
        }
    }

    /**
     * 设置调试模式
     * 
     * @param debugMode
     */
    public static void setDebugMode(boolean debugMode) {
        // This takes effect for every later log call from any class, because the flag is static.
        InLog.debugMode = debugMode;
    }

    /**
     * 输出 log
     * 
     * @param message
     */
    public static void w(String message) {
        InLog.w("Advertising", message);
    }

    public static void w(String tag, String message) {
        if (debugMode) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable e) {
        if (debugMode) {
            Log.w(tag, message, e);
        }
    }

    /**
     * 输出 log
     * 
     * @param message
     */
    public static void w(String s, Throwable message) {
        InLog.w("Advertising", s, message);
    }

}

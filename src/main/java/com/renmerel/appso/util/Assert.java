/*
 * Precondition checks that throw instead of returning a value. The null checks throw
 * NullPointerException with the given message, or "Assert.notNull" when the message is null or
 * empty. assertTrue throws IllegalStateException on false.
 */
package com.renmerel.appso.util;

import android.text.TextUtils;

public class Assert {

    public static void assertNotNull(Object object) {
        assertNotNullWithMessage(object, null);
    }

    public static void assertNotNullWithMessage(Object object, String message) {
        if (object == null) {
            if (TextUtils.isEmpty(message)) {
                throw new NullPointerException("Assert.notNull");
            } else {
                throw new NullPointerException(message);
            }
        }
    }

    public static void assertTrue(boolean value) {
        if (value == false) {
            throw new IllegalStateException("Assert.assertion");
        }
    }

    /**
     * Same as assertNotNull, but with the fixed message "Assert.nonNull".
     */
    public static void assertNonNull(Object obj) {
        assertNotNullWithMessage(obj, "Assert.nonNull");
    }

}

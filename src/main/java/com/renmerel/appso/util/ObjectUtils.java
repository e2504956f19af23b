package com.renmerel.appso.util;

/**
 * Helper methods for checking {@link Object}s against {@code null}.
 */
public class ObjectUtils {

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * Returns the given object if it is non-{@code null} or throws a {@code NullPointerException}
     * in the case of a {@code null} object.
     *
     * @param obj the object to be used later
     * @return {@code obj} if it is non-{@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */

    public static <T> T requireNonNull(T obj) {
        // The exception carries no message. The same reference is returned, so the call can wrap
        // an assignment.
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }
}

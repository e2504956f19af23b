// Stands in for the ad SDK's missing part: the emptiness check.
package com.evtatia.advertising.until;

public class CheckUtil {

    /**
     * True for null and for empty text.
     */
    public static boolean isEmpty(Object object) {
        return object == null || (object instanceof CharSequence && ((CharSequence) object).length() == 0);
    }
}

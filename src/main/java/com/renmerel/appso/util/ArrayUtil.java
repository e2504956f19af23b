/*
 * Small helpers: a membership test on an object array that allows null, and conversion of an
 * Integer list to a primitive int array.
 */
package com.renmerel.appso.util;

import java.util.List;

public class ArrayUtil {

    public static boolean containsElement(Object[] arr, Object target) {
        if (arr != null) {
            if (arr.length == 0) {
                return false;
            }

            // A null target matches a null element, and any other target is compared with equals
            // on the non-null elements. A null array gives false.
            for (Object s : arr) {
                if (target == null) {
                    if (s == null) {
                        return true;
                    }
                } else {
                    if (s != null && s.equals(target)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    public static int[] toIntArray(List<Integer> list) {
        if (list == null || list.size() == 0) {
            // Null or empty input gives a new empty array, never null.
            return new int[0];
        }

        int intArr[] = new int[list.size()];
        for(int i = 0; i < list.size(); i++) {
            // Auto-unboxing throws NullPointerException on a null element.
            intArr[i] = list.get(i);
        }
        return intArr;
    }

}

/*
 * Shrinks a list in place to its first size elements. A null list, a negative size, or a size not
 * below the current length leaves it unchanged.
 */
package com.renmerel.appso.util;

import com.google.common.collect.Lists;

import java.util.List;

public class ListUtil {

    public static <T> void truncateTo(List<T> list, int size) {
        if (list == null || size < 0) {
            return;
        }

        if (size < list.size()) {
            // The kept elements are copied out first, because clear() would also empty the subList
            // view.
            Object[] objectArray = list.subList(0, size).toArray();
            list.clear();
            list.addAll(Lists.newArrayList((T[]) objectArray));
        }
    }

}

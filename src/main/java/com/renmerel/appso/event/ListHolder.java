/*
 * Wraps a list behind a getter; the reference is kept, not copied.
 */
package com.renmerel.appso.event;

import java.util.List;

public class ListHolder<T> {
    private List<T> items;

    public ListHolder(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }
}

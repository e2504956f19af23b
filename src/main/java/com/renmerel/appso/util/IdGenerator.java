/*
 * Hands out process-wide int ids starting at 0, atomically, so concurrent callers get distinct
 * values until the counter wraps.
 */
package com.renmerel.appso.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private static final AtomicInteger counter = new AtomicInteger();

    public static int nextId() {
        return counter.getAndIncrement();
    }
}

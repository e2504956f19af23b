/*
 * Wraps a single public int value given to its constructor.
 */
package com.renmerel.appso.event;

public class IntValue {
    public int value;

    public IntValue(int value) {
        this.value = value;
    }
}

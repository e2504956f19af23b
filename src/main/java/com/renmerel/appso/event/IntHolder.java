/*
 * Carries one public int, set by the constructor and mutable afterwards.
 */
package com.renmerel.appso.event;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}

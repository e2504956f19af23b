/*
 * Mutable public int counter that starts at zero, open to any code.
 */
package com.renmerel.appso.module.appwall.model;

public class Counter {
    public int count = 0;
}

/*
 * One public int with no constructor, so it starts at zero.
 */
package com.renmerel.appso.event;

public class MutableInt {
    public int value;
}

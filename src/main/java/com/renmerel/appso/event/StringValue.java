/*
 * Wraps a single public string value given to its constructor.
 */
package com.renmerel.appso.event;

public class StringValue {
    public String value;

    public StringValue(String value) {
        this.value = value;
    }
}

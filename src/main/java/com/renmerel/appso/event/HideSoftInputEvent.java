/*
 * Field-less event; ListTouchedEvent subclasses it to reach the same subscribers.
 */
package com.renmerel.appso.event;

public class HideSoftInputEvent {
}

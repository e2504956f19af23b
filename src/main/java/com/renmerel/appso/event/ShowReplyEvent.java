/*
 * Field-less event class; its type alone is the whole message.
 */
package com.renmerel.appso.event;

public class ShowReplyEvent {
}

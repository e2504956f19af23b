/*
 * Empty marker event with no data; its type alone carries the message.
 */
package com.renmerel.appso.module.profile.event;

public class ProfileUpdatedEvent {

}

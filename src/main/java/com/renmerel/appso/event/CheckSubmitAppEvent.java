package com.renmerel.appso.event;

/**
 * Posted by the "already submitted, submit again?" dialog on confirm; reaches the
 * SubmitConfirmEvent subscribers.
 */
public class CheckSubmitAppEvent extends SubmitConfirmEvent {
}

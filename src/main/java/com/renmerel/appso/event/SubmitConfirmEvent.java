package com.renmerel.appso.event;

/**
 * The user confirmed submitting an app wall.
 */
public class SubmitConfirmEvent {
}

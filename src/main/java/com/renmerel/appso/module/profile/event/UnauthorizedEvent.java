/*
 * Event with one public flag, which stays false when the no-argument constructor is used.
 */
package com.renmerel.appso.module.profile.event;

/**
 * Event for unauthorized request
 */
public class UnauthorizedEvent {

    public boolean unauthorized = false;

    public UnauthorizedEvent() {}

    public UnauthorizedEvent(boolean unauthorized) {
        this.unauthorized = unauthorized;
    }
}

/*
 * Carries the index of the newly selected pager page from the viewer to the GIF pages.
 */
package com.renmerel.appso.widget.imageviewer.event;

/**
 * page changed event
 *
 */

public class PageChangedEvent {

    public final int position;

    public PageChangedEvent(int position) {
        this.position = position;
    }
}

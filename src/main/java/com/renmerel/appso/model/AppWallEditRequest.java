/*
 * Holds only the content text given to its constructor; it has no getter.
 */
package com.renmerel.appso.model;

public class AppWallEditRequest {
    private String content;

    public AppWallEditRequest(String content) {
        this.content = content;
    }
}

/*
 * Request body for a profile PATCH that carries only the new nickname.
 */
package com.renmerel.appso.model;

public class NicknameRequestBody {
    private String nickname;

    /**
     * The value is stored as given, so a null nickname is sent as null or left out, depending on
     * the JSON converter's settings.
     */
    public NicknameRequestBody(String nickname) {
        this.nickname = nickname;
    }
}

package com.renmerel.appso.event;

import com.renmerel.appso.model.Empty;

import retrofit2.Call;

/**
 * A built app wall submission (new, edit or shared app) and what is shown while it runs.
 * appId is the collection of the app wall, extra the text the user wrote, appWallContent the
 * text before an edit, extraText the text shared from another app.
 */
public class AppEvent {
    public String action;
    public Call<Empty> call;
    public String appIconUrl;
    public String packageName;
    public String appName;
    public long appId;
    public long appWallId;
    public String extra;
    public String extraText;
    public String appWallContent;
}

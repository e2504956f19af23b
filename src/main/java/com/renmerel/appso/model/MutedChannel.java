package com.renmerel.appso.model;

/**
 * A push channel the user muted, for one push provider.
 */
public class MutedChannel {
    private String channel;
    private String provider;

    public String getChannel() {
        return channel;
    }

    public String getProvider() {
        return provider;
    }
}

/*
 * Request payload made of a list of per-channel mute switches, where each Channel pairs a channel
 * name with a mute flag and a provider string.
 */
package com.renmerel.appso.model;

import java.util.List;

public class NotificationMuteRequestBody {

    private List<Channel> inhibitors;

    public List<Channel> getInhibitors() {
        return inhibitors;
    }

    public void setInhibitors(List<Channel> inhibitors) {
        this.inhibitors = inhibitors;
    }

    public static class Channel {
        private String channel;
        private boolean mute;
        private String provider;

        public Channel() {
        }

        /**
         * The two-argument constructor fills provider with a fixed value, while the no-argument
         * constructor leaves provider null until setProvider is called.
         */
        public Channel(String channel, boolean mute) {
            this.channel = channel;
            this.mute = mute;
            this.provider = "leancloud_push_android_appso";
        }

        public String getChannel() {
            return channel;
        }

        public String getProvider() {
            return provider;
        }

        public boolean isMute() {
            return mute;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setMute(boolean mute) {
            this.mute = mute;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }
    }
}

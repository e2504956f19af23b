package com.renmerel.appso.constant;

import com.renmerel.appso.inad.AdPosition;

import java.util.regex.Pattern;

/**
 * Link formats of ad click links and the ad slots of the home screen.
 */
public class UrlPatterns {

    // appso://open?link=<link>: a link wrapped in the app's scheme
    public static final Pattern embeddedPattern = Pattern.compile("^appso://open\\?link=(.+)$");

    // a web address (the ad server's click counter) that carries the real link in its url parameter
    public static final Pattern embeddedUrlPattern = Pattern.compile("^https?://[^?#]+\\?(?:.*&)?url=([^&#]+).*$");

    // appso://browser/internal|external/<url>
    public static final Pattern browserLinkPattern = Pattern.compile("^appso://browser/(\\w+)/(.+)$");

    // appso://article/<id>
    public static final Pattern articlePattern = Pattern.compile("^appso://article/(\\d+)/?$");

    // banner slots; index is the place in the banner
    public static final AdPosition[] channelItems = {
            new AdPosition("YOUR_BANNER_POSITION_ID_1", "", 1),
            new AdPosition("YOUR_BANNER_POSITION_ID_2", "", 3)
    };

    // feed slots; index is the place in the article list
    public static final AdPosition[] menuItems = {
            new AdPosition("YOUR_FEED_POSITION_ID_1", "", 2),
            new AdPosition("YOUR_FEED_POSITION_ID_2", "", 6)
    };
}

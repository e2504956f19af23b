package com.renmerel.appso.constant;

import com.renmerel.appso.inad.AdPosition;

import java.util.regex.Pattern;

/**
 * Link formats of ad click links and the ad slots of the home screen.
 */
public class UrlPatterns {

    // appso://open?link=<link>: a link wrapped in the app's scheme
    public static final Pattern embeddedPattern = Pattern.compile("^appso://open\\?link=(.+)$");

    // a web address that carries the real link in its appso_link parameter
    public static final Pattern embeddedUrlPattern = Pattern.compile("^https?://[^?#]+\\?(?:.*&)?appso_link=([^&#]+).*$");

    // appso://browser?target=internal|external&url=<url>
    public static final Pattern browserLinkPattern = Pattern.compile("^appso://browser\\?target=(\\w+)&url=(.+)$");

    // appso://article/<id>
    public static final Pattern articlePattern = Pattern.compile("^appso://article/(\\d+)/?$");

    // banner slots; index is the place in the banner
    public static final AdPosition[] channelItems = {
            new AdPosition("YOUR_CHANNEL_POSITION_ID", "channel_1", 1),
            new AdPosition("YOUR_CHANNEL_POSITION_ID", "channel_2", 4)
    };

    // feed slots; index is the place in the article list
    public static final AdPosition[] menuItems = {
            new AdPosition("YOUR_MENU_POSITION_ID", "menu_1", 3),
            new AdPosition("YOUR_MENU_POSITION_ID", "menu_2", 9)
    };
}

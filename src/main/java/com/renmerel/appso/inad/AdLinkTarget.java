package com.renmerel.appso.inad;

import android.text.TextUtils;

import com.renmerel.appso.constant.UrlPatterns;
import com.renmerel.appso.util.StringUtil;
import com.renmerel.appso.util.UrlUtil;

import java.util.regex.Matcher;

/**
 * The link target parsed from the click link of an advertising content.
 */
public class AdLinkTarget {

    /**
     * 0 for a browser link, 1 for an article, 2 for any other link, -1 if the link is empty.
     */
    public final int type;

    /**
     * The source of the browser link, either "internal" or "external".
     */
    public final String source;

    /**
     * This field can be :
     * <ol>
     * <li> The url of page to be opened, for a browser link</li>
     * <li> The id of article to be opened, for an article</li>
     * <li> The link itself, for any other link</li>
     * </ol>
     */
    public final String id;

    public AdLinkTarget(String url) {
        // Null or blank input gives type -1 with null source and id.
        String trimmed = StringUtil.trimToNull(url);
        if (trimmed != null) {
            Matcher matcher = UrlPatterns.embeddedPattern.matcher(trimmed);
            // If either embedded pattern matches, its group(1) replaces the link, and
            // embeddedPattern is tried first.
            if (matcher.matches() || ((matcher = UrlPatterns.embeddedUrlPattern.matcher(trimmed)).matches())) {
                trimmed = matcher.group(1);
            }
            // The patterns are matched against URL-decoded text, but type 2 keeps the undecoded,
            // possibly unwrapped, link as id.
            if ((matcher = UrlPatterns.browserLinkPattern.matcher(UrlUtil.urlDecode(trimmed))).matches()) {
                type = 0;
                // Any source other than exactly "internal" is stored as "external".
                source = TextUtils.equals("internal", matcher.group(1)) ? "internal" : "external";
                id = matcher.group(2);
            } else if ((matcher = UrlPatterns.articlePattern.matcher(UrlUtil.urlDecode(trimmed))).matches()) {
                    type = 1;
                    source = null;
                    id = matcher.group(1);
            } else {
                    type = 2;
                    source = null;
                    id = trimmed;
            }
        } else {
            type = -1;
            source = null;
            id = null;
        }
    }
}

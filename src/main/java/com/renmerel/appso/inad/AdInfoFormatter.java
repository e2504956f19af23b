/*
 * Formats a native ad as a debug string of its title, text, image link, click link, icon link,
 * button title and object, each written as "name : value" and separated by commas. A null ad gives
 * only the braces, "NativeAdInfo.NativeAd{}".
 */
package com.renmerel.appso.inad;

import com.evtatia.advertising.NativeAdInfo;

public class AdInfoFormatter {

    public static String describeAd(NativeAdInfo.NativeAd nativeAd) {
        StringBuilder builder = new StringBuilder("NativeAdInfo.NativeAd{");
        if (nativeAd != null) {
            builder.append("title : ").append(nativeAd.getTitle()).append(", ")
                    .append("text : ").append(nativeAd.getText()).append(", ")
                    .append("imageLink : ").append(nativeAd.getImageLink()).append(", ")
                    .append("clickLink : ").append(nativeAd.getClickLink()).append(", ")
                    .append("iconLink : ").append(nativeAd.getIconLink()).append(", ")
                    .append("buttonTitle : ").append(nativeAd.getButtonTitle()).append(", ")
                    .append("object : ").append(nativeAd.getObject());
        }
        builder.append("}");
        return builder.toString();
    }
}

/*
 * Percent-encodes and decodes strings with UTF-8, returning the input unchanged when it is null or
 * empty, or when the charset is reported as unsupported.
 */
package com.renmerel.appso.util;

import android.text.TextUtils;

import com.renmerel.appso.log.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlUtil {

    public static String urlEncode(String url) {
        if (TextUtils.isEmpty(url)) return url;
        try {
            // URLEncoder uses form encoding, so "a b/c" becomes "a+b%2Fc", escaping the slash as
            // well.
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLog.logError("URLUtil", e.getMessage(), e);
            return url;
        }
    }

    public static String urlDecode(String url) {
        try {
            // Decoding turns "+" back into a space, which reverses urlEncode.
            if (!TextUtils.isEmpty(url))
                return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLog.debug("appso.common", e.getMessage(), e);
        }
        return url;
    }

}

/*
 * Two text helpers that return a fallback instead of throwing. One undoes UTF-8 text that was
 * decoded as ISO-8859-1. The other uses Jsoup to pull the text of the first non-blank paragraph
 * out of an HTML string.
 */
package com.renmerel.appso.util;

import android.text.TextUtils;

import com.renmerel.appso.log.AppLog;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HtmlUtil {

    // Re-reads an ISO-8859-1 decoded string as UTF-8; the result is used only if it got shorter
    public static String repairUtf8(String str)
    {
        try
        {
            String temp = str;

            str = new String(str.getBytes("ISO-8859-1"), "utf-8");
            // For example, a character stored as two UTF-8 bytes and misread as two characters
            // decodes back to one, so the length drops and the repaired text is kept. Text without
            // such sequences keeps its length and is returned unchanged. A null input is returned
            // as null.
            if (str.length() >= temp.length())
                str = temp;
        }
        catch (Exception ignore)
        {
        }

        return str;
    }

    public static String extractFirstParagraph(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }

        try {
            Document doc = Jsoup.parse(html);
            if (doc != null) {
                // Paragraphs are visited in document order, and whitespace-only ones are skipped.
                // The result is "" when none has text or parsing throws.
                for (Element p : doc.select("p")) {
                    if (p.hasText()) {
                        return p.text();
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logError("appso.common", e.getMessage(), e);
        }
        return "";
    }

}

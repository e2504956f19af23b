/*
 * One native ad slot, holding its AdPosition, the AdLinkTarget parsed from the ad's click link and
 * the SDK ad object. An entity starts from a position and gets its ad later through bindAd, or
 * starts from an ad with position NONE. The content getters return null until an ad is bound.
 * Clicks and impressions go to the SDK, and SDK errors are logged rather than thrown.
 */
package com.renmerel.appso.inad;

import android.text.TextUtils;

import com.renmerel.appso.log.AppLog;
import com.evtatia.advertising.NativeAdInfo;

public class AdEntity implements Comparable {

    public AdPosition position;

    /**
     * 链接目标对象。
     */
    public AdLinkTarget link;

    private NativeAdInfo.NativeAd nativeAd;

    /**
     * Set only after sendMonlink returns without throwing.
     */
    private boolean monlinkSent = false;

    public AdEntity(AdPosition position) {
        this.position = position;
    }

    public AdEntity(NativeAdInfo.NativeAd nativeAd) {
        this.position = AdPosition.NONE;
        bindAd(nativeAd);
    }

    /**
     * Plain subtraction of indices: indices 2 and 5 give -3, so this entity sorts first. NONE,
     * with index -1, sorts before any non-negative index.
     */
    public int compareByIndex(AdEntity other) {
        return this.position.index - other.position.index;
    }

    /**
     * An id is returned only for article links (type 1) whose non-empty id parses as a long. For
     * example "123" yields 123, while a non-numeric id or any other link type yields -1.
     */
    public long getArticleId() {
        try {
            return this.link != null
                    && this.link.type == 1
                    && !TextUtils.isEmpty(this.link.id)
                    ? Long.valueOf(this.link.id) : -1;
        } catch (NumberFormatException ignore) {
            return -1;
        }
    }

    public void bindAd(NativeAdInfo.NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // A null ad throws NullPointerException here; each call replaces both the ad and the
        // parsed link.
        this.link = new AdLinkTarget(this.nativeAd.getClickLink());
    }

    public String getTitle() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getTitle();
    }

    public String getText() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getText();
    }

    @Override
    public int compareTo(Object o) {
        // Casts its argument, so comparing with anything other than an AdEntity throws
        // ClassCastException.
        return compareByIndex((AdEntity) o);
    }

    public String getButtonTitle() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getButtonTitle();
    }

    public String getImageLink() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getImageLink();
    }

    public String getIconLink() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getIconLink();
    }

    /**
     * Unlike reportImpression, there is no once-only guard, so every call sends.
     */
    public void sendClick() {
        if (nativeAd != null) {
            try {
                nativeAd.sendClickLink();
            } catch (Exception e) {
                // The SDK exception is wrapped and logged, and the call returns normally.
                e = new AdException(e);
                AppLog.logError("appso.inad", e.getMessage(), e);
            }
        }
    }

    // monlink只上报一次，仅在本次上报成功时返回true
    public boolean reportImpression() {
        if (nativeAd != null && !monlinkSent) {
            try {
                nativeAd.sendMonlink();
                monlinkSent = true;
                return monlinkSent;
            } catch (Exception e) {
                e = new AdException(e);
                AppLog.logError("appso.inad", e.getMessage(), e);
                // The flag stays false after a failure, so a later call tries again.
                return false;
            }
        }

        return false;
    }

    public String getClickLink() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getClickLink();
    }

    @Override
    public String toString() {
        return String.format("InadEntity, position:%s, title:%s, text:%s, buttonTitle:%s, imageLink:%s, iconLink:%s, clickLink:%s",
                position == null ? null : position.positionId,
                getTitle(),
                getText(),
                getButtonTitle(),
                getImageLink(),
                getIconLink(),
                getClickLink());
    }
}

/*
 * Identifies an ad slot by position id and show id, with an index that orders results. NONE, with
 * empty ids and index -1, marks ads that have no slot.
 */
package com.renmerel.appso.inad;

import android.text.TextUtils;

public class AdPosition {

    public final static AdPosition NONE = new AdPosition("", "", -1);

    public final String positionId;

    public final String showId;

    /**
     * 位置序号，用于结果排序
     */
    public final int index;

    public AdPosition(String positionId, String showId, int index) {
        this.positionId = positionId;
        this.showId = showId;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AdPosition) {
            AdPosition other = (AdPosition) o;

            // Two positions are equal only when both ids, compared null-safely, and the index all
            // match.
            return TextUtils.equals(this.positionId, other.positionId) && TextUtils.equals(this.showId, other.showId) && this.index == other.index;
        } else {
            return false;
        }
    }
}

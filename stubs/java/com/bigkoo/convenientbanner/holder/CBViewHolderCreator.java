// Stand-in for ConvenientBanner 2.0.x (com.bigkoo:convenientbanner): makes a Holder for each page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<VH> {
    VH createHolder();
}

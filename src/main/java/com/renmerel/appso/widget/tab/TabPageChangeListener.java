package com.renmerel.appso.widget.tab;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;

public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

  /**
   * Held weakly so this listener does not keep the TabLayout alive; once it is collected, page
   * changes are ignored.
   */
  private WeakReference<TabLayout> layoutRef;

  public TabPageChangeListener(TabLayout tabLayout) {
    layoutRef = new WeakReference<>(tabLayout);
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override public void onPageSelected(int position) {
    TabLayout tabLayout = layoutRef.get();
    if ( tabLayout != null ) {
      // The tab at index 2 has no page, so pages from 2 on map to the next tab
      tabLayout.getTabAt(position >= 2 ? position + 1 : position).select();
    }
  }

  @Override public void onPageScrollStateChanged(int state) {

  }
}

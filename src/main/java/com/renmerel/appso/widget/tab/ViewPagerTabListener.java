/*
 * Moves a ViewPager to the page that matches the tab just selected. It holds the pager only
 * weakly, so once the pager is collected, tab selections are ignored.
 */
package com.renmerel.appso.widget.tab;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;

public class ViewPagerTabListener implements TabLayout.OnTabSelectedListener {

  private WeakReference<ViewPager> pagerRef;

  public ViewPagerTabListener(ViewPager viewPager) {
    pagerRef = new WeakReference<>(viewPager);
  }

  @Override public void onTabSelected(TabLayout.Tab tab) {
    ViewPager viewPager = pagerRef.get();
    if ( viewPager != null ) {
      int position = tab.getPosition();
      // The tab at index 2 has no page; tabs after it map to the previous page index
      if ( position != 2 ) viewPager.setCurrentItem(position > 2 ? position - 1 : position);
    }
  }

  @Override public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override public void onTabReselected(TabLayout.Tab tab) {

  }
}

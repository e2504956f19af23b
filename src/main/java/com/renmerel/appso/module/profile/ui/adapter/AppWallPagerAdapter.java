/*
 * Supplies a five-tab pager of MyAppWallFragment pages. Each page uses the same user collection
 * endpoint with a different pub_status filter (none, REC, PUB, PND, DCL) and its own empty-state
 * text. The constructor fills titles and fragments in matching order, so title i labels fragment
 * i. getItem, getCount and getPageTitle then read both by position.
 */
package com.renmerel.appso.module.profile.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.renmerel.appso.R;
import com.renmerel.appso.module.profile.ui.fragment.MyAppWallFragment;

import java.util.ArrayList;
import java.util.List;

public class AppWallPagerAdapter extends FragmentStatePagerAdapter {

  /**
   * The array length is fixed at five and getCount returns it, so the fragments list must hold at
   * least five entries or getItem throws for the later positions.
   */
  private String[] titles = new String[5];
  private List<MyAppWallFragment> fragments;

  public AppWallPagerAdapter(AppCompatActivity context) {
    super(context.getSupportFragmentManager());
    titles[0] = "全部";
    titles[1] = "被推荐";
    titles[2] = "已发布";
    titles[3] = "审核中";
    titles[4] = "被拒绝";

    if (fragments == null) {
      fragments = new ArrayList<>();
      // Each fragment gets its endpoint path and the empty-state string it shows, resolved from
      // resources with the activity at construction time.
      fragments.add(new MyAppWallFragment()
          .setPageUrl("api/v5/appso/user/collection/?platform=android")
          .setUserKey(context.getString(R.string.profile_appwall_all_empty)));
      fragments.add(new MyAppWallFragment()
          .setPageUrl("api/v5/appso/user/collection/?platform=android&pub_status=REC")
          .setUserKey(context.getString(R.string.profile_appwall_recommand_empty)));
      fragments.add(new MyAppWallFragment()
          .setPageUrl("api/v5/appso/user/collection/?platform=android&pub_status=PUB")
          .setUserKey(context.getString(R.string.profile_appwall_publish_empty)));
      // The checking-state text is formatted with one extra argument: the code point is turned
      // into a char array and then a String before being passed to getString.
      fragments.add(new MyAppWallFragment()
          .setPageUrl("api/v5/appso/user/collection/?platform=android&pub_status=PND")
          .setUserKey(context.getString(R.string.profile_appwall_checking_empty,
              String.valueOf(Character.toChars(0X1F609)))));
      fragments.add(new MyAppWallFragment()
          .setPageUrl("api/v5/appso/user/collection/?platform=android&pub_status=DCL")
          .setUserKey(context.getString(R.string.profile_appwall_refused_empty)));
    }
  }

  /**
   * Returns the same prebuilt instance for a position on every call, rather than creating a new
   * fragment each time.
   */
  @Override public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override public int getCount() {
    return titles.length;
  }

  @Override public CharSequence getPageTitle(int position) {
    return titles[position];
  }
}

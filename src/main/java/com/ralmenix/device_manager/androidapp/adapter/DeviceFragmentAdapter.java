/*
 * FragmentPagerAdapter whose pages and titles come from a list of TabInfo entries. setFragments
 * must run before the pager first asks for a count, page or title. notifyDataSetChanged arms
 * pendingRefreshCount for the position checks that follow.
 */
package com.ralmenix.device_manager.androidapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.ralmenix.device_manager.androidapp.profile.TabInfo;

import java.util.List;

public class DeviceFragmentAdapter extends FragmentPagerAdapter {
  private List<TabInfo> fragments;
  private int pendingRefreshCount = 0;

  public DeviceFragmentAdapter(FragmentManager fm) {
    super(fm);
  }

  // After notifyDataSetChanged every page is reported as changed once so it gets recreated
  @Override
  public int getItemPosition(Object object)
  {
    if(pendingRefreshCount > 0)
    {
      pendingRefreshCount--;
      return POSITION_NONE;
    }

    return super.getItemPosition(object);
  }

  @Override
  public Fragment getItem(int position) {
    Log.v("Fragment ", "getItem:" + fragments.get(position).fragment);
    return fragments.get(position).fragment;
  }

  public void setFragments(List<TabInfo> fragments) {
    this.fragments = fragments;
  }

  @Override
  public int getCount() {
    return this.fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return fragments.get(position).title;
  }

  @Override
  public void notifyDataSetChanged() {
    // Set before calling super. With three tabs, the next three getItemPosition calls return
    // POSITION_NONE, and later calls fall back to the default.
    pendingRefreshCount = getCount() ;
    super.notifyDataSetChanged();
  }
}

package com.ralmenix.device_manager.androidapp.profile;

import android.support.v4.app.Fragment;

/**
 * A page of a view pager: its fragment and its tab title.
 */
public class TabInfo {
    public Fragment fragment;
    public String title;
}

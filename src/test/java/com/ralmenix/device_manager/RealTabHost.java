package com.ralmenix.device_manager;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Pass-through shadows of TabHost and TabHost.TabSpec (listed in robolectric.properties): they
 * replace Robolectric's own, which keep the tab indicators out of the TabWidget, so the real
 * TabHost code runs and the tab bar is laid out and tapped as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}

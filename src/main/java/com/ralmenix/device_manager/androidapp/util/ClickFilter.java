package com.ralmenix.device_manager.androidapp.util;

/**
 * Guards against double clicks.
 */
public class ClickFilter {
    private static final long INTERVAL = 500;
    private static long lastClickTime;
    private static int lastViewId;

    /**
     * True when the same view id was clicked less than INTERVAL ms ago; every call counts as a
     * click.
     */
    public static boolean isRapidClick(int viewId) {
        long now = System.currentTimeMillis();
        boolean rapid = viewId == lastViewId && now - lastClickTime < INTERVAL;
        lastClickTime = now;
        lastViewId = viewId;
        return rapid;
    }
}

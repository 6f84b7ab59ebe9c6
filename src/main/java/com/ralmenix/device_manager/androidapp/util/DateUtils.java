/*
 * Formats the current moment in the device's default time zone; Locale.US keeps the digits ASCII
 * whatever the device language.
 */
package com.ralmenix.device_manager.androidapp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** The current local time, e.g. "2024-05-01 13:45:10". */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}

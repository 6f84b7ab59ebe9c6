/*
 * Each call builds and shows a new toast from a string resource id, short or long. The context
 * must be able to resolve that id.
 */
package com.ralmenix.device_manager.androidapp.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a string resource as a toast.
 */
public class ToastUtil {
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}

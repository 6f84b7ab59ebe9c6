/*
 * Holds one process-wide profile index, which stays -1 until some code assigns it.
 */
package com.ralmenix.device_manager.newapp.common;

public class ActiveProfile {
    public static int currentProfile = -1;
}

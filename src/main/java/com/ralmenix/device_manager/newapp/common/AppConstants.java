package com.ralmenix.device_manager.newapp.common;

/**
 * Preference keys and copy state of the newer screens. The keys both flows share (device type,
 * update and badge flags) are the older screens' ones, inherited.
 */
public class AppConstants extends com.ralmenix.device_manager.androidapp.common.AppConstants {
    /** The mode the device runs: 0, 8, 16 or 24. */
    public static String DEVICE_MODE = "device_mode";
    public static String DEVICE_NAME_KEY = "name";
    /** Set once the mode tip of the mode 0, 8, 16 and 24 profile pages has been shown. */
    public static String ps4ModeTipShownKey = "mode0_tip", ps3ModeTipShownKey = "mode8_tip",
            xinputModeTipShownKey = "mode16_tip", keyboardModeTipShownKey = "mode24_tip";
    /** Name of the profile copied in mode 0, 8, 16 and 24; empty while nothing is copied. */
    public static String ps4CopiedProfileName = "", ps3CopiedProfileName = "", xinputCopiedProfileName = "",
            keyboardCopiedProfileName = "";
    /** Preference keys of the profile copied in mode 0, 8, 16 and 24. */
    public static String PS4_PROFILE_KEY = "mode0_copied_profile", PS3_PROFILE_KEY = "mode8_copied_profile",
            XINPUT_PROFILE_KEY = "mode16_copied_profile", KEYBOARD_PROFILE_KEY = "mode24_copied_profile";
    /** Local profiles are edited in slot LOCAL_PROFILE_SLOT_BASE + mode, after the 32 device slots. */
    public static int LOCAL_PROFILE_SLOT_BASE = 32;
}

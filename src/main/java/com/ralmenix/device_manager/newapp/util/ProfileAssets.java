package com.ralmenix.device_manager.newapp.util;

/**
 * The artwork type of a game's profiles, kept in byte 31 of each profile and read by the lists
 * and editors: 1 = the game's own background, anything else = the plain one.
 */
public class ProfileAssets {

    /**
     * No game in the library ships its own background, so every game gets the plain one.
     */
    public static int getAssetType(String gameName) {
        return 0;
    }
}

package com.ralmenix.device_manager.newapp.util;

/**
 * The artwork type of a game's profiles, kept in byte 31 of each profile and read by the lists
 * and editors: 1 = the game's own background, anything else = the plain one.
 */
public class ProfileAssets {

    /**
     * The only game art the app has is game_bsw_*, the Star Wars Battlefront games of the library
     * (STARWARS BF and STARWARS BF2); every other game gets the plain background.
     */
    public static int getAssetType(String gameName) {
        return gameName != null && gameName.startsWith("STARWARS BF") ? 1 : 0;
    }
}

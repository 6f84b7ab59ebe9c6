/*
 * Maps numeric codes to SQLite table names for the profile database. The two local-profile methods
 * map platform codes 0, 8, 16 and 24 to one table each: one reads the static
 * ActiveProfile.currentProfile, and the other takes the code as an argument. The game library
 * table follows CodeMapper.selectedCode instead. Any code without a case yields an empty string.
 */
package com.ralmenix.device_manager.newapp.e.profile.database;

import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.CodeMapper;

public class TableNames {

    /**
     * The result follows whichever platform ActiveProfile.currentProfile holds at call time, so it
     * can change between calls; ProfileDao uses the argument form instead.
     */
    public static String getLocalProfileTable() {
        String table = "";
        switch (ActiveProfile.currentProfile) {
            case 0:
                table = "tPS4_LocalProfile";
                break;
            case 8:
                table = "tPS3_LocalProfile";
                break;
            case 16:
                table = "tXINPUT_LocalProfile";
                break;
            case 24:
                table = "tKEYBOARD_LocalProfile";
                break;
            default:
                break;
        }
        return table;
    }

    /**
     * Example: deviceType 8 gives "tPS3_LocalProfile".
     */
    public static String getLocalProfileTableForType(int deviceType) {
        String table = "";
        switch (deviceType) {
            case 0:
                table = "tPS4_LocalProfile";
                break;
            case 8:
                table = "tPS3_LocalProfile";
                break;
            case 16:
                table = "tXINPUT_LocalProfile";
                break;
            case 24:
                table = "tKEYBOARD_LocalProfile";
                break;
            default:
                break;
        }
        return table;
    }

    /**
     * Example: selectedCode 1993 gives "tHORI93GameLib". Any other code yields "", which every
     * game-library update in ProfileDao then passes as its table name.
     */
    public static String getGameLibTable() {
        String table = "";
        switch (CodeMapper.selectedCode) {
            case 1990:
                table = "tHORI90GameLib";
                break;
            case 1992:
                table = "tHORI92GameLib";
                break;
            case 1993:
                table = "tHORI93GameLib";
                break;
            case 1994:
                table = "tHORI94GameLib";
                break;
            case 1997:
                table = "tHORI97GameLib";
                break;
            default:
                break;
        }
        return table;
    }
}

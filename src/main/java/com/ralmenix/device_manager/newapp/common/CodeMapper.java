/*
 * Converts device codes between two numbering schemes. toDeviceCode maps 1990, 1992, 1993, 1994
 * and 1997 to 2359, 2361, 2362, 2363 and 2381, and parseDeviceCode maps those values back.
 * getUuidSegment returns the mapped value as text.
 */
package com.ralmenix.device_manager.newapp.common;

public class CodeMapper {
    public static int selectedCode = 0;

    /**
     * Any code outside the five cases is returned unchanged, so 5 gives 5 and 2361 gives 2361.
     */
    public static int toDeviceCode(int code) {
        switch (code) {
            case 1990:
                code = 2359;
                break;
            case 1992:
                code = 2361;
                break;
            case 1993:
                code = 2362;
                break;
            case 1994:
                code = 2363;
                break;
            case 1997:
                code = 2381;
                break;
        }
        return code;
    }

    /**
     * Unlike toDeviceCode, an unknown value gives 0 rather than the input, so "5" gives 0.
     * Integer.valueOf throws NumberFormatException on null or non-numeric text such as "abc".
     */
    public static int parseDeviceCode(String code) {
        int result = 0;
        switch (Integer.valueOf(code)) {
            case 2359:
                result = 1990;
                break;
            case 2361:
                result = 1992;
                break;
            case 2362:
                result = 1993;
                break;
            case 2363:
                result = 1994;
                break;
            case 2381:
                result = 1997;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The segment of the service UUIDs that names the device: its device code, e.g. "2361" for
     * 1992.
     */
    public static String getUuidSegment(int code) {
        return String.valueOf(toDeviceCode(code));
    }
}

/*
 * Turns raw numbers and bytes from the rest of the app into text, images and sizes the screen can
 * use, and runs one shared loading dialog. Large switch tables map key codes to key labels and
 * button indices to button names and mipmap ids; the two combo methods join a modifier label taken
 * from array slot 1 to a main label taken from slot 0. Other helpers format bytes as hex or bit
 * strings, split a length-prefixed byte buffer into hex strings, convert dp and sp to pixels, read
 * package version data and store a dpi preference. All three dialog methods work through the
 * static loadingDialog field, so each show replaces the dialog shown before and a dismiss acts on
 * the one shown last.
 */
package com.ralmenix.device_manager.androidapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and no instances hold state; the only mutable state is the two static
 * fields, and nothing here synchronizes access to them, so the dialog methods should run on the UI
 * thread as Android requires for dialogs.
 */
public class InputUtils {

    private static int pendingCount = 0;
    /**
     * Holds the dialog created by the most recent showLoadingDialog or
     * showLoadingDialogSeparateCancel call with a non-null context; it is never reset to null
     * here, so after a dismiss it still points at the old, hidden dialog and later calls check
     * isShowing rather than null alone.
     */
    public static Dialog loadingDialog;

    /**
     * Looks up this app's own PackageInfo through the activity's PackageManager and returns its
     * integer versionCode, or 0 when the lookup fails.
     */
    public static int getVersionCode(Activity activity) {
        int versionCode = 0;
        try {
            // The package name comes from the Application rather than the activity itself; flag 0
            // asks for no extra sections of PackageInfo, which is enough for the version fields.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException only the stack trace is printed and versionCode keeps its
            // initial 0, so callers cannot tell a failed lookup from a real code of 0.
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input,
        // because the cast truncates toward zero: 5dp at density 1.5 gives 7.5 + 0.5 = 8.0 → 8,
        // and 3dp at density 2.75 gives 8.25 + 0.5 = 8.75 → 8.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns 2 for "0F0D"/"007D", 3 for "0F0D"/"0080", otherwise 1.
     */
    public static int getModeByCode(String modeCode, String subCode) {
        // Starts at 1 and changes only when both codes match exactly, since String.equals is
        // case-sensitive; any other modeCode, a null argument, or an unlisted subCode leaves 1.
        int mode = 1;
        // Example: ("0F0D", "0080") passes both tests and reaches the last branch, returning 3;
        // ("0F0D", "00CB") passes and sets 1 explicitly; ("0F0D", "0001") fails the inner test and
        // returns 1.
        if ("0F0D".equals(modeCode)) {
            // The same three sub codes are the ones for which saveDpiType stores 400, so both
            // methods agree on which mode and sub code pairs count as special.
            if ("00CB".equals(subCode) || "007D".equals(subCode) || "0080".equals(subCode)) {
                if ("00CB".equals(subCode)) {
                    mode = 1;
                } else if ("007D".equals(subCode)) {
                    mode = 2;
                } else if ("0080".equals(subCode)) {
                    mode = 3;
                }
            }
        }
        return mode;
    }

    /**
     * Returns the smallest element by a linear scan; an empty array throws
     * ArrayIndexOutOfBoundsException at numbers[0], and a null array throws NullPointerException.
     */
    public static long getMinValue(long[] numbers) {
        // Seeding with the first element means the loop's first pass compares it with itself,
        // which changes nothing; example {5, -2, 9} goes 5 → -2 → -2 and returns -2.
        long minValue = numbers[0];
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] < minValue) {
                minValue = numbers[i];
            }
        }
        return minValue;
    }

    public static String toHexByte(byte b) {
        // Masking with 0xFF stops sign extension, so the negative byte -1 becomes 255 and prints
        // as "ff" rather than the eight-digit "ffffffff" that Integer.toHexString would give for
        // the int -1.
        String result = Integer.toHexString(b & 0xFF);
        // Values below 16 give a single hex digit and get a leading zero, so every result is
        // exactly two characters: the byte 10 gives "a" → "0a".
        if (result.length() == 1) {
            result = '0' + result;
        }
        // Upper-casing makes the two examples above "FF" and "0A".
        return result.toUpperCase();
    }

    /**
     * Maps one key code to a display label; codes with no case, such as 1 to 3, 109 to 135, 137,
     * 140 to 237 and anything negative or above 255, give an empty string.
     */
    public static String getKeyName(int addr) {
        // The result starts empty and each case appends once, so at most one label is ever added
        // and unmatched codes return "".
        String key = "";
        switch (addr) {
            // Code 0 shows as "NC", the same text getButtonName uses for index 0.
            case 0:
                key += "NC";
                break;
            // Codes 4 through 29 give the letters A through Z in order, so the letter is 'A' +
            // (addr - 4) across that run.
            case 4:
                key += "A";
                break;
            case 5:
                key += "B";
                break;
            case 6:
                key += "C";
                break;
            case 7:
                key += "D";
                break;
            case 8:
                key += "E";
                break;
            case 9:
                key += "F";
                break;
            case 10:
                key += "G";
                break;
            case 11:
                key += "H";
                break;
            case 12:
                key += "I";
                break;
            case 13:
                key += "J";
                break;
            case 14:
                key += "K";
                break;
            case 15:
                key += "L";
                break;
            case 16:
                key += "M";
                break;
            case 17:
                key += "N";
                break;
            case 18:
                key += "O";
                break;
            case 19:
                key += "P";
                break;
            case 20:
                key += "Q";
                break;
            case 21:
                key += "R";
                break;
            case 22:
                key += "S";
                break;
            case 23:
                key += "T";
                break;
            case 24:
                key += "U";
                break;
            case 25:
                key += "V";
                break;
            case 26:
                key += "W";
                break;
            case 27:
                key += "X";
                break;
            case 28:
                key += "Y";
                break;
            case 29:
                key += "Z";
                break;
            // Codes 30 to 38 give the digits 1 to 9 and code 39 gives 0, so the digit is not addr
            // minus one constant across the whole run.
            case 30:
                key += "1";
                break;
            case 31:
                key += "2";
                break;
            case 32:
                key += "3";
                break;
            case 33:
                key += "4";
                break;
            case 34:
                key += "5";
                break;
            case 35:
                key += "6";
                break;
            case 36:
                key += "7";
                break;
            case 37:
                key += "8";
                break;
            case 38:
                key += "9";
                break;
            case 39:
                key += "0";
                break;
            case 40:
                key += "Enter";
                break;
            case 41:
                key += "Esc";
                break;
            case 42:
                key += "BackSpace";
                break;
            case 43:
                key += "Tab";
                break;
            case 44:
                key += "Spacebar";
                break;
            case 45:
                key += "-";
                break;
            case 46:
                key += "=";
                break;
            case 47:
                key += "[";
                break;
            case 48:
                key += "]";
                break;
            case 49:
                key += "\\";
                break;
            case 50:
                key += "`";
                break;
            case 51:
                key += ";";
                break;
            case 52:
                key += "'";
                break;
            // Code 53 carries a Japanese label; getKeyComboName shows the same code as "~/半角/全角",
            // so the two combo methods do not always agree on text.
            case 53:
                key += "半角/全角";
                break;
            case 54:
                key += ",";
                break;
            case 55:
                key += ".";
                break;
            case 56:
                key += "/";
                break;
            case 57:
                key += "Caps Lock";
                break;
            // Codes 58 to 69 are F1 to F12, while F13 to F17 come later at 104 to 108 after the
            // navigation and numeric keypad codes.
            case 58:
                key += "F1";
                break;
            case 59:
                key += "F2";
                break;
            case 60:
                key += "F3";
                break;
            case 61:
                key += "F4";
                break;
            case 62:
                key += "F5";
                break;
            case 63:
                key += "F6";
                break;
            case 64:
                key += "F7";
                break;
            case 65:
                key += "F8";
                break;
            case 66:
                key += "F9";
                break;
            case 67:
                key += "F10";
                break;
            case 68:
                key += "F11";
                break;
            case 69:
                key += "F12";
                break;
            case 70:
                key += "Print Screen";
                break;
            case 71:
                key += "Scroll Lock";
                break;
            case 72:
                key += "Pause Break";
                break;
            case 73:
                key += "Insert";
                break;
            case 74:
                key += "Home";
                break;
            case 75:
                key += "Page Up";
                break;
            case 76:
                key += "Delete Forward";
                break;
            case 77:
                key += "End";
                break;
            case 78:
                key += "Page Down";
                break;
            case 79:
                key += "Right Arrow";
                break;
            case 80:
                key += "Left Arrow";
                break;
            case 81:
                key += "Down Arrow";
                break;
            case 82:
                key += "Up Arrow";
                break;
            case 83:
                key += "Num Lock";
                break;
            case 84:
                key += "Num/";
                break;
            case 85:
                key += "Num*";
                break;
            case 86:
                key += "Num-";
                break;
            case 87:
                key += "Num+";
                break;
            case 88:
                key += "Num Enter";
                break;
            case 89:
                key += "Num1";
                break;
            case 90:
                key += "Num2";
                break;
            case 91:
                key += "Num3";
                break;
            case 92:
                key += "Num4";
                break;
            case 93:
                key += "Num5";
                break;
            case 94:
                key += "Num6";
                break;
            case 95:
                key += "Num7";
                break;
            case 96:
                key += "Num8";
                break;
            case 97:
                key += "Num9";
                break;
            case 98:
                key += "Num0";
                break;
            case 99:
                key += "Num.";
                break;
            // Code 100 shows the same backslash as code 49, so a label cannot always be turned
            // back into a single code.
            case 100:
                key += "\\";
                break;
            case 101:
                key += "Application";
                break;
            case 102:
                key += "Power";
                break;
            case 103:
                key += "Num=";
                break;
            case 104:
                key += "F13";
                break;
            case 105:
                key += "F14";
                break;
            case 106:
                key += "F15";
                break;
            case 107:
                key += "F16";
                break;
            case 108:
                key += "F17";
                break;
            // Codes 136, 138 and 139 carry Japanese labels; 137 has no case and falls through to
            // the empty result.
            case 136:
                key += "カタカナ/ひらがな";
                break;
            case 138:
                key += "変換";
                break;
            case 139:
                key += "無変換";
                break;

            // Codes 238 to 255 go beyond keyboard keys: scroll, the eight modifiers, mouse
            // buttons, volume and Fn.
            case 238:
                key += "Scroll Up";
                break;
            case 239:
                key += "Scroll Down";
                break;
            // Codes 240 to 247 are the eight modifiers, the same set the combo methods accept as
            // prefixes.
            case 240:
                key += "L-CTRL";
                break;
            case 241:
                key += "L-SHIFT";
                break;
            case 242:
                key += "L-ALT";
                break;
            case 243:
                key += "L-WIN";
                break;
            case 244:
                key += "R-CTRL";
                break;
            case 245:
                key += "R-SHIFT";
                break;
            case 246:
                key += "R-ALT";
                break;
            case 247:
                key += "R-WIN";
                break;
            case 248:
                key += "L-Click";
                break;
            case 249:
                key += "R-Click";
                break;
            case 250:
                key += "Scroll Button";
                break;
            case 251:
                key += "Back";
                break;
            case 252:
                key += "Forward";
                break;
            case 253:
                key += "Volume +";
                break;
            case 254:
                key += "Volume -";
                break;
            case 255:
                key += "Fn";
                break;
        }
        // Returns the single appended label or "" when no case matched.
        return key;
    }

    /**
     * Knows only twelve codes: 4, 7, 22 and 26 for A, D, S and W, and 240 to 247 for the
     * modifiers; any other code, including other letters, gives "".
     */
    public static String getSimpleKeyName(int addr) {
        String key = "";
        switch (addr) {
            case 4:
                key += "A";
                break;
            case 7:
                key += "D";
                break;
            case 22:
                key += "S";
                break;
            case 26:
                key += "W";
                break;
            case 240:
                key += "L-CTRL";
                break;
            case 241:
                key += "L-SHIFT";
                break;
            case 242:
                key += "L-ALT";
                break;
            case 243:
                key += "L-WIN";
                break;
            case 244:
                key += "R-CTRL";
                break;
            case 245:
                key += "R-SHIFT";
                break;
            case 246:
                key += "R-ALT";
                break;
            case 247:
                key += "R-WIN";
                break;
        }
        // Unlike getKeyName, code 0 has no case here and gives "" rather than "NC".
        return key;
    }

    /**
     * Builds a label for a two-code combination: keys[1] picks an optional prefix ending in "+",
     * and keys[0] picks the main label from the same table as getKeyName. The array needs at least
     * two elements, or reading keys[1] throws. Example: {4, 240} gives "L-CTRL+A"; {4, 0} gives
     * just "A".
     */
    public static String getComboKeyName(int[] keys) {
        String ret = "";
        // The prefix set is the twelve codes of getSimpleKeyName, so A, D, S and W can also act as
        // prefixes: {22, 26} gives "W+S".
        switch (keys[1]) {
            case 4:
                ret += "A+";
                break;
            case 7:
                ret += "D+";
                break;
            case 22:
                ret += "S+";
                break;
            case 26:
                ret += "W+";
                break;
            case 240:
                ret += "L-CTRL+";
                break;
            case 241:
                ret += "L-SHIFT+";
                break;
            case 242:
                ret += "L-ALT+";
                break;
            case 243:
                ret += "L-WIN+";
                break;
            case 244:
                ret += "R-CTRL+";
                break;
            case 245:
                ret += "R-SHIFT+";
                break;
            case 246:
                ret += "R-ALT+";
                break;
            case 247:
                ret += "R-WIN+";
                break;
        }

        // Runs even when no prefix matched; if keys[0] is unlisted the result can be a bare prefix
        // such as "L-CTRL+" or an empty string.
        switch (keys[0]) {
            case 0:
                ret += "NC";
                break;
            case 4:
                ret += "A";
                break;
            case 5:
                ret += "B";
                break;
            case 6:
                ret += "C";
                break;
            case 7:
                ret += "D";
                break;
            case 8:
                ret += "E";
                break;
            case 9:
                ret += "F";
                break;
            case 10:
                ret += "G";
                break;
            case 11:
                ret += "H";
                break;
            case 12:
                ret += "I";
                break;
            case 13:
                ret += "J";
                break;
            case 14:
                ret += "K";
                break;
            case 15:
                ret += "L";
                break;
            case 16:
                ret += "M";
                break;
            case 17:
                ret += "N";
                break;
            case 18:
                ret += "O";
                break;
            case 19:
                ret += "P";
                break;
            case 20:
                ret += "Q";
                break;
            case 21:
                ret += "R";
                break;
            case 22:
                ret += "S";
                break;
            case 23:
                ret += "T";
                break;
            case 24:
                ret += "U";
                break;
            case 25:
                ret += "V";
                break;
            case 26:
                ret += "W";
                break;
            case 27:
                ret += "X";
                break;
            case 28:
                ret += "Y";
                break;
            case 29:
                ret += "Z";
                break;
            case 30:
                ret += "1";
                break;
            case 31:
                ret += "2";
                break;
            case 32:
                ret += "3";
                break;
            case 33:
                ret += "4";
                break;
            case 34:
                ret += "5";
                break;
            case 35:
                ret += "6";
                break;
            case 36:
                ret += "7";
                break;
            case 37:
                ret += "8";
                break;
            case 38:
                ret += "9";
                break;
            case 39:
                ret += "0";
                break;
            case 40:
                ret += "Enter";
                break;
            case 41:
                ret += "Esc";
                break;
            case 42:
                ret += "BackSpace";
                break;
            case 43:
                ret += "Tab";
                break;
            case 44:
                ret += "Spacebar";
                break;
            case 45:
                ret += "-";
                break;
            case 46:
                ret += "=";
                break;
            case 47:
                ret += "[";
                break;
            case 48:
                ret += "]";
                break;
            case 49:
                ret += "\\";
                break;
            case 50:
                ret += "`";
                break;
            case 51:
                ret += ";";
                break;
            case 52:
                ret += "'";
                break;
            case 53:
                ret += "半角/全角";
                break;
            case 54:
                ret += ",";
                break;
            case 55:
                ret += ".";
                break;
            case 56:
                ret += "/";
                break;
            case 57:
                ret += "Caps Lock";
                break;
            case 58:
                ret += "F1";
                break;
            case 59:
                ret += "F2";
                break;
            case 60:
                ret += "F3";
                break;
            case 61:
                ret += "F4";
                break;
            case 62:
                ret += "F5";
                break;
            case 63:
                ret += "F6";
                break;
            case 64:
                ret += "F7";
                break;
            case 65:
                ret += "F8";
                break;
            case 66:
                ret += "F9";
                break;
            case 67:
                ret += "F10";
                break;
            case 68:
                ret += "F11";
                break;
            case 69:
                ret += "F12";
                break;
            case 70:
                ret += "Print Screen";
                break;
            case 71:
                ret += "Scroll Lock";
                break;
            case 72:
                ret += "Pause Break";
                break;
            case 73:
                ret += "Insert";
                break;
            case 74:
                ret += "Home";
                break;
            case 75:
                ret += "Page Up";
                break;
            case 76:
                ret += "Delete Forward";
                break;
            case 77:
                ret += "End";
                break;
            case 78:
                ret += "Page Down";
                break;
            case 79:
                ret += "Right Arrow";
                break;
            case 80:
                ret += "Left Arrow";
                break;
            case 81:
                ret += "Down Arrow";
                break;
            case 82:
                ret += "Up Arrow";
                break;
            case 83:
                ret += "Num Lock";
                break;
            case 84:
                ret += "Num/";
                break;
            case 85:
                ret += "Num*";
                break;
            case 86:
                ret += "Num-";
                break;
            case 87:
                ret += "Num+";
                break;
            case 88:
                ret += "Num Enter";
                break;
            case 89:
                ret += "Num1";
                break;
            case 90:
                ret += "Num2";
                break;
            case 91:
                ret += "Num3";
                break;
            case 92:
                ret += "Num4";
                break;
            case 93:
                ret += "Num5";
                break;
            case 94:
                ret += "Num6";
                break;
            case 95:
                ret += "Num7";
                break;
            case 96:
                ret += "Num8";
                break;
            case 97:
                ret += "Num9";
                break;
            case 98:
                ret += "Num0";
                break;
            case 99:
                ret += "Num.";
                break;
            case 100:
                ret += "\\";
                break;
            case 101:
                ret += "Application";
                break;
            case 102:
                ret += "Power";
                break;
            case 103:
                ret += "Num=";
                break;
            case 104:
                ret += "F13";
                break;
            case 105:
                ret += "F14";
                break;
            case 106:
                ret += "F15";
                break;
            case 107:
                ret += "F16";
                break;
            case 108:
                ret += "F17";
                break;
            case 136:
                ret += "カタカナ/ひらがな";
                break;
            case 138:
                ret += "変換";
                break;
            case 139:
                ret += "無変換";
                break;

            case 238:
                ret += "Scroll Up";
                break;
            case 239:
                ret += "Scroll Down";
                break;
            case 240:
                ret += "L-CTRL";
                break;
            case 241:
                ret += "L-SHIFT";
                break;
            case 242:
                ret += "L-ALT";
                break;
            case 243:
                ret += "L-WIN";
                break;
            case 244:
                ret += "R-CTRL";
                break;
            case 245:
                ret += "R-SHIFT";
                break;
            case 246:
                ret += "R-ALT";
                break;
            case 247:
                ret += "R-WIN";
                break;
            case 248:
                ret += "L-Click";
                break;
            case 249:
                ret += "R-Click";
                break;
            case 250:
                ret += "Scroll Button";
                break;
            case 251:
                ret += "Back";
                break;
            case 252:
                ret += "Forward";
                break;
            case 253:
                ret += "Volume +";
                break;
            case 254:
                ret += "Volume -";
                break;
            case 255:
                ret += "Fn";
                break;
        }
        // A modifier in both slots is allowed and gives text such as "L-SHIFT+L-CTRL" for {240,
        // 241}.
        return ret;
    }

    /**
     * Reads this app's PackageInfo through the given context and returns only its versionName, or
     * "" when the lookup fails.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionCode = "";
        String versionName = "";
        try {
            // The package name comes from the application context, so any Context, not just an
            // Activity, can be passed.
            PackageInfo packInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            versionName = packInfo.versionName;
            versionCode = String.valueOf(packInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // On NameNotFoundException the stack trace is printed and the initial empty string is
        // returned.
        return versionName;
    }

    /**
     * Same shape as getComboKeyName with two differences: only the eight modifiers 240 to 247
     * count as prefixes, so {4, 26} gives "A" here but "W+A" there, and code 53 reads "~/半角/全角".
     * Needs at least two array elements.
     */
    public static String getKeyComboName(int[] keys) {
        String ret = "";
        // The order of the cases does not change the result, because each modifier code appears
        // once and each case breaks.
        switch (keys[1]) {
            case 241:
                ret += "L-SHIFT+";
                break;
            case 240:
                ret += "L-CTRL+";
                break;
            case 242:
                ret += "L-ALT+";
                break;
            case 243:
                ret += "L-WIN+";
                break;

            case 245:
                ret += "R-SHIFT+";
                break;
            case 244:
                ret += "R-CTRL+";
                break;
            case 246:
                ret += "R-ALT+";
                break;
            case 247:
                ret += "R-WIN+";
                break;
        }

        switch (keys[0]) {
            case 0:
                ret += "NC";
                break;
            case 4:
                ret += "A";
                break;
            case 5:
                ret += "B";
                break;
            case 6:
                ret += "C";
                break;
            case 7:
                ret += "D";
                break;
            case 8:
                ret += "E";
                break;
            case 9:
                ret += "F";
                break;
            case 10:
                ret += "G";
                break;
            case 11:
                ret += "H";
                break;
            case 12:
                ret += "I";
                break;
            case 13:
                ret += "J";
                break;
            case 14:
                ret += "K";
                break;
            case 15:
                ret += "L";
                break;
            case 16:
                ret += "M";
                break;
            case 17:
                ret += "N";
                break;
            case 18:
                ret += "O";
                break;
            case 19:
                ret += "P";
                break;
            case 20:
                ret += "Q";
                break;
            case 21:
                ret += "R";
                break;
            case 22:
                ret += "S";
                break;
            case 23:
                ret += "T";
                break;
            case 24:
                ret += "U";
                break;
            case 25:
                ret += "V";
                break;
            case 26:
                ret += "W";
                break;
            case 27:
                ret += "X";
                break;
            case 28:
                ret += "Y";
                break;
            case 29:
                ret += "Z";
                break;
            case 30:
                ret += "1";
                break;
            case 31:
                ret += "2";
                break;
            case 32:
                ret += "3";
                break;
            case 33:
                ret += "4";
                break;
            case 34:
                ret += "5";
                break;
            case 35:
                ret += "6";
                break;
            case 36:
                ret += "7";
                break;
            case 37:
                ret += "8";
                break;
            case 38:
                ret += "9";
                break;
            case 39:
                ret += "0";
                break;
            case 40:
                ret += "Enter";
                break;
            case 41:
                ret += "Esc";
                break;
            case 42:
                ret += "BackSpace";
                break;
            case 43:
                ret += "Tab";
                break;
            case 44:
                ret += "Spacebar";
                break;
            case 45:
                ret += "-";
                break;
            case 46:
                ret += "=";
                break;
            case 47:
                ret += "[";
                break;
            case 48:
                ret += "]";
                break;
            case 49:
                ret += "\\";
                break;
            case 50:
                ret += "`";
                break;
            case 51:
                ret += ";";
                break;
            case 52:
                ret += "'";
                break;
            case 53:
                // The only label in this method's main table that differs from getKeyName and
                // getComboKeyName.
                ret += "~/半角/全角";
                break;
            case 54:
                ret += ",";
                break;
            case 55:
                ret += ".";
                break;
            case 56:
                ret += "/";
                break;
            case 57:
                ret += "Caps Lock";
                break;
            case 58:
                ret += "F1";
                break;
            case 59:
                ret += "F2";
                break;
            case 60:
                ret += "F3";
                break;
            case 61:
                ret += "F4";
                break;
            case 62:
                ret += "F5";
                break;
            case 63:
                ret += "F6";
                break;
            case 64:
                ret += "F7";
                break;
            case 65:
                ret += "F8";
                break;
            case 66:
                ret += "F9";
                break;
            case 67:
                ret += "F10";
                break;
            case 68:
                ret += "F11";
                break;
            case 69:
                ret += "F12";
                break;
            case 70:
                ret += "Print Screen";
                break;
            case 71:
                ret += "Scroll Lock";
                break;
            case 72:
                ret += "Pause Break";
                break;
            case 73:
                ret += "Insert";
                break;
            case 74:
                ret += "Home";
                break;
            case 75:
                ret += "Page Up";
                break;
            case 76:
                ret += "Delete Forward";
                break;
            case 77:
                ret += "End";
                break;
            case 78:
                ret += "Page Down";
                break;
            case 79:
                ret += "Right Arrow";
                break;
            case 80:
                ret += "Left Arrow";
                break;
            case 81:
                ret += "Down Arrow";
                break;
            case 82:
                ret += "Up Arrow";
                break;
            case 83:
                ret += "Num Lock";
                break;
            case 84:
                ret += "Num/";
                break;
            case 85:
                ret += "Num*";
                break;
            case 86:
                ret += "Num-";
                break;
            case 87:
                ret += "Num+";
                break;
            case 88:
                ret += "Num Enter";
                break;
            case 89:
                ret += "Num1";
                break;
            case 90:
                ret += "Num2";
                break;
            case 91:
                ret += "Num3";
                break;
            case 92:
                ret += "Num4";
                break;
            case 93:
                ret += "Num5";
                break;
            case 94:
                ret += "Num6";
                break;
            case 95:
                ret += "Num7";
                break;
            case 96:
                ret += "Num8";
                break;
            case 97:
                ret += "Num9";
                break;
            case 98:
                ret += "Num0";
                break;
            case 99:
                ret += "Num.";
                break;
            case 100:
                ret += "\\";
                break;
            case 101:
                ret += "Application";
                break;
            case 102:
                ret += "Power";
                break;
            case 103:
                ret += "Num=";
                break;
            case 104:
                ret += "F13";
                break;
            case 105:
                ret += "F14";
                break;
            case 106:
                ret += "F15";
                break;
            case 107:
                ret += "F16";
                break;
            case 108:
                ret += "F17";
                break;
            case 136:
                ret += "カタカナ/ひらがな";
                break;
            case 138:
                ret += "変換";
                break;
            case 139:
                ret += "無変換";
                break;

            case 238:
                ret += "Scroll Up";
                break;
            case 239:
                ret += "Scroll Down";
                break;
            case 240:
                ret += "L-CTRL";
                break;
            case 241:
                ret += "L-SHIFT";
                break;
            case 242:
                ret += "L-ALT";
                break;
            case 243:
                ret += "L-WIN";
                break;

            case 244:
                ret += "R-CTRL";
                break;
            case 245:
                ret += "R-SHIFT";
                break;
            case 246:
                ret += "R-ALT";
                break;
            case 247:
                ret += "R-WIN";
                break;
            case 248:
                ret += "L-Click";
                break;
            case 249:
                ret += "R-Click";
                break;
            case 250:
                ret += "Scroll Button";
                break;
            case 251:
                ret += "Back";
                break;
            case 252:
                ret += "Forward";
                break;
            case 253:
                ret += "Volume +";
                break;
            case 254:
                ret += "Volume -";
                break;
            case 255:
                ret += "Fn";
                break;
        }
        // Returns prefix plus main label, either of which may be empty.
        return ret;
    }

    /**
     * Maps a button index from 0 to 47 to a short name; indices outside that range give "".
     */
    public static String getButtonName(int index) {
        String ret = "";
        switch (index) {
            // Unlike the icon methods, every index from 0 to 47 has a name here, so a few named
            // buttons still get the default icon.
            case 0:
                ret = "NC";
                break;
            case 1:
                ret = "ALIVE";
                break;
            case 2:
                ret = "MENU";
                break;
            case 3:
                ret = "VIEW";
                break;
            case 4:
                ret = "A";
                break;
            case 5:
                ret = "B";
                break;
            case 6:
                ret = "X";
                break;
            case 7:
                ret = "Y";
                break;
            case 8:
                ret = "DUP";
                break;
            case 9:
                ret = "DDOWN";
                break;
            case 10:
                ret = "DLEFT";
                break;
            case 11:
                ret = "DRIGHT";
                break;
            case 12:
                ret = "LB";
                break;
            case 13:
                ret = "RB";
                break;
            case 14:
                ret = "LSB";
                break;
            case 15:
                ret = "RSB";
                break;
            case 16:
                ret = "LUP";
                break;
            case 17:
                ret = "LDOWN";
                break;
            case 18:
                ret = "LLEFT";
                break;
            case 19:
                ret = "LRIGHT";
                break;
            // Indices 16 to 23, 32 to 39 and 40 to 47 each give one prefix with the suffixes UP,
            // DOWN, LEFT, RIGHT, UL, DL, UR and DR; the D prefix is split, with UP to RIGHT at 8
            // to 11 and UL to DR at 36 to 39.
            case 20:
                ret = "LUL";
                break;
            case 21:
                ret = "LDL";
                break;
            case 22:
                ret = "LUR";
                break;
            case 23:
                ret = "LDR";
                break;
            case 24:
                ret = "SNIPE";
                break;
            case 25:
                ret = "QUICK";
                break;
            case 26:
                ret = "WALK";
                break;
            case 27:
                ret = "FN";
                break;
            case 28:
                ret = "REV1";
                break;
            case 29:
                ret = "LT";
                break;
            case 30:
                ret = "RT";
                break;
            case 31:
                ret = "HOME";
                break;
            case 32:
                ret = "3UP";
                break;
            case 33:
                ret = "3DOWN";
                break;
            case 34:
                ret = "3LEFT";
                break;
            case 35:
                ret = "3RIGHT";
                break;
            case 36:
                ret = "DUL";
                break;
            case 37:
                ret = "DDL";
                break;
            case 38:
                ret = "DUR";
                break;
            case 39:
                ret = "DDR";
                break;
            case 40:
                ret = "RUP";
                break;
            case 41:
                ret = "RDOWN";
                break;
            case 42:
                ret = "RLEFT";
                break;
            case 43:
                ret = "RRIGHT";
                break;
            case 44:
                ret = "RUL";
                break;
            case 45:
                ret = "RDL";
                break;
            case 46:
                ret = "RUR";
                break;
            case 47:
                ret = "RDR";
                break;
        }
        return ret;
    }

    public static int getButtonIcon(int index) {
        // Starts with the NC image, so indices 0, 1, 28, 32 to 39 and any index outside 0 to 47
        // fall back to it; index 1 therefore has the name "ALIVE" but the NC icon.
        int ret = R.mipmap.xone_nc;
        switch (index) {
            case 2:
                ret = R.mipmap.xone_menu;
                break;
            case 3:
                ret = R.mipmap.xone_view;
                break;
            case 4:
                ret = R.mipmap.xone_a;
                break;
            case 5:
                ret = R.mipmap.xone_b;
                break;
            case 6:
                ret = R.mipmap.xone_x;
                break;
            case 7:
                ret = R.mipmap.xone_y;
                break;
            case 8:
                ret = R.mipmap.xone_dup;
                break;
            case 9:
                ret = R.mipmap.xone_ddown;
                break;
            case 10:
                ret = R.mipmap.xone_dleft;
                break;
            case 11:
                ret = R.mipmap.xone_dright;
                break;
            case 12:
                ret = R.mipmap.xone_lb;
                break;
            case 13:
                ret = R.mipmap.xone_rb;
                break;
            case 14:
                ret = R.mipmap.xone_lsb;
                break;
            case 15:
                ret = R.mipmap.xone_rsb;
                break;
            case 16:
                ret = R.mipmap.xone_lup;
                break;
            case 17:
                ret = R.mipmap.xone_ldown;
                break;
            case 18:
                ret = R.mipmap.xone_lleft;
                break;
            case 19:
                ret = R.mipmap.xone_lright;
                break;
            case 20:
                ret = R.mipmap.xone_lul;
                break;
            case 21:
                ret = R.mipmap.xone_ldl;
                break;
            case 22:
                ret = R.mipmap.xone_lur;
                break;
            case 23:
                ret = R.mipmap.xone_ldr;
                break;
            case 24:
                ret = R.mipmap.xone_snipe;
                break;
            case 25:
                ret = R.mipmap.xone_quick;
                break;
            case 26:
                ret = R.mipmap.xone_walk;
                break;
            case 27:
                ret = R.mipmap.xone_fn;
                break;
            case 29:
                ret = R.mipmap.xone_lt;
                break;
            case 30:
                ret = R.mipmap.xone_rt;
                break;
            case 31:
                ret = R.mipmap.xone_home;
                break;

            // The jump from 31 to 40 leaves 32 to 39 on the default image even though
            // getButtonName names them.
            case 40:
                ret = R.mipmap.xone_rup;
                break;
            case 41:
                ret = R.mipmap.xone_rdown;
                break;
            case 42:
                ret = R.mipmap.xone_rleft;
                break;
            case 43:
                ret = R.mipmap.xone_rright;
                break;
            case 44:
                ret = R.mipmap.xone_rul;
                break;
            case 45:
                ret = R.mipmap.xone_rdl;
                break;
            case 46:
                ret = R.mipmap.xone_rur;
                break;
            case 47:
                ret = R.mipmap.xone_rdr;
                break;
        }
        return ret;
    }

    /**
     * Pressed-state twin of getButtonIcon: it covers the same indices and falls back to
     * xone_nc_click for the same gaps, so one index can switch between normal and pressed images.
     */
    public static int getButtonClickIcon(int index) {
        int ret = R.mipmap.xone_nc_click;
        switch (index) {
            case 2:
                ret = R.mipmap.xone_menu_click;
                break;
            case 3:
                ret = R.mipmap.xone_view_click;
                break;
            case 4:
                ret = R.mipmap.xone_a_click;
                break;
            case 5:
                ret = R.mipmap.xone_b_click;
                break;
            case 6:
                ret = R.mipmap.xone_x_click;
                break;
            case 7:
                ret = R.mipmap.xone_y_click;
                break;
            case 8:
                ret = R.mipmap.xone_dup_click;
                break;
            case 9:
                ret = R.mipmap.xone_ddown_click;
                break;
            case 10:
                ret = R.mipmap.xone_dleft_click;
                break;
            case 11:
                ret = R.mipmap.xone_dright_click;
                break;
            case 12:
                ret = R.mipmap.xone_lb_click;
                break;
            case 13:
                ret = R.mipmap.xone_rb_click;
                break;
            case 14:
                ret = R.mipmap.xone_lsb_click;
                break;
            case 15:
                ret = R.mipmap.xone_rsb_click;
                break;
            case 16:
                ret = R.mipmap.xone_lup_click;
                break;
            case 17:
                ret = R.mipmap.xone_ldown_click;
                break;
            case 18:
                ret = R.mipmap.xone_lleft_click;
                break;
            case 19:
                ret = R.mipmap.xone_lright_click;
                break;
            case 20:
                ret = R.mipmap.xone_lul_click;
                break;
            case 21:
                ret = R.mipmap.xone_ldl_click;
                break;
            case 22:
                ret = R.mipmap.xone_lur_click;
                break;
            case 23:
                ret = R.mipmap.xone_ldr_click;
                break;

            case 24:
                ret = R.mipmap.xone_snipe_click;
                break;
            case 25:
                ret = R.mipmap.xone_quick_click;
                break;
            case 26:
                ret = R.mipmap.xone_walk_click;
                break;
            case 27:
                ret = R.mipmap.xone_fn_click;
                break;
            case 29:
                ret = R.mipmap.xone_lt_click;
                break;
            case 30:
                ret = R.mipmap.xone_rt_click;
                break;
            case 31:
                ret = R.mipmap.xone_home_click;
                break;
            case 40:
                ret = R.mipmap.xone_rup_click;
                break;
            case 41:
                ret = R.mipmap.xone_rdown_click;
                break;
            case 42:
                ret = R.mipmap.xone_rleft_click;
                break;
            case 43:
                ret = R.mipmap.xone_rright_click;
                break;
            case 44:
                ret = R.mipmap.xone_rul_click;
                break;
            case 45:
                ret = R.mipmap.xone_rdl_click;
                break;
            case 46:
                ret = R.mipmap.xone_rur_click;
                break;
            case 47:
                ret = R.mipmap.xone_rdr_click;
                break;
        }
        return ret;
    }


    /**
     * 将 sp 值转换为px值
     */
    public static int dpToSp(Context context, float spValue) {
        // Multiplies by scaledDensity, which includes the user's font scale, and rounds like
        // dpToPx: 14 at scaledDensity 3.0 gives 42.0 + 0.5 = 42.5 → 42.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static float dpToPxFloat(Context context, float dpVal) {
        // The same formula as dpToPx without the int cast, so the returned value keeps the added
        // half: 10dp at density 2.0 gives 20.5f, not 20.0f.
        return dpVal * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * Bits of bytes 9 down to 2, each byte from its highest bit to its lowest.
     */
    public static String toBitString(byte[] data) {
        // Reads bytes at indices 2 to 9, so data must hold at least ten bytes or
        // ArrayIndexOutOfBoundsException is thrown; bytes 0 and 1 and anything past 9 are ignored,
        // and the result is always 64 characters of '0' and '1'.
        StringBuilder builder = new StringBuilder();
        // Walks backward from index 9, so the last byte of the range comes first: if data[9] is
        // 0x81 the string starts with "10000001".
        for (int index = 9; index >= 2; index--) {
            // Masking turns the signed byte into 0 to 255 so the shifts below see only its eight
            // bits.
            int value = data[index] & 0xFF;
            for (int bit = 7; bit >= 0; bit--) {
                // Shift binds tighter than &, so this is (value >> bit) & 1, giving one bit from
                // most to least significant.
                builder.append(value >> bit & 1);
            }
        }
        return builder.toString();
    }

    /**
     * Splits a buffer of records into a map from key number to hex text. Each record is a length
     * byte L, a key byte, then L - 1 payload bytes, so it spans 1 + L bytes. Example: 03 05 12 34
     * 00 gives L = 3, key 5, payload 12 34 stored as "3412", then the next record starts at index
     * 4, where the zero length ends parsing.
     */
    public static Map<Integer, String> parseKeyMap(byte[] recData) {
        Map<Integer, String> keyMap = new HashMap<>();
        int startIndex = 0;
        while (startIndex < recData.length) {
            byte addr = recData[startIndex];
            // A zero length byte marks the end of the records, and anything after it is ignored.
            if (addr == 0x00) {
                break;
            }
            // The key byte widens with its sign, so key bytes from 0x80 to 0xFF become negative
            // map keys from -128 to -1.
            int key = recData[startIndex + 1];
            // A zero key also stops parsing, even when the length byte is non-zero.
            if (key == 0x00) {
                break;
            }
            // The payload runs from just after the key to startIndex + 1 + L (exclusive), i.e. L -
            // 1 bytes; if that end lies past the array, Arrays.copyOfRange pads the copy with zero
            // bytes instead of failing.
            byte[] byteKeys = Arrays.copyOfRange(recData, startIndex + 2, startIndex + 1 + (addr));
            // With L equal to 1 the payload is empty, so no entry is added, though the loop still
            // moves two bytes ahead.
            if (byteKeys != null && byteKeys.length > 0) {
                StringBuilder builder = new StringBuilder(byteKeys.length * 2);
                // Bytes are written last to first, so a payload stored low byte first reads as one
                // big-endian hex number: 12 34 becomes "3412".
                for (int i = byteKeys.length - 1; 0 <= i; i--) {
                    byte b = byteKeys[i];
                    // For a Byte argument, %02X prints negative values as their unsigned form, so
                    // the byte 0xAB gives "AB", and small values are zero-padded to two digits.
                    builder.append(String.format("%02X", b));
                }
                // A key that appears again overwrites the earlier record's text, so the last
                // occurrence wins.
                keyMap.put(key, builder.toString());
            }
            // Moves past the length byte and the L bytes it covers, landing on the next record's
            // length byte.
            startIndex += 1 + (addr);
        }
        return keyMap;
    }

    /**
     * Stores 400 under "dpi_type" for mode "0F0D" with sub codes "00CB", "007D" or "0080", and 200
     * for every other pair; smallVal and largeVal do not affect what is written.
     */
    public static void saveDpiType(Context context, String modeCode, String subCode, int smallVal, int largeVal) {
        // Writing the default first means every path ends with a stored value, even when modeCode
        // is not "0F0D" and neither branch below runs.
        PreferenceUtils.putInt(context, "dpi_type", 200);
        if ("0F0D".equals(modeCode)) {
            if ("00CB".equals(subCode) || "007D".equals(subCode) || "0080".equals(subCode)) {
                // The same three sub codes that getModeByCode maps to modes 1, 2 and 3.
                PreferenceUtils.putInt(context, "dpi_type", 400);
            } else {
                PreferenceUtils.putInt(context, "dpi_type", 200);
            }
        }
    }

    /**
     * Reads the first two bytes of a resource bundled in the app and returns them as trimmed text,
     * or "" if the read throws IOException.
     */
    public static String readUpdateFile(Context context) {
        InputStream inputStream = null;
        String lang = "";
        try {
            // The file is found through the context class's ClassLoader by its path inside the
            // package, "assets/data/update.txt", rather than through the AssetManager.
            inputStream = context.getClass().getClassLoader().getResourceAsStream("assets/data/update.txt");
            byte[] buffer = new byte[2];
            // A single read of at most two bytes; the return value is not checked, so bytes that
            // are not filled stay zero.
            inputStream.read(buffer);
            // Decodes with the platform default charset; trim drops leading and trailing
            // characters up to the space, including the zero characters from unfilled bytes, so a
            // one-byte file "e" yields "e" and a file starting "en" yields "en".
            lang = new String(buffer, 0, buffer.length).trim();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block passes the stream to StreamUtil.closeQuietly on both the normal
            // path and the IOException path.
            StreamUtil.closeQuietly(inputStream);
        }
        return lang;
    }

    /**
     * Replaces the shared dialog with a fresh loading dialog built from the dialog_hori layout,
     * whose image spins with loading_animation; one flag sets both back-key and touch-outside
     * cancelling. The previous dialog's context must wrap an Activity, or the cast below throws
     * ClassCastException.
     */
    public static void showLoadingDialog(Context context, boolean cancelAble) {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                // Because the dialog was built with a theme, its getContext returns a wrapper
                // around the context passed in, and getBaseContext unwraps it back to that
                // original activity.
                Context dialogContext = loadingDialog.getContext();
                Activity activity = (Activity) ((ContextWrapper) dialogContext).getBaseContext();
                // Dismissing is skipped when the owning activity is finishing or destroyed, since
                // its window may already be gone and dismissing against it can throw.
                if (!(activity.isFinishing() || activity.isDestroyed())) {
                    loadingDialog.dismiss();
                }
            }
        }

        // With a null context no new dialog is made and the field keeps pointing at the previous
        // one.
        if (context != null) {
            // Overwrites the field, so from here on only the new dialog can be reached through
            // dismissLoadingDialog.
            loadingDialog = new Dialog(context, R.style.CustomDialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent because the dialog's own window becomes the parent when
            // setContentView runs.
            View v = inflater.inflate(R.layout.dialog_hori, null);
            ImageView imageView = v.findViewById(R.id.imageView);
            TextView progressText = v.findViewById(R.id.progress_text);

            // The animation is started on the image before the dialog is shown and plays once the
            // view is attached and drawn.
            Animation hyperspaceJump = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
            imageView.startAnimation(hyperspaceJump);

            // Both settings take the same flag here; showLoadingDialogSeparateCancel lets them
            // differ.
            loadingDialog.setCanceledOnTouchOutside(cancelAble);
            loadingDialog.setCancelable(cancelAble);
            loadingDialog.setContentView(v);
            // Showing needs a live window token, which is why the context passed in should be an
            // activity that is still running.
            loadingDialog.show();
        }
    }

    /**
     * 分别设置是否可以通过点击加载框外面或者back键关闭加载框
     *
     * @param cancelAble1 点击框外面是否可以关闭加载框
     * @param cancelAble2 点击back键是否可以关闭加载框
     */
    public static void showLoadingDialogSeparateCancel(Context context, boolean cancelAble1, boolean cancelAble2) {
        // Same replace-and-show sequence as showLoadingDialog, with the same need for an Activity
        // behind the old dialog's context, but the touch-outside and back-key settings come from
        // separate flags.
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                Context dialogContext = loadingDialog.getContext();
                Activity activity = (Activity) ((ContextWrapper) dialogContext).getBaseContext();
                // The old dialog is dismissed only while its activity is still alive, for the same
                // reason as in showLoadingDialog.
                if (!(activity.isFinishing() || activity.isDestroyed())) {
                    loadingDialog.dismiss();
                }
            }
        }

        // A null context again leaves the old dialog in the field untouched.
        if (context != null) {
            // Overwrites the shared field that dismissLoadingDialog reads.
            loadingDialog = new Dialog(context, R.style.CustomDialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.dialog_hori, null);
            ImageView spaceImage = (ImageView) v.findViewById(R.id.imageView);

            //加载动画
            Animation hyperspaceJump = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
            spaceImage.startAnimation(hyperspaceJump);

            // Touch-outside cancelling is set first from cancelAble1.
            loadingDialog.setCanceledOnTouchOutside(cancelAble1);
            // setCancelable runs after setCanceledOnTouchOutside, so back-key cancelling ends up
            // following cancelAble2 whatever the first call set.
            loadingDialog.setCancelable(cancelAble2);
            loadingDialog.setContentView(v);
            loadingDialog.show();
        }
    }

    /**
     * 取消加载框
     */
    public static boolean dismissLoadingDialog() {
        // Returns true only when a dialog existed and was showing at the time of the call, so a
        // second dismiss in a row returns false.
        boolean flag = false;
        if (null != loadingDialog && loadingDialog.isShowing()) {
            // The field is not cleared after dismissing, so the show methods still find the old
            // dialog but skip it because it is no longer showing.
            loadingDialog.dismiss();
            flag = true;
        }
        return flag;
    }


    /**
     * 匹配是否是默认模组按键值格式
     */
    public static boolean isDefaultKeyFormat(String defaultKey) {
        // Each pattern is compiled on every call and tested with matches(), so the whole string
        // must fit, and case is ignored: "default(xbox_one)(12)" passes, while
        // "DEFAULT(XBOX_ONE)()" fails because at least one digit is required.
        Pattern pattern1 = Pattern.compile("DEFAULT\\(XBOX_ONE\\)\\([0-9]+\\)", Pattern.CASE_INSENSITIVE);
        Matcher matcher1 = pattern1.matcher(defaultKey);


        // The same form with KEYBOARD in the first parentheses, e.g. "DEFAULT(KEYBOARD)(3)".
        Pattern pattern2 = Pattern.compile("DEFAULT\\(KEYBOARD\\)\\([0-9]+\\)", Pattern.CASE_INSENSITIVE);
        Matcher matcher2 = pattern2.matcher(defaultKey);

        // Any text ending in an underscore followed by digits in round brackets, e.g. "Jump_(7)";
        // the escaped underscore is just a literal underscore.
        Pattern pattern3 = Pattern.compile(".*(\\_\\([0-9]+\\))", Pattern.CASE_INSENSITIVE);
        Matcher matcher3 = pattern3.matcher(defaultKey);

        // Any text ending in an underscore followed by digits in angle brackets, e.g. "Fire_<15>";
        // the backslash before '<' makes it a literal character in Java regex.
        Pattern pattern4 = Pattern.compile(".*(\\_\\<[0-9]+\\>)", Pattern.CASE_INSENSITIVE);
        Matcher matcher4 = pattern4.matcher(defaultKey);

        // True if any one of the four whole-string forms fits; "Jump_(7)x" fails them all because
        // matches() needs the pattern to reach the end.
        if (matcher1.matches() || matcher2.matches() || matcher3.matches() || matcher4.matches()) {
            return true;
        }
        return false;
    }
}

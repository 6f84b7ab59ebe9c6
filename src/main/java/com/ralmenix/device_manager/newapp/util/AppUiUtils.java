/*
 * Static helpers used across the app's screens. They turn raw report bytes into unsigned ints, bit
 * strings, C-style strings and key labels. They map a numeric button code plus a brand value to
 * drawable or mipmap resource ids, and recognise and parse numbered device names. They also run
 * one shared loading dialog and read the app version, the screen size class, an update-version
 * asset and the stored app language. The key-name lookups compare against values 0 to 255, so they
 * expect ints shaped like the output of bytesToUnsignedInts, and intsToBytes narrows such ints
 * back to bytes. The only state the methods carry across calls is loadingDialog: the two show
 * methods replace it and dismissLoadingDialog closes it.
 */
package com.ralmenix.device_manager.newapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  @描述: 用于app控件一些公用代码
 */
public class AppUiUtils {
    /**
     * The single dialog that both show methods create and dismissLoadingDialog closes. Because it
     * is static, it outlives the screen that opened it and keeps that screen's context until a
     * later show call replaces it.
     */
    public static Dialog loadingDialog;
    private static int count = 0;
    //byte[]转无符号int[]
    public static int[] bytesToUnsignedInts(byte[] buf) {
        // The result has the same length and order as the input, with each signed byte widened to
        // an int in 0..255.
        int[] res = new int[buf.length];
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xff drops the sign extension, so byte -1 (0xff) becomes 255 and byte
            // 0x80 (-128) becomes 128.
            res[i] = buf[i] & 0xff;
        }
        return res;
    }
    //byte[]拼接成字符串
    public static String bytesToBitString(byte[] buf) {
        // Only bytes 2 through 9 are read, so the array needs at least 10 entries or an
        // ArrayIndexOutOfBoundsException is thrown. Bytes 0 and 1, and anything past index 9, are
        // ignored.
        StringBuilder buffer = new StringBuilder();
        buffer.append("");
        // out holds byte 2 and out7 holds byte 9. Each is masked to 0..255 so the right shifts
        // below see exactly eight clean bits.
        int out = buf[2] & 0xff;
        int out1 = buf[3] & 0xff;
        int out2 = buf[4] & 0xff;
        int out3 = buf[5] & 0xff;
        int out4 = buf[6] & 0xff;
        int out5 = buf[7] & 0xff;
        int out6 = buf[8] & 0xff;
        int out7 = buf[9] & 0xff;
        // Bytes are written from byte 9 down to byte 2, each most significant bit first. That
        // gives a 64-character string of '0' and '1': the big-endian binary form of the
        // little-endian 64-bit value stored in bytes 2..9. Character k is bit 63 - k of that
        // value.
        buffer.append((out7 >> 7) & 1);
        buffer.append((out7 >> 6) & 1);
        buffer.append((out7 >> 5) & 1);
        buffer.append((out7 >> 4) & 1);
        buffer.append((out7 >> 3) & 1);
        buffer.append((out7 >> 2) & 1);
        buffer.append((out7 >> 1) & 1);
        buffer.append((out7 >> 0) & 1);
        buffer.append((out6 >> 7) & 1);
        buffer.append((out6 >> 6) & 1);
        buffer.append((out6 >> 5) & 1);
        buffer.append((out6 >> 4) & 1);
        buffer.append((out6 >> 3) & 1);
        buffer.append((out6 >> 2) & 1);
        buffer.append((out6 >> 1) & 1);
        buffer.append((out6 >> 0) & 1);
        buffer.append((out5 >> 7) & 1);
        buffer.append((out5 >> 6) & 1);
        buffer.append((out5 >> 5) & 1);
        buffer.append((out5 >> 4) & 1);
        buffer.append((out5 >> 3) & 1);
        buffer.append((out5 >> 2) & 1);
        buffer.append((out5 >> 1) & 1);
        buffer.append((out5 >> 0) & 1);
        buffer.append((out4 >> 7) & 1);
        buffer.append((out4 >> 6) & 1);
        buffer.append((out4 >> 5) & 1);
        buffer.append((out4 >> 4) & 1);
        buffer.append((out4 >> 3) & 1);
        buffer.append((out4 >> 2) & 1);
        buffer.append((out4 >> 1) & 1);
        buffer.append((out4 >> 0) & 1);
        buffer.append((out3 >> 7) & 1);
        buffer.append((out3 >> 6) & 1);
        buffer.append((out3 >> 5) & 1);
        buffer.append((out3 >> 4) & 1);
        buffer.append((out3 >> 3) & 1);
        buffer.append((out3 >> 2) & 1);
        buffer.append((out3 >> 1) & 1);
        buffer.append((out3 >> 0) & 1);
        buffer.append((out2 >> 7) & 1);
        buffer.append((out2 >> 6) & 1);
        buffer.append((out2 >> 5) & 1);
        buffer.append((out2 >> 4) & 1);
        buffer.append((out2 >> 3) & 1);
        buffer.append((out2 >> 2) & 1);
        buffer.append((out2 >> 1) & 1);
        buffer.append((out2 >> 0) & 1);
        buffer.append((out1 >> 7) & 1);
        buffer.append((out1 >> 6) & 1);
        buffer.append((out1 >> 5) & 1);
        buffer.append((out1 >> 4) & 1);
        buffer.append((out1 >> 3) & 1);
        buffer.append((out1 >> 2) & 1);
        buffer.append((out1 >> 1) & 1);
        buffer.append((out1 >> 0) & 1);
        // Byte 2 comes last, so its lowest bit is the final character. With buf[2] = 0x01 and the
        // other seven bytes zero, the result is 63 '0' characters then '1'. With buf[9] = 0x80 and
        // the rest zero, it is '1' then 63 '0' characters.
        buffer.append((out >> 7) & 1);
        buffer.append((out >> 6) & 1);
        buffer.append((out >> 5) & 1);
        buffer.append((out >> 4) & 1);
        buffer.append((out >> 3) & 1);
        buffer.append((out >> 2) & 1);
        buffer.append((out >> 1) & 1);
        buffer.append((out >> 0) & 1);
        return buffer.toString();
    }
    /**
     * Builds a label from a two-entry key record: buf[1] picks an optional prefix ending in '+',
     * buf[0] picks the main key name, and the two are concatenated. Values must already be
     * unsigned, because a raw signed byte such as (byte) 0xf0 is -16 and never matches a case.
     */
    public static String getKeyComboName(int[] buf) {
        StringBuilder sb = new StringBuilder();
        // Four letter codes (0x04, 0x1a, 0x16, 0x07) produce a prefix here as well as the eight
        // modifier codes 0xf0..0xf7. So {0x1e, 0x1a} yields "W+1". Any other value adds no prefix.
        int keyByte = buf[1];
        switch (keyByte) {
            case 0xf0: sb.append("L-CTRL+"); break;
            case 0xf1: sb.append("L-SHIFT+"); break;
            case 0xf2: sb.append("L-ALT+"); break;
            case 0xf3: sb.append("L-WIN+"); break;
            case 0xf4: sb.append("R-CTRL+"); break;
            case 0xf5: sb.append("R-SHIFT+"); break;
            case 0xf6: sb.append("R-ALT+"); break;
            case 0xf7: sb.append("R-WIN+"); break;
            case 0x04: sb.append("A+"); break;
            case 0x1a: sb.append("W+"); break;
            case 0x16: sb.append("S+"); break;
            case 0x07: sb.append("D+"); break;
        }
        // An unknown code appends nothing. A matched buf[1] with an unmatched buf[0] therefore
        // leaves a trailing '+', e.g. {0x01, 0xf0} gives "L-CTRL+", and two unmatched values give
        // "". A normal case: {0x04, 0xf0} gives "L-CTRL+A", and code 0x00 gives "NC".
        int scanCodeByte = buf[0];
        switch (scanCodeByte) {
            case 0x00: sb.append("NC"); break;
            case 0x04: sb.append("A"); break;
            case 0x05: sb.append("B"); break;
            case 0x06: sb.append("C"); break;
            case 0x07: sb.append("D"); break;
            case 0x08: sb.append("E"); break;
            case 0x09: sb.append("F"); break;
            case 0x0a: sb.append("G"); break;
            case 0x0b: sb.append("H"); break;
            case 0x0c: sb.append("I"); break;
            case 0x0d: sb.append("J"); break;
            case 0x0e: sb.append("K"); break;
            case 0x0f: sb.append("L"); break;
            case 0x10: sb.append("M"); break;
            case 0x11: sb.append("N"); break;
            case 0x12: sb.append("O"); break;
            case 0x13: sb.append("P"); break;
            case 0x14: sb.append("Q"); break;
            case 0x15: sb.append("R"); break;
            case 0x16: sb.append("S"); break;
            case 0x17: sb.append("T"); break;
            case 0x18: sb.append("U"); break;
            case 0x19: sb.append("V"); break;
            case 0x1a: sb.append("W"); break;
            case 0x1b: sb.append("X"); break;
            case 0x1c: sb.append("Y"); break;
            case 0x1d: sb.append("Z"); break;
            case 0x1e: sb.append("1"); break;
            case 0x1f: sb.append("2"); break;
            case 0x20: sb.append("3"); break;
            case 0x21: sb.append("4"); break;
            case 0x22: sb.append("5"); break;
            case 0x23: sb.append("6"); break;
            case 0x24: sb.append("7"); break;
            case 0x25: sb.append("8"); break;
            case 0x26: sb.append("9"); break;
            case 0x27: sb.append("0"); break;
            case 0x28: sb.append("Enter"); break;
            case 0x29: sb.append("Esc"); break;
            case 0x2a: sb.append("BackSpace"); break;
            case 0x2b: sb.append("Tab"); break;
            case 0x2c: sb.append("Space"); break;
            case 0x2d: sb.append("-"); break;
            case 0x2e: sb.append("="); break;
            case 0x2f: sb.append("["); break;
            case 0x30: sb.append("]"); break;
            case 0x31: sb.append("\\"); break;
            case 0x32: sb.append("`"); break;
            case 0x33: sb.append(";"); break;
            case 0x34: sb.append("'"); break;
            // For 0x35 this label differs from the one getKeyName returns, which adds a leading
            // "~/".
            case 0x35: sb.append("半角/全角"); break;
            case 0x36: sb.append(","); break;
            case 0x37: sb.append("."); break;
            case 0x38: sb.append("/"); break;
            case 0x39: sb.append("Caps Lock"); break;
            case 0x3a: sb.append("F1"); break;
            case 0x3b: sb.append("F2"); break;
            case 0x3c: sb.append("F3"); break;
            case 0x3d: sb.append("F4"); break;
            case 0x3e: sb.append("F5"); break;
            case 0x3f: sb.append("F6"); break;
            case 0x40: sb.append("F7"); break;
            case 0x41: sb.append("F8"); break;
            case 0x42: sb.append("F9"); break;
            case 0x43: sb.append("F10"); break;
            case 0x44: sb.append("F11"); break;
            case 0x45: sb.append("F12"); break;
            case 0x46: sb.append("Print Screen"); break;
            case 0x47: sb.append("Scroll Lock"); break;
            case 0x48: sb.append("Pause Break"); break;
            case 0x49: sb.append("Insert"); break;
            case 0x4a: sb.append("Home"); break;
            case 0x4b: sb.append("Page Up"); break;
            case 0x4c: sb.append("Delete Forward"); break;
            case 0x4d: sb.append("End"); break;
            case 0x4e: sb.append("Page Down"); break;
            case 0x4f: sb.append("Right Arrow"); break;
            case 0x50: sb.append("Left Arrow"); break;
            case 0x51: sb.append("Down Arrow"); break;
            case 0x52: sb.append("Up Arrow"); break;
            case 0x53: sb.append("Num Lock"); break;
            case 0x54: sb.append("Num/"); break;
            case 0x55: sb.append("Num*"); break;
            case 0x56: sb.append("Num-"); break;
            case 0x57: sb.append("Num+"); break;
            case 0x58: sb.append("Num Enter"); break;
            case 0x59: sb.append("Num1"); break;
            case 0x5a: sb.append("Num2"); break;
            case 0x5b: sb.append("Num3"); break;
            case 0x5c: sb.append("Num4"); break;
            case 0x5d: sb.append("Num5"); break;
            case 0x5e: sb.append("Num6"); break;
            case 0x5f: sb.append("Num7"); break;
            case 0x60: sb.append("Num8"); break;
            case 0x61: sb.append("Num9"); break;
            case 0x62: sb.append("Num0"); break;
            case 0x63: sb.append("Num."); break;
            // 0x64 has the same backslash label as 0x31, so the two codes cannot be told apart
            // from the text alone.
            case 0x64: sb.append("\\"); break;
            case 0x65: sb.append("Menu"); break;
            case 0x66: sb.append("Power"); break;
            case 0x67: sb.append("Num="); break;
            case 0x68: sb.append("F13"); break;
            case 0x69: sb.append("F14"); break;
            case 0x6a: sb.append("F15"); break;
            case 0x6b: sb.append("F16"); break;
            case 0x6c: sb.append("F17"); break;
            // Codes 0x6d..0x87, 0x89 and 0x8c..0xed have no case and add nothing to the label.
            case 0x88: sb.append("カタカナ/ひらがな"); break;
            case 0x8a: sb.append("変換"); break;
            case 0x8b: sb.append("無変換"); break;
            case 0xee: sb.append("Scroll Up"); break;
            case 0xef: sb.append("Scroll Down"); break;
            case 0xf0: sb.append("L-CTRL"); break;
            case 0xf1: sb.append("L-SHIFT"); break;
            case 0xf2: sb.append("L-ALT"); break;
            case 0xf3: sb.append("L-WIN"); break;
            case 0xf4: sb.append("R-CTRL"); break;
            case 0xf5: sb.append("R-SHIFT"); break;
            case 0xf6: sb.append("R-ALT"); break;
            case 0xf7: sb.append("R-WIN"); break;
            case 0xf8: sb.append("L-Click"); break;
            case 0xf9: sb.append("R-Click"); break;
            case 0xfa: sb.append("Scroll Button"); break;
            case 0xfb: sb.append("Back"); break;
            case 0xfc: sb.append("Forward"); break;
            case 0xfd: sb.append("Volume +"); break;
            case 0xfe: sb.append("Volume -"); break;
            case 0xff: sb.append("Fn"); break;

        }
        return sb.toString();
    }

    //scancode解析
    public static String getKeyName(int[] buf) {
        // Uses the same two-part lookup as getKeyComboName, except that only the modifier codes
        // 0xf0..0xf7 in buf[1] give a prefix. A letter code there is ignored, so {0x1e, 0x1a}
        // gives "1" here but "W+1" from getKeyComboName.
        StringBuilder sb = new StringBuilder();
        int keyByte = buf[1];
        switch (keyByte) {
            case 0xf0: sb.append("L-CTRL+"); break;
            case 0xf1: sb.append("L-SHIFT+"); break;
            case 0xf2: sb.append("L-ALT+"); break;
            case 0xf3: sb.append("L-WIN+"); break;
            case 0xf4: sb.append("R-CTRL+"); break;
            case 0xf5: sb.append("R-SHIFT+"); break;
            case 0xf6: sb.append("R-ALT+"); break;
            case 0xf7: sb.append("R-WIN+"); break;
        }

        // buf[0] must be in 0..255 for the hexadecimal cases to match. Examples: {0x3a, 0xf5}
        // gives "R-SHIFT+F1", and {0xf8, 0x00} gives "L-Click".
        int scanCodeByte = buf[0];
        switch (scanCodeByte) {
            case 0x00: sb.append("NC"); break;
            case 0x04: sb.append("A"); break;
            case 0x05: sb.append("B"); break;
            case 0x06: sb.append("C"); break;
            case 0x07: sb.append("D"); break;
            case 0x08: sb.append("E"); break;
            case 0x09: sb.append("F"); break;
            case 0x0a: sb.append("G"); break;
            case 0x0b: sb.append("H"); break;
            case 0x0c: sb.append("I"); break;
            case 0x0d: sb.append("J"); break;
            case 0x0e: sb.append("K"); break;
            case 0x0f: sb.append("L"); break;
            case 0x10: sb.append("M"); break;
            case 0x11: sb.append("N"); break;
            case 0x12: sb.append("O"); break;
            case 0x13: sb.append("P"); break;
            case 0x14: sb.append("Q"); break;
            case 0x15: sb.append("R"); break;
            case 0x16: sb.append("S"); break;
            case 0x17: sb.append("T"); break;
            case 0x18: sb.append("U"); break;
            case 0x19: sb.append("V"); break;
            case 0x1a: sb.append("W"); break;
            case 0x1b: sb.append("X"); break;
            case 0x1c: sb.append("Y"); break;
            case 0x1d: sb.append("Z"); break;
            case 0x1e: sb.append("1"); break;
            case 0x1f: sb.append("2"); break;
            case 0x20: sb.append("3"); break;
            case 0x21: sb.append("4"); break;
            case 0x22: sb.append("5"); break;
            case 0x23: sb.append("6"); break;
            case 0x24: sb.append("7"); break;
            case 0x25: sb.append("8"); break;
            case 0x26: sb.append("9"); break;
            case 0x27: sb.append("0"); break;
            case 0x28: sb.append("Enter"); break;
            case 0x29: sb.append("Esc"); break;
            case 0x2a: sb.append("BackSpace"); break;
            case 0x2b: sb.append("Tab"); break;
            case 0x2c: sb.append("Space"); break;
            case 0x2d: sb.append("-"); break;
            case 0x2e: sb.append("="); break;
            case 0x2f: sb.append("["); break;
            case 0x30: sb.append("]"); break;
            case 0x31: sb.append("\\"); break;
            case 0x32: sb.append("`"); break;
            case 0x33: sb.append(";"); break;
            case 0x34: sb.append("'"); break;
            // This is the only label in this table that differs from getKeyComboName's table.
            case 0x35: sb.append("~/半角/全角"); break;
            case 0x36: sb.append(","); break;
            case 0x37: sb.append("."); break;
            case 0x38: sb.append("/"); break;
            case 0x39: sb.append("Caps Lock"); break;
            case 0x3a: sb.append("F1"); break;
            case 0x3b: sb.append("F2"); break;
            case 0x3c: sb.append("F3"); break;
            case 0x3d: sb.append("F4"); break;
            case 0x3e: sb.append("F5"); break;
            case 0x3f: sb.append("F6"); break;
            case 0x40: sb.append("F7"); break;
            case 0x41: sb.append("F8"); break;
            case 0x42: sb.append("F9"); break;
            case 0x43: sb.append("F10"); break;
            case 0x44: sb.append("F11"); break;
            case 0x45: sb.append("F12"); break;
            case 0x46: sb.append("Print Screen"); break;
            case 0x47: sb.append("Scroll Lock"); break;
            case 0x48: sb.append("Pause Break"); break;
            case 0x49: sb.append("Insert"); break;
            case 0x4a: sb.append("Home"); break;
            case 0x4b: sb.append("Page Up"); break;
            case 0x4c: sb.append("Delete Forward"); break;
            case 0x4d: sb.append("End"); break;
            case 0x4e: sb.append("Page Down"); break;
            case 0x4f: sb.append("Right Arrow"); break;
            case 0x50: sb.append("Left Arrow"); break;
            case 0x51: sb.append("Down Arrow"); break;
            case 0x52: sb.append("Up Arrow"); break;
            case 0x53: sb.append("Num Lock"); break;
            case 0x54: sb.append("Num/"); break;
            case 0x55: sb.append("Num*"); break;
            case 0x56: sb.append("Num-"); break;
            case 0x57: sb.append("Num+"); break;
            case 0x58: sb.append("Num Enter"); break;
            case 0x59: sb.append("Num1"); break;
            case 0x5a: sb.append("Num2"); break;
            case 0x5b: sb.append("Num3"); break;
            case 0x5c: sb.append("Num4"); break;
            case 0x5d: sb.append("Num5"); break;
            case 0x5e: sb.append("Num6"); break;
            case 0x5f: sb.append("Num7"); break;
            case 0x60: sb.append("Num8"); break;
            case 0x61: sb.append("Num9"); break;
            case 0x62: sb.append("Num0"); break;
            case 0x63: sb.append("Num."); break;
            case 0x64: sb.append("\\"); break;
            case 0x65: sb.append("Menu"); break;
            case 0x66: sb.append("Power"); break;
            case 0x67: sb.append("Num="); break;
            case 0x68: sb.append("F13"); break;
            case 0x69: sb.append("F14"); break;
            case 0x6a: sb.append("F15"); break;
            case 0x6b: sb.append("F16"); break;
            case 0x6c: sb.append("F17"); break;
            case 0x88: sb.append("カタカナ/ひらがな"); break;
            case 0x8a: sb.append("変換"); break;
            case 0x8b: sb.append("無変換"); break;
            case 0xee: sb.append("Scroll Up"); break;
            case 0xef: sb.append("Scroll Down"); break;
            case 0xf0: sb.append("L-CTRL"); break;
            case 0xf1: sb.append("L-SHIFT"); break;
            case 0xf2: sb.append("L-ALT"); break;
            case 0xf3: sb.append("L-WIN"); break;
            case 0xf4: sb.append("R-CTRL"); break;
            case 0xf5: sb.append("R-SHIFT"); break;
            case 0xf6: sb.append("R-ALT"); break;
            case 0xf7: sb.append("R-WIN"); break;
            case 0xf8: sb.append("L-Click"); break;
            case 0xf9: sb.append("R-Click"); break;
            case 0xfa: sb.append("Scroll Button"); break;
            case 0xfb: sb.append("Back"); break;
            case 0xfc: sb.append("Forward"); break;
            case 0xfd: sb.append("Volume +"); break;
            case 0xfe: sb.append("Volume -"); break;
            case 0xff: sb.append("Fn"); break;

        }
        // The result is empty when neither byte matches a case. buf needs at least two entries, or
        // reading buf[1] throws.
        return sb.toString();

    }

    //字节转字符串
    public static String bytesToCString(byte[] buf) {
        // len starts at the full length, so an array with no zero byte is copied whole.
        int len = buf.length;
        for (int i = 0; i < buf.length; i++) {
            // The first zero byte ends the string, and everything after it is dropped, including
            // later non-zero bytes. Example: {65, 66, 0, 67} gives "AB", and a leading zero gives
            // "".
            if (buf[i] == 0)
            {
                len = i;
                break;
            }
        }
        byte res[] = new byte[len];
        // Copies only the bytes before the terminator, so the String constructor never sees the
        // zero or the tail.
        for (int i = 0; i <len; i++)
            res[i] = buf[i];
        // The String(byte[], int, int) constructor decodes with the platform default charset, so
        // multi-byte text is interpreted as that charset defines.
        return new String(res, 0, res.length);
    }
    //获取版本号
    public static String getVersionName(Context context) {
        // verName starts as "", so a failed lookup returns an empty string rather than null.
        String verName = "";
        String verCode = "";
        try {
            // Asks the PackageManager for the running app's own package with no extra flags. Only
            // versionName is returned to the caller.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getApplicationContext().getPackageName(),
                    0);
            verName = packageInfo.versionName;
            verCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static int dpToPx(Context context, float dp) {
        // density is the scale from dp to physical pixels for the current display, e.g. 2.0 on a
        // 320 dpi screen.
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values half up: 10.3 dp at density 2.0 is
        // 20.6 + 0.5 = 21.1, cast to 21. The cast truncates toward zero, so -1 dp at density 1.0
        // becomes -0.5, cast to 0.
        return (int)(dp*density + 0.5f);
    }
    public static int findMin(int[] buf)
    {
        // The search starts from buf[0], so an empty array throws ArrayIndexOutOfBoundsException
        // and a one-element array returns its only value. Example: {5, -2, 9} returns -2. Repeated
        // minimums make no difference because only the value is returned.
        int min = buf[0];
        for(int i = 0; i < buf.length; i++)
        {
            if(buf[i] < min)
                min = buf[i];
        }
        return min;
    }

    // brand 16 selects the Xbox button set, other values the PS one
    public static int getMappingDrawableRes(int what, int brand) {
        // startRes only matters for code 28, where the brand decides whether it stays the start
        // drawable.
        int startRes = R.drawable.button_start_mapping;
        // Any code without a case gets this drawable: 14, 27, 29..33, and anything outside 0..49.
        int res = R.drawable.button_nc_mapping;
        switch (what) {
            case 0: {
                // For codes 0..9 the drawable depends on the brand. Code 0, for example, gives
                // button_b_mapping when brand is 16 and button_circle_mapping for every other
                // brand.
                res = brand == 16 ? R.drawable.button_b_mapping : R.drawable.button_circle_mapping;
                break;
            }
            case 1: {
                res = brand == 16 ? R.drawable.button_a_mapping : R.drawable.button_fork_mapping;
                break;
            }
            case 2: {
                res = brand == 16 ? R.drawable.button_x_mapping : R.drawable.button_square_mapping;
                break;
            }
            case 3: {
                res = brand == 16 ? R.drawable.button_y_mapping : R.drawable.button_triangle_mapping;
                break;
            }
            case 4: {
                res = brand == 16 ? R.drawable.button_lb_mapping : R.drawable.button_l1_mapping;
                break;
            }
            case 5: {
                res = brand == 16 ? R.drawable.button_rb_mapping : R.drawable.button_r1_mapping;
                break;
            }
            case 6: {
                res = brand == 16 ? R.drawable.button_lt_mapping : R.drawable.button_l2_mapping;
                break;
            }
            case 7: {
                res = brand == 16 ? R.drawable.button_rt_mapping : R.drawable.button_r2_mapping;
                break;
            }
            case 8: {
                res = brand == 16 ? R.drawable.button_lsb_mapping : R.drawable.button_l3d_mapping;
                break;
            }
            case 9: {
                res = brand == 16 ? R.drawable.button_rsb_mapping : R.drawable.button_r3d_mapping;
                break;
            }
            // Codes 10..26 and 34..49 ignore the brand entirely.
            case 10: {
                res = R.drawable.button_walk_mapping;
                break;
            }
            case 11: {
                res = R.drawable.button_quick_mapping;
                break;
            }
            case 12: {
                res = R.drawable.button_snipe_mapping;
                break;
            }
            case 13: {
                res = R.drawable.button_touchpad_mapping;
                break;
            }
            case 15: {
                res = R.drawable.button_up_mapping;
                break;
            }
            case 16: {
                res = R.drawable.button_down_mapping;
                break;
            }
            case 17: {
                res = R.drawable.button_left_mapping;
                break;
            }
            case 18: {
                res = R.drawable.button_right_mapping;
                break;
            }
            case 19: {
                res = R.drawable.button_l3d_up_mapping;
                break;
            }
            case 20: {
                res = R.drawable.button_l3d_down_mapping;
                break;
            }
            case 21: {
                res = R.drawable.button_l3d_left_mapping;
                break;
            }
            case 22: {
                res = R.drawable.button_l3d_right_mapping;
                break;
            }
            case 23: {
                res = R.drawable.button_l3d_leftup_mapping;
                break;
            }
            case 24: {
                res = R.drawable.button_l3d_rightup_mapping;
                break;
            }
            case 25: {
                res = R.drawable.button_l3d_leftdown_mapping;
                break;
            }
            case 26: {
                res = R.drawable.button_l3d_rightdown_mapping;
                break;
            }
            case 28: {
                // Brand 0 swaps in the option drawable. Brands 8 and 16 keep the start drawable
                // set at the top. Any other brand gets the nc drawable, e.g. code 28 with brand 3
                // returns button_nc_mapping.
                switch (brand) {
                    case 0:
                        startRes = R.drawable.button_option_mapping;
                        break;
                    case 8:
                    case 16:
                        break;
                    default:
                        startRes = R.drawable.button_nc_mapping;
                        break;
                }
                res = startRes;
                break;
            }
            case 34: {
                res = R.drawable.button_fn_mapping;
                break;
            }
            case 35: {
                res = R.drawable.button_leftup_mapping;
                break;
            }
            case 36: {
                res = R.drawable.button_leftdown_mapping;
                break;
            }
            case 37: {
                res = R.drawable.button_rightup_mapping;
                break;
            }
            case 38: {
                res = R.drawable.button_rightdown_mapping;
                break;
            }
            case 39: {
                res = R.drawable.button_r3d_up_mapping;
                break;
            }
            case 40: {
                res = R.drawable.button_r3d_down_mapping;
                break;
            }
            case 41: {
                res = R.drawable.button_r3d_left_mapping;
                break;
            }
            case 42: {
                res = R.drawable.button_r3d_right_mapping;
                break;
            }
            case 43: {
                res = R.drawable.button_r3d_leftup_mapping;
                break;
            }
            case 44: {
                res = R.drawable.button_r3d_leftdown_mapping;
                break;
            }
            case 45: {
                res = R.drawable.button_r3d_rightup_mapping;
                break;
            }
            case 46: {
                res = R.drawable.button_r3d_rightdown_mapping;
                break;
            }
            case 47: {
                res = R.drawable.button_mute_mapping;
                break;
            }
            case 48: {
                res = R.drawable.button_pushtalk_mapping;
                break;
            }
            case 49: {
                res = R.drawable.button_turbo_mapping;
                break;
            }
            default:
                break;
        }
        return res;
    }

    public static int getNormalMappingImageRes(int what, int brand){
        // Every branch assigns res. This initial value is returned only for code 27 with a brand
        // other than 0, 8 or 16, because such a brand matches none of that case's if branches.
        int res = R.mipmap.btn_nc_display;
         switch (what) {
            case 0:{
                // Codes 0..9 use the same brand split as getMappingDrawableRes, but take mipmap
                // resources with the _normal suffix.
                res = brand == 16 ? R.mipmap.btn_b_mapping_normal : R.mipmap.btn_round_mapping_normal;
                break;
            }
            case 1:{
                // btn_x_mapping_normal serves both code 1 on non-16 brands and code 2 on brand 16.
                res = brand == 16 ? R.mipmap.btn_a_mapping_normal : R.mipmap.btn_x_mapping_normal;
                break;
            }
            case 2:{
                res = brand == 16 ? R.mipmap.btn_x_mapping_normal : R.mipmap.btn_square_mapping_normal;
                break;
            }
            case 3:{
                res = brand == 16 ? R.mipmap.btn_y_mapping_normal : R.mipmap.btn_triangle_mapping_normal;
                break;
            }
            case 4:{
                res = brand == 16 ? R.mipmap.btn_lb_mapping_normal : R.mipmap.btn_l1_mapping_normal;
                break;
            }
            case 5:{
                res = brand == 16 ? R.mipmap.btn_rb_mapping_normal : R.mipmap.btn_r1_mapping_normal;
                break;
            }
            case 6:{
                res = brand == 16 ? R.mipmap.btn_lt_mapping_normal : R.mipmap.btn_l2_mapping_normal;
                break;
            }
            case 7:{
                res = brand == 16 ? R.mipmap.btn_rt_mapping_normal : R.mipmap.btn_r2_mapping_normal;
                break;
            }
            case 8:{
                res = brand == 16 ? R.mipmap.btn_lsb_mapping_normal : R.mipmap.btn_l3_mapping_normal;
                break;
            }
            case 9:{
                res = brand == 16 ? R.mipmap.btn_rsb_mapping_normal : R.mipmap.btn_r3_mapping_normal;
                break;
            }
            case 10:{
                res = R.mipmap.btn_walk_mapping_normal;
                break;
            }
            case 11:{
                res = R.mipmap.btn_quick_mapping_normal;
                break;
            }
            case 12:{
                res = R.mipmap.btn_snipe_mapping_normal;
                break;
            }
            case 13:{
                res = R.mipmap.btn_touchpad_mapping_normal;
                break;
            }
            // Code 14 has its own case here, and it returns the same resource the default branch
            // would.
            case 14:{
                res = R.mipmap.btn_nc_mapping_normal;
                break;
            }
            case 15:{
                res = R.mipmap.btn_up_mapping_normal;
                break;
            }
            case 16:{
                res = R.mipmap.btn_down_mapping_normal;
                break;
            }
            case 17:{
                res = R.mipmap.btn_left_mapping_normal;
                break;
            }
            case 18:{
                res = R.mipmap.btn_right_mapping_normal;
                break;
            }
            case 19:{
                res = R.mipmap.btn_leftjoystick_up_mapping_normal;
                break;
            }
            case 20:{
                res = R.mipmap.btn_leftjoystick_down_mapping_normal;
                break;
            }
            case 21:{
                res = R.mipmap.btn_leftjoystick_left_mapping_normal;
                break;
            }
            case 22:{
                res = R.mipmap.btn_leftjoystick_right_mapping_normal;
                break;
            }

            case 23:{
                res = R.mipmap.btn_leftjoystick_upleft_mapping_normal;
                break;
            }
            case 24:{
                res = R.mipmap.btn_leftjoystick_upright_mapping_normal;
                break;
            }
            case 25:{
                res = R.mipmap.btn_leftjoystick_downleft_mapping_normal;
                break;
            }
            case 26:{
                res = R.mipmap.btn_leftjoystick_downright_mapping_normal;
                break;
            }
            case 27:{
                // Brands 0, 8 and 16 each get a different image. Any other brand falls through the
                // if chain and keeps btn_nc_display from the top, not the btn_nc_mapping_normal of
                // the default branch.
                if (brand == 0)
                    res = R.mipmap.btn_share_normal;
                else if (brand == 8)
                    res = R.mipmap.btn_select_normal;
                else if (brand == 16)
                    res = R.mipmap.btn_back_normal;
                break;
            }
            case 28:{
                // Every brand other than 0 gets the start image here, with no nc fallback;
                // getMappingDrawableRes does use an nc fallback for code 28.
                res = brand == 0 ? R.mipmap.btn_option_mapping_normal : R.mipmap.btn_start_mapping_normal;
                break;
            }
            case 29:{
                // Code 29 has an image here, although getMappingDrawableRes returns its nc
                // drawable for that code.
                res = brand == 16 ? R.mipmap.btn_xbox_mapping_normal : R.mipmap.btn_ps_mapping_normal;
                break;
            }

            case 34:{
                res = R.mipmap.btn_fn_mapping_normal;
                break;
            }
            case 35:{
                res = R.mipmap.btn_upleft_mapping_normal;
                break;
            }
            case 36:{
                res = R.mipmap.btn_downleft_mapping_normal;
                break;
            }
            case 37:{
                res = R.mipmap.btn_upright_mapping_normal;
                break;
            }
            case 38:{
                res = R.mipmap.btn_downright_mapping_normal;
                break;
            }
            case 39:{
                res = R.mipmap.btn_rightjoystick_up_mapping_normal;
                break;
            }
            case 40:{
                res = R.mipmap.btn_rightjoystick_down_mapping_normal;
                break;
            }
            case 41:{
                res = R.mipmap.btn_rightjoystick_left_mapping_normal;
                break;
            }
            case 42:{
                res = R.mipmap.btn_rightjoystick_right_mapping_normal;
                break;
            }
            case 43:{
                res = R.mipmap.btn_rightjoystick_upleft_mapping_normal;
                break;
            }
            case 44:{
                res = R.mipmap.btn_rightjoystick_downleft_mapping_normal;
                break;
            }
            case 45:{
                res = R.mipmap.btn_rightjoystick_upright_mapping_normal;
                break;
            }
            case 46:{
                res = R.mipmap.btn_rightjoystick_downright_mapping_normal;
                break;
            }
            case 47:{
                res = R.mipmap.btn_mute_mapping_normal;
                break;
            }
            case 48:{
                res = R.mipmap.btn_pushtalk_mapping_normal;
                break;
            }
            case 49:{
                res = R.mipmap.btn_turbo_mapping_normal;
                break;
            }
            default:
                // The default covers codes 30..33 and any code outside 0..49.
                res = R.mipmap.btn_nc_mapping_normal;
                break;
        }
        return res;
    }
    public static boolean isNumberedDeviceName(String s) {
        // The result stays false for a string that StringUtils.isEmpty reports as empty, so the
        // patterns only run on non-empty text.
        boolean isNumberedDeviceName = false;
        if (!StringUtils.isEmpty(s)) {
            // matches() must cover the whole string. This pattern accepts any name ending exactly
            // in "_(" digits ")", such as "Pad_(2)", and rejects "Pad_(2) " with a trailing space.
            Pattern p = Pattern.compile(".*(\\_\\([0-9]+\\))", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(s);
            // The four prefixed patterns need the name to start with PS4-, PS3-, XINPUT- or
            // KEYBOARD- in any letter case and to end in "(" digits ")". No underscore is
            // required: "ps4-Pad(3)" is accepted, but "Pad(3)" is not.
            Pattern p3 = Pattern.compile("^PS4-.*(\\([0-9]+\\))", Pattern.CASE_INSENSITIVE);
            Matcher m3 = p3.matcher(s);
            Pattern p4 = Pattern.compile("^PS3-.*(\\([0-9]+\\))", Pattern.CASE_INSENSITIVE);
            Matcher m4 = p4.matcher(s);
            Pattern p5 = Pattern.compile("^XINPUT-.*(\\([0-9]+\\))", Pattern.CASE_INSENSITIVE);
            Matcher m5 = p5.matcher(s);
            Pattern p6 = Pattern.compile("^KEYBOARD-.*(\\([0-9]+\\))", Pattern.CASE_INSENSITIVE);
            Matcher m6 = p6.matcher(s);
            // One match is enough. All five patterns are compiled on every call, and the || chain
            // stops at the first matches() that returns true.
            if (m.matches()  ||  m3.matches() || m4.matches() || m5.matches() || m6.matches()) {
                isNumberedDeviceName = true;
            }
        }
        return isNumberedDeviceName;

    }
    public static boolean isUnderscoreNumberedName(String s) {
        boolean isNumberedDeviceName = false;
        if (!StringUtils.isEmpty(s)) {
            // Applies only the first of isNumberedDeviceName's five patterns: "Pad_(12)" is true
            // and "Pad(12)" is false.
            Pattern p = Pattern.compile(".*(\\_\\([0-9]+\\))", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(s);

            if (m.matches()  ) {
                isNumberedDeviceName = true;
            }
        }
        return isNumberedDeviceName;

    }
    public static boolean isParenNumberedName(String s) {
        boolean isNumberedDeviceName = false;
        if (!StringUtils.isEmpty(s)) {
            // Needs only a trailing "(" digits ")", with no prefix or underscore. It accepts
            // everything the underscore form does, plus names like "Pad(12)". "Pad()" fails
            // because at least one digit is required.
            Pattern p = Pattern.compile(".*(\\([0-9]+\\))", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(s);

            if (m.matches()) {
                isNumberedDeviceName = true;
            }
        }
        return isNumberedDeviceName;

    }
    public static boolean isLargeScreen(Context context) {
        // SCREENLAYOUT_SIZE_MASK isolates the size bits, and the size constants rise from small to
        // xlarge. So large and xlarge layouts return true, while small, normal and undefined
        // return false.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getButtonDisplayResId(int what, int brand) {
        // Every branch, including the default, assigns buttonResId, so this initial value never
        // reaches the caller.
        int buttonResId = R.mipmap.btn_x_display;
        switch (what) {
            case 0: {
                // Codes 0..9 split on brand 16 as in the other lookups. Code 1 on non-16 brands
                // and code 2 on brand 16 share btn_x_display.
                buttonResId = brand == 16 ? R.mipmap.btn_b_display : R.mipmap.btn_round_display;
                break;
            }
            case 1: {
                buttonResId = brand == 16 ? R.mipmap.btn_a_display : R.mipmap.btn_x_display;
                break;
            }
            case 2: {
                buttonResId = brand == 16 ? R.mipmap.btn_x_display : R.mipmap.btn_square_display;
                break;
            }
            case 3: {
                buttonResId = brand == 16 ? R.mipmap.btn_y_display : R.mipmap.btn_triangle_display;
                break;
            }
            case 4: {
                buttonResId = brand == 16 ? R.mipmap.btn_lb_display : R.mipmap.btn_l1_display;
                break;
            }
            case 5: {
                buttonResId = brand == 16 ? R.mipmap.btn_rb_display : R.mipmap.btn_r1_display;
                break;
            }
            case 6: {
                buttonResId = brand == 16 ? R.mipmap.btn_lt_display : R.mipmap.btn_l2_display;
                break;
            }
            case 7: {
                buttonResId = brand == 16 ? R.mipmap.btn_rt_display : R.mipmap.btn_r2_display;
                break;
            }
            case 8: {
                buttonResId = brand == 16 ? R.mipmap.btn_lsb_display : R.mipmap.btn_l3_display;
                break;
            }
            case 9: {
                buttonResId = brand == 16 ? R.mipmap.btn_rsb_display : R.mipmap.btn_r3_display;
                break;
            }
            case 10: {
                buttonResId = R.mipmap.btn_walk_display;
                break;
            }
            case 11: {
                buttonResId = R.mipmap.btn_quick_display;
                break;
            }
            case 12: {
                buttonResId = R.mipmap.btn_snipe_display;
                break;
            }
            case 13: {
                buttonResId = R.mipmap.btn_touchpad_display;
                break;
            }
            case 14: {
                buttonResId = R.mipmap.btn_nc_display;
                break;
            }
            case 15: {
                buttonResId = R.mipmap.btn_up_display;
                break;
            }
            case 16: {
                buttonResId = R.mipmap.btn_down_display;
                break;
            }
            case 17: {
                buttonResId = R.mipmap.btn_left_display;
                break;
            }
            case 18: {
                buttonResId = R.mipmap.btn_right_display;
                break;
            }
            case 19: {
                buttonResId = R.mipmap.btn_leftjoystick_up_display;
                break;
            }
            case 20: {
                buttonResId = R.mipmap.btn_leftjoystick_down_display;
                break;
            }
            case 21: {
                buttonResId = R.mipmap.btn_leftjoystick_left_display;
                break;
            }
            case 22: {
                buttonResId = R.mipmap.btn_leftjoystick_right_display;
                break;
            }

            case 23: {
                buttonResId = R.mipmap.btn_leftjoystick_upleft_display;
                break;
            }
            case 24: {
                buttonResId = R.mipmap.btn_leftjoystick_upright_display;
                break;
            }
            case 25: {
                buttonResId = R.mipmap.btn_leftjoystick_downleft_display;
                break;
            }
            case 26: {
                buttonResId = R.mipmap.btn_leftjoystick_downright_display;
                break;
            }
            case 28: {
                // Only brand 0 gets the option image. Every other brand, including 8 and 16, gets
                // the start image.
                buttonResId = brand == 0 ? R.mipmap.btn_option_display : R.mipmap.btn_start_display;
                break;
            }

            case 34: {
                buttonResId = R.mipmap.btn_fn_display;
                break;
            }
            case 35:
                buttonResId = R.mipmap.btn_upleft_display;
                break;
            case 36:
                buttonResId = R.mipmap.btn_downleft_display;
                break;
            case 37:{
                buttonResId = R.mipmap.btn_upright_display;
                break;
            }
            case 38:
                buttonResId = R.mipmap.btn_downright_display;
                break;
            case 39:
                buttonResId = R.mipmap.btn_rightjoystick_up_display;
                break;
            case 40:
                buttonResId = R.mipmap.btn_rightjoystick_down_display;
                break;
            case 41:
                buttonResId = R.mipmap.btn_rightjoystick_left_display;
                break;
            case 42:
                buttonResId = R.mipmap.btn_rightjoystick_right_display;
                break;
            case 43:
                buttonResId = R.mipmap.btn_rightjoystick_upleft_display;
                break;
            case 44:
                buttonResId = R.mipmap.btn_rightjoystick_downleft_display;
                break;
            case 45:
                buttonResId = R.mipmap.btn_rightjoystick_upright_display;
                break;
            case 46:
                buttonResId = R.mipmap.btn_rightjoystick_downright_display;
                break;
            case 47:
                buttonResId = R.mipmap.btn_mute_display;
                break;
            case 48:
                buttonResId = R.mipmap.btn_pushtalk_display;
                break;
            case 49:
                buttonResId = R.mipmap.btn_turbo_display;
                break;
            default:
                // Codes 27 and 29 have no case in this method, unlike the two mapping-image
                // lookups. They land here together with 30..33 and anything outside 0..49.
                buttonResId = R.mipmap.btn_nc_display;
                break;
        }
        return buttonResId;
    }

    public static int getMappingImageRes(int what, int brand){
        // Only code 27 with a brand other than 0, 8 or 16 returns this initial value; every other
        // path assigns res.
        int res = R.mipmap.btn_nc_display;
        switch (what) {
            case 0:{
                // Follows getNormalMappingImageRes code for code, but uses the resources without
                // the _normal suffix.
                res = brand == 16 ? R.mipmap.btn_b_mapping : R.mipmap.btn_round_mapping;
                break;
            }
            case 1:{
                res = brand == 16 ? R.mipmap.btn_a_mapping : R.mipmap.btn_x_mapping;
                break;
            }
            case 2:{
                res = brand == 16 ? R.mipmap.btn_x_mapping : R.mipmap.btn_square_mapping;
                break;
            }
            case 3:{
                res = brand == 16 ? R.mipmap.btn_y_mapping : R.mipmap.btn_triangle_mapping;
                break;
            }
            case 4:{
                res = brand == 16 ? R.mipmap.btn_lb_mapping : R.mipmap.btn_l1_mapping;
                break;
            }
            case 5:{
                res = brand == 16 ? R.mipmap.btn_rb_mapping : R.mipmap.btn_r1_mapping;
                break;
            }
            case 6:{
                res = brand == 16 ? R.mipmap.btn_lt_mapping : R.mipmap.btn_l2_mapping;
                break;
            }
            case 7:{
                res = brand == 16 ? R.mipmap.btn_rt_mapping : R.mipmap.btn_r2_mapping;
                break;
            }
            case 8:{
                res = brand == 16 ? R.mipmap.btn_lsb_mapping : R.mipmap.btn_l3_mapping;
                break;
            }
            case 9:{
                res = brand == 16 ? R.mipmap.btn_rsb_mapping : R.mipmap.btn_r3_mapping;
                break;
            }
            case 10:{
                res = R.mipmap.btn_walk_mapping;
                break;
            }
            case 11:{
                res = R.mipmap.btn_quick_mapping;
                break;
            }
            case 12:{
                res = R.mipmap.btn_snipe_mapping;
                break;
            }
            case 13:{
                res = R.mipmap.btn_touchpad_mapping;
                break;
            }
            case 14:{
                res = R.mipmap.btn_nc_mapping;
                break;
            }
            case 15:{
                res = R.mipmap.btn_up_mapping;
                break;
            }
            case 16:{
                res = R.mipmap.btn_down_mapping;
                break;
            }
            case 17:{
                res = R.mipmap.btn_left_mapping;
                break;
            }
            case 18:{
                res = R.mipmap.btn_right_mapping;
                break;
            }
            case 19:{
                res = R.mipmap.btn_leftjoystick_up_mapping;
                break;
            }
            case 20:{
                res = R.mipmap.btn_leftjoystick_down_mapping;
                break;
            }
            case 21:{
                res = R.mipmap.btn_leftjoystick_left_mapping;
                break;
            }
            case 22:{
                res = R.mipmap.btn_leftjoystick_right_mapping;
                break;
            }

            case 23:{
                res = R.mipmap.btn_leftjoystick_upleft_mapping;
                break;
            }
            case 24:{
                res = R.mipmap.btn_leftjoystick_upright_mapping;
                break;
            }
            case 25:{
                res = R.mipmap.btn_leftjoystick_downleft_mapping;
                break;
            }
            case 26:{
                res = R.mipmap.btn_leftjoystick_downright_mapping;
                break;
            }
            case 27:{
                // Code 27 is the one case here that returns _pressed resources instead of _mapping
                // ones.
                if (brand == 0)
                    res = R.mipmap.btn_share_pressed;
                else if (brand == 8)
                    res = R.mipmap.btn_select_pressed;
                else if (brand == 16)
                    res = R.mipmap.btn_back_pressed;
                break;
            }
            case 28:{
                res = brand == 0 ? R.mipmap.btn_option_mapping : R.mipmap.btn_start_mapping;
                break;
            }
            case 29:{
                res = brand == 16 ? R.mipmap.btn_xbox_mapping : R.mipmap.btn_ps_mapping;
                break;
            }

            case 34:{
                res = R.mipmap.btn_fn_mapping;
                break;
            }
            case 35:{
                res = R.mipmap.btn_upleft_mapping;
                break;
            }
            case 36:{
                res = R.mipmap.btn_downleft_mapping;
                break;
            }
            case 37:{
                res = R.mipmap.btn_upright_mapping;
                break;
            }
            case 38:{
                res = R.mipmap.btn_downright_mapping;
                break;
            }
            case 39:{
                res = R.mipmap.btn_rightjoystick_up_mapping;
                break;
            }
            case 40:{
                res = R.mipmap.btn_rightjoystick_down_mapping;
                break;
            }
            case 41:{
                res = R.mipmap.btn_rightjoystick_left_mapping;
                break;
            }
            case 42:{
                res = R.mipmap.btn_rightjoystick_right_mapping;
                break;
            }
            case 43:{
                res = R.mipmap.btn_rightjoystick_upleft_mapping;
                break;
            }
            case 44:{
                res = R.mipmap.btn_rightjoystick_downleft_mapping;
                break;
            }
            case 45:{
                res = R.mipmap.btn_rightjoystick_upright_mapping;
                break;
            }
            case 46:{
                res = R.mipmap.btn_rightjoystick_downright_mapping;
                break;
            }
            case 47:{
                res = R.mipmap.btn_mute_mapping;
                break;
            }
            case 48:{
                res = R.mipmap.btn_pushtalk_mapping;
                break;
            }
            case 49:{
                res = R.mipmap.btn_turbo_mapping;
                break;
            }
            default:
                // The default covers codes 30..33 and codes outside 0..49. It returns
                // btn_nc_mapping, not the btn_nc_display initial value.
                res = R.mipmap.btn_nc_mapping;
                break;
        }
        return res;
    }

    public static int parseUnderscoreIndex(String deviceName) {
        // Returns 0 when the name holds no "_(" digits ")" group, which callers cannot tell apart
        // from an explicit "_(0)".
        int deviceIndex = 0;
        Pattern p = Pattern.compile("(\\_\\([0-9]+\\))");
        // A null deviceName makes Pattern.matcher throw NullPointerException.
        Matcher m = p.matcher(deviceName);
        // find() scans left to right and each match overwrites deviceIndex, so the last group
        // wins: "Pad_(3)_(7)" gives 7.
        while(m.find()) {
            // substring(2, length - 1) strips the leading "_(" and the closing ")", so "_(12)"
            // becomes "12" and then 12. A digit run too large for an int, such as
            // "_(99999999999)", makes Integer.valueOf throw NumberFormatException.
            deviceIndex = Integer.valueOf(m.group().substring(2, m.group().length() - 1));
        }
        return deviceIndex;
    }
    public static int parseParenIndex(String deviceName) {
        int deviceIndex = 0;
        // With no underscore in the pattern, this also finds the "(n)" inside "_(n)". So
        // "PS4-Pad_(3)" and "Pad(3)" both give 3.
        Pattern p = Pattern.compile("(\\([0-9]+\\))");
        Matcher m = p.matcher(deviceName);
        while(m.find()) {
            // substring(1, length - 1) drops only the parentheses. The last group wins, so
            // "Pad(2)(5)" gives 5, and a name with no group gives 0.
            deviceIndex = Integer.valueOf(m.group().substring(1, m.group().length() - 1));
        }
        return deviceIndex;
    }

    public static byte[] intsToBytes(int[] buf) {
        byte[] res = new byte[buf.length];
        for(int i = 0; i < buf.length; i++) {
            // The narrowing cast keeps the low eight bits of each int: 255 becomes -1, 128 becomes
            // -128, 256 becomes 0, and -1 stays -1. For values 0..255 this reverses
            // bytesToUnsignedInts.
            res[i] = (byte)buf[i];
        }
        return res;
    }

    public static void showLoadingDialog(Context context, boolean cancelable) {
        // A dialog still on screen from an earlier call is closed before it is replaced, but only
        // when its own activity is neither finishing nor destroyed. Otherwise it is left as is,
        // and its reference is simply overwritten below.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // The old dialog's getContext() is cast to ContextWrapper and its base context to
            // Activity. That assumes the earlier dialog was built from an Activity; a dialog built
            // on any other context throws ClassCastException here.
            if (!((Activity)((ContextWrapper) loadingDialog.getContext()).getBaseContext()).isFinishing() && !((Activity)((ContextWrapper) loadingDialog.getContext()).getBaseContext()).isDestroyed()) {
                loadingDialog.dismiss();
            }
        }
        // A null context returns before anything new is built. loadingDialog then still points at
        // the previous dialog, which may already have been dismissed above.
        if (context != null) {
            loadingDialog = new Dialog(context, R.style.CustomDialog);
        } else {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent means the root's layout_ attributes in the XML are not
        // turned into layout parameters.
        View view = inflater.inflate(R.layout.dialog_hori, null);
        ImageView picLoading = (ImageView) view.findViewById(R.id.imageView);
        TextView tvText = (TextView) view.findViewById(R.id.progress_text);
        // The loading animation is loaded from resources on each call and started on the image
        // view before the dialog is shown.
        picLoading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        // One flag drives both settings. With cancelable false, neither the back key nor a touch
        // outside closes the dialog; with true, both do.
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setContentView(view);
        // The dialog becomes visible only here, after its content view and cancel settings are in
        // place.
        loadingDialog.show();
    }

    /**
     * Runs the same sequence as showLoadingDialog, except that touch-outside and back-key
     * cancelling are set separately. For example, (false, true) lets the back key close the dialog
     * but ignores touches outside it.
     */
    public static void showLoadingDialogWithCancelable(Context context, boolean canceledOnTouchOutside, boolean cancelable) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Uses the same Activity cast chain as showLoadingDialog, with the same assumption
            // about the old dialog's context.
            if (!((Activity)((ContextWrapper) loadingDialog.getContext()).getBaseContext()).isFinishing() && !((Activity)((ContextWrapper) loadingDialog.getContext()).getBaseContext()).isDestroyed()) {
                loadingDialog.dismiss();
            }
        }
        if (context != null) {
            loadingDialog = new Dialog(context, R.style.CustomDialog);
        } else {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Unlike showLoadingDialog, this method does not look up the text view.
        View view = inflater.inflate(R.layout.dialog_hori, null);
        ImageView picLoading = (ImageView) view.findViewById(R.id.imageView);
        picLoading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setContentView(view);
        loadingDialog.show();

    }

    /**
     * Returns true only when a dialog was on screen and got dismissed. It returns false when the
     * field is null or the dialog is already closed.
     */
    public static boolean dismissLoadingDialog() {
        boolean isShowing = false;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // The field still refers to the dismissed dialog, so a later call sees isShowing()
            // false and does nothing.
            loadingDialog.dismiss();
            isShowing = true;
        }
        return isShowing;
    }

    public static String readUpdateVersion(Context context) {
        // "" is returned when reading fails with an IOException.
        String version = "";
        InputStream is = null;
        // Reads the update file through the class loader as a resource path inside the package.
        // The name is built from the current value of CodeMapper.selectedCode, so a value of "X"
        // reads assets/data/X_update.txt.
        try {
            is = context.getClass().getClassLoader().getResourceAsStream("assets/data/" + CodeMapper.selectedCode + "_update.txt");
            // Only the first two bytes are read, so the version text can be at most two
            // characters. A single read() may also fill fewer bytes than the buffer holds.
            byte[] buffer = new byte[2];
            is.read(buffer);
            // Bytes that read() did not fill stay zero. trim() removes characters at or below
            // U+0020, which covers those zero chars and a newline, so a file holding "7\n" yields
            // "7". Decoding uses the platform default charset.
            version = new String(buffer,0, buffer.length).trim();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream whether reading succeeded or threw.
            StreamUtil.closeQuietly(is);
        }

        return version;
    }

    public static void applyAppLanguage(Context context) {
        // The stored choice is matched exactly and case-sensitively against the names in the
        // switch below.
        String language = PreferenceUtils.getString(context, "app_language");
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // An empty stored value applies the default JVM locale at once, without consulting the
        // system resources.
        if (com.ralmenix.device_manager.androidapp.util.StringUtils.isEmpty(language)) {
            // Assigning the locale field and calling updateConfiguration changes this Resources
            // object. Strings and layouts loaded afterwards use the new locale, while views
            // already inflated keep their text until they are recreated.
            configuration.locale = Locale.getDefault();
            resources.updateConfiguration(configuration, displayMetrics);
            return;
        }

        // A value not listed, such as "Spanish", matches no case. The configuration is then
        // neither changed nor updated, and the current locale stays.
        switch (language) {
            case "Auto":
                // On API 24 and later the locale comes from the system Resources configuration,
                // which reflects the device setting rather than the process default locale. Older
                // versions fall back to Locale.getDefault().
                configuration.locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Resources.getSystem().getConfiguration().locale : Locale.getDefault();
                resources.updateConfiguration(configuration, displayMetrics);
                break;
            case "English":
                // English uses a language-only locale, while the Japanese, French, German and
                // Korean choices also carry a country.
                configuration.locale = Locale.ENGLISH;
                resources.updateConfiguration(configuration, displayMetrics);
                break;
            case "Japanese":
                configuration.locale = Locale.JAPAN;
                resources.updateConfiguration(configuration, displayMetrics);
                break;
            case "Francais":
                configuration.locale = Locale.FRANCE;
                resources.updateConfiguration(configuration, displayMetrics);
                break;
            case "Deutsch":
                configuration.locale = Locale.GERMANY;
                resources.updateConfiguration(configuration, displayMetrics);
                break;
            case "Korea":
                configuration.locale = Locale.KOREA;
                resources.updateConfiguration(configuration, displayMetrics);
                break;
            case "Chinese":
                // "Chinese" maps to traditional Chinese, and "Chinese_cn" maps to simplified
                // Chinese.
                configuration.locale = Locale.TRADITIONAL_CHINESE;
                resources.updateConfiguration(configuration, displayMetrics);
                break;
            case "Chinese_cn":
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                resources.updateConfiguration(configuration, displayMetrics);
                break;
        }
    }

}

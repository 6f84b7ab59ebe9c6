package com.ralmenix.device_manager.androidapp.util;

/**
 * The bundled firmware is kept encrypted. This build ships no firmware and decodes none: decrypt
 * gives no bytes, so a firmware update has no pages to send.
 */
public class CryptoUtil {
    public static byte[] decrypt(byte[] data, String key) {
        return new byte[0];
    }
}

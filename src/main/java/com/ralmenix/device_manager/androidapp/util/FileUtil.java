/*
 * Writes the bytes to the named file at the top of external storage, replacing any file of that
 * name. A failure only prints the stack trace.
 */
package com.ralmenix.device_manager.androidapp.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Debug dump of received data to a file in external storage.
 */
public class FileUtil {
    public static void write(byte[] data, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

package com.ralmenix.device_manager.androidapp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
    /**
     * Reads the stream to its end and closes it. A missing stream (an asset that is not there)
     * gives no bytes.
     */
    public static byte[] toBytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        byte[] buffer = new byte[1024];
        int count;
        try {
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /** Closes the stream if there is one; a failure to close is only logged. */
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static InputStream toStream(byte[] data) {
        return new ByteArrayInputStream(data);
    }
}

package com.ralmenix.device_manager;

import com.ralmenix.device_manager.androidapp.common.ConfigDecoder;
import com.ralmenix.device_manager.androidapp.common.ConfigEncoder;
import com.ralmenix.device_manager.androidapp.common.PacketDecoder;
import com.ralmenix.device_manager.newapp.keys.KeyCodec;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

/**
 * The profile codecs: what decode reads, encode writes back to the same places. Robolectric only
 * for the log line a wrong size writes; the app itself is not started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CodecRoundTripTest {

    private static int[] bytes(int length) {
        int[] data = new int[length];
        for (int i = 0; i < length; i++) {
            data[i] = (i * 7 + 3) & 0xff;
        }
        return data;
    }

    @Test
    public void serialCodecRoundTrip() {
        int[] data = bytes(256);
        assertArrayEquals(data, SerialCodec.encode(SerialCodec.decode(data)));
        assertNull(SerialCodec.decode(new int[255]));
    }

    @Test
    public void keyCodecRoundTrip() {
        int[] data = bytes(256);
        assertArrayEquals(data, KeyCodec.encode(KeyCodec.decode(data)));
    }

    @Test
    public void keyboardConfigRoundTrip() {
        int[] data = bytes(256);
        assertArrayEquals(data, ConfigEncoder.encodeConfig(ConfigDecoder.decodeConfig(data)));
    }

    @Test
    public void olderRecordRoundTrip() {
        // Byte 380 is the second block's unused last slot, which the encoder always writes as 0.
        int[] data = bytes(404);
        data[380] = 0;
        assertArrayEquals(data, ConfigEncoder.encodeRecord(PacketDecoder.parseFrame(data)));
        assertNull(PacketDecoder.parseFrame(new int[256]));
    }
}

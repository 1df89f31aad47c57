/*
 * Checks AdtsParser's field reads on one hand-built seven-byte ADTS header, and that it answers 0,
 * false or null when the frame is cut short or the sync bits are broken.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;

import org.junit.Test;

public class AdtsParserTest {

    /** An ADTS header of an AAC-LC frame, 44.1 kHz, stereo, with the given frame length. */
    private static ByteBuffer frame(int frameLength, int available, boolean crc) {
        ByteBuffer b = ByteBuffer.allocate(available);
        b.put((byte) 0xFF).put((byte) (crc ? 0xF0 : 0xF1))
                .put((byte) 0x50) // profile 1, frequency index 4, channel bit 2 = 0
                .put((byte) (0x80 | (frameLength >> 11) & 0x03)) // channel bits 1..0 = 2
                .put((byte) ((frameLength >> 3) & 0xFF))
                .put((byte) (((frameLength & 0x07) << 5) | 0x1F))
                .put((byte) 0xFC); // one raw data block
        return b;
    }

    @Test
    public void readsTheFieldsOfAWholeFrame() {
        ByteBuffer b = frame(100, 100, false);
        // The 13-bit length is split over bytes 3 to 5: for 100 they carry 100 >> 11 = 0 in the
        // low bits of byte 3, 100 >> 3 = 12 in byte 4, and (100 & 7) << 5 = 128 ORed with 0x1F in
        // byte 5.
        assertEquals(100, AdtsParser.getFrameLength(b, 0, 100));
        assertEquals(7, AdtsParser.getHeaderSize(b, 0, 100));
        // The header grows from 7 to 9 bytes when the second byte ends in a clear bit, which is
        // how the crc flag builds it.
        assertEquals(9, AdtsParser.getHeaderSize(frame(100, 100, true), 0, 100));
        assertEquals(44100, AdtsParser.getSampleRate(b, 0, 100));
        assertEquals(2, AdtsParser.getChannelConfig(b, 0, 100));
        assertEquals(1, AdtsParser.getRawBlockCount(b, 0, 100));
        ByteBuffer config = AdtsParser.buildAudioSpecificConfig(b, 0, 100);
        assertEquals(0x12, config.get(0) & 0xFF);
        assertEquals(0x10, config.get(1) & 0xFF);
    }

    @Test
    public void refusesATruncatedFrameAndAMissingSync() {
        // The header declares 100 bytes but only 60 are available, so the length read is 0.
        assertEquals(0, AdtsParser.getFrameLength(frame(100, 60, false), 0, 60));
        // Replacing 0xF1 with 0xE1 clears one of the sync bits, so every read below fails.
        ByteBuffer noSync = frame(100, 100, false).put(1, (byte) 0xE1);
        assertFalse(AdtsParser.isAdtsHeader(noSync, 0, 100));
        assertEquals(0, AdtsParser.getSampleRate(noSync, 0, 100));
        assertNull(AdtsParser.buildAudioSpecificConfig(noSync, 0, 100));
    }
}

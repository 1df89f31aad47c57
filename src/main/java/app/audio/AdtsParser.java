/*
 * Reads fields from an ADTS header that starts at an offset in a ByteBuffer, using absolute gets
 * so the buffer's position is left unchanged. Each accessor first calls isAdtsHeader and returns a
 * neutral value (null, 0 or 1) when the sync bits or at least 7 bytes are missing. getFrameLength
 * also checks its result against getHeaderSize.
 */
package app.audio;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Utility class for getting some info from the ADTS autio stream
 */
public abstract class AdtsParser {
    /**
     * Indexed by the 4-bit sampling-frequency index from byte 2; indexes 13 to 15 have no entry.
     */
    private static final int[] SAMPLE_RATES = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };

    static ByteBuffer buildAudioSpecificConfig(ByteBuffer buffer, int offset, int header) {
        if (!isAdtsHeader(buffer, offset, header)) return null;

        byte bs2 = buffer.get(offset + 2); 
        int i2 = (((bs2 & 0xFF) >> 6) & 0x03) + 1;
        int i3 = ((bs2 & 0xFF) >> 2) & 0x0F;
        int i4 = (bs2 & 0x01) << 2;
        int i5 = ((buffer.get(offset + 3) & 0xFF) >> 6) & 0x03;
        // Packs the object type (profile plus one) into 5 bits, the frequency index into 4 and the
        // channels into 4, e.g. profile 1, index 4 and channels 2 give 4096|512|16 = 0x1210.
        int sum = ((i2 << 11) | (i3 << 7) | ((i4 | i5) << 3));

        ByteBuffer buff = ByteBuffer.allocate(2);
        buff.put((byte)((sum >> 8) & 0xFF));
        buff.put((byte)(sum & 0xFF));
        ((Buffer) buff).flip();

        return buff;
    }

    static int getChannelConfig(ByteBuffer buffer, int offset, int header) {
        if (!isAdtsHeader(buffer, offset, header)) return 0;
        // The channel configuration spans the low bit of byte 2 and the top two bits of byte 3.
        return ((buffer.get(offset + 3) & 0xFF) >> 6) & 0x03 | (buffer.get(offset + 2) & 0x01) << 2;
    }

    static int getFrameLength(ByteBuffer buffer, int offset, int size) {
        if (!isAdtsHeader(buffer, offset, size) || (size < 6)) return 0;

        int frameLength = ((buffer.get(offset + 5) & 0xFF) >> 5) & 0x07;
        frameLength |= (buffer.get(offset + 4) & 0xFF) << 3;
        // The 13-bit length counts the header too, e.g. byte 3 low bits 0, byte 4 0x2E and byte 5
        // 0x7F give 368|3 = 371.
        frameLength |= (buffer.get(offset + 3) & 0x03) << 11;

        // Rejects a length that leaves no payload or runs past the bytes available.
        if (frameLength <= getHeaderSize(buffer, offset, size) || frameLength > size) {
            return 0;
        }

        return frameLength;
    }

    static int getHeaderSize(ByteBuffer buffer, int offset, int size) {
        if (!isAdtsHeader(buffer, offset, size)) return 0;

        // A set protection-absent bit means a 7-byte header; a clear one adds a 2-byte CRC.
        int headerLength = (buffer.get(offset + 1) & 0x01) != 0 ? 7 : 9;
        if (size <= headerLength) {
            return 0;
        }

        return headerLength;
    }

    static boolean isAdtsHeader(ByteBuffer buffer, int offset, int size) {
        if (buffer == null || size < 7) return false;

        int hd1 = buffer.get(offset) & 0xFF;
        int hd2 = (buffer.get(offset + 1) & 0xF0);

        // Matches the 12-bit syncword: all of byte 0 plus the high nibble of byte 1.
        return hd1 == 0xFF && hd2 == 0xF0;
    }

    /**
     * Checks for the 11-bit sync word 0x2B7 at the given offset
     */
    static boolean isPartialSyncHeader(ByteBuffer buffer, int offset, int size) {
        if (buffer == null || size < 3) return false;

        int hd1 = buffer.get(offset) & 0xFF;
        int hd2 = (buffer.get(offset + 1) & 0xE0);

        return hd1 == 0x56 && hd2 == 0xE0;
    }

    /**
     * Gets the number of raw audio blocks
     */
    static int getRawBlockCount(ByteBuffer buffer, int offset, int size) {
        if (!isAdtsHeader(buffer, offset, size) || size < 7) return 1; 

        return (buffer.get(offset + 6) & 0x03) + 1;
    }

    static int getSampleRate(ByteBuffer buffer, int offset, int header) {
        if (!isAdtsHeader(buffer, offset, header)) return 0;

        final int samplingFrequency = (((buffer.get(offset + 2) & 0xFF) >> 2) & 0x0F);
        if (samplingFrequency < 0 || samplingFrequency >= SAMPLE_RATES.length) return 0;
        return SAMPLE_RATES[samplingFrequency];
    }
}

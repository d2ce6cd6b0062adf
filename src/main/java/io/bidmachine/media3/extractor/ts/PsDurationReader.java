package io.bidmachine.media3.extractor.ts;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;

/**
 * Reads the system clock reference of an MPEG-2 program stream pack header. media3 keeps its own
 * reader package-private, so z reads through this one.
 */
public final class PsDurationReader {

    private PsDurationReader() {
    }

    /**
     * The 33-bit SCR base (90 kHz) of the pack header whose six SCR bytes start at the buffer's
     * position, which is left unchanged. C.TIME_UNSET when fewer bytes remain or a marker bit is
     * wrong.
     */
    public static long readScrValueFromPack(ParsableByteArray packet) {
        if (packet.bytesLeft() < 6) {
            return C.TIME_UNSET;
        }
        byte[] data = packet.getData();
        int at = packet.getPosition();
        long b0 = data[at] & 0xFF, b1 = data[at + 1] & 0xFF, b2 = data[at + 2] & 0xFF;
        long b3 = data[at + 3] & 0xFF, b4 = data[at + 4] & 0xFF, b5 = data[at + 5] & 0xFF;
        // '01' then SCR[32..30], a marker, SCR[29..28]; later bytes carry markers at bit 2 and bit 0.
        if ((b0 & 0xC4) != 0x44 || (b2 & 0x04) != 0x04 || (b4 & 0x04) != 0x04 || (b5 & 0x01) != 0x01) {
            return C.TIME_UNSET;
        }
        return ((b0 & 0x38) >> 3) << 30
                | (b0 & 0x03) << 28
                | b1 << 20
                | ((b2 & 0xF8) >> 3) << 15
                | (b2 & 0x03) << 13
                | b3 << 5
                | (b4 & 0xF8) >> 3;
    }
}

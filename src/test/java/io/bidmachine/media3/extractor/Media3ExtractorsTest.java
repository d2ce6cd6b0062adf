/*
 * Tests two media extractor parts on byte input built here: a header sniff on three short headers,
 * and a timestamp search over two MPEG-2 program stream pack headers followed by an end code.
 * input() wraps a byte array as an ExtractorInput, pack() writes a pack header for a chosen clock
 * reference, and assertResult reads the search result's private fields by reflection.
 */
package io.bidmachine.media3.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.DefaultExtractorInput;

import io.bidmachine.media3.extractor.ts.z;
import io.bidmachine.media3.extractor.webp.a;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Media3ExtractorsTest {

    @Test
    public void webpSniffNeedsRiffThenWebp() throws Exception {
        // Only the first input has "WEBP" right after the RIFF tag and its four size bytes; the
        // second has "WAVE" there and the third has no RIFF tag.
        assertTrue(new a().sniff(input("RIFF\0\0\0\0WEBPVP8 ".getBytes(StandardCharsets.ISO_8859_1))));
        assertFalse(new a().sniff(input("RIFF\0\0\0\0WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1))));
        assertFalse(new a().sniff(input("GIF89a\0\0\0\0\0\0".getBytes(StandardCharsets.ISO_8859_1))));
    }

    @Test
    public void programStreamSearchComparesPackClockReferences() throws Exception {
        // packs at 0 and 14 with clock references of 1 s and 3 s, then the end code
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // 90_000 and 270_000 are 90 kHz clock ticks, 1_000_000 and 3_000_000 microseconds; the two
        // 14-byte packs and the 4-byte end code make 32 bytes.
        stream.write(pack(90_000));
        stream.write(pack(270_000));
        stream.write(new byte[]{0, 0, 1, (byte) 0xB9});
        byte[] data = stream.toByteArray();
        z.b seeker = new z.b(new TimestampAdjuster(TimestampAdjuster.MODE_NO_OFFSET));
        // The third argument, 100, is the position of the buffer's first byte, so 128 in the last
        // case is 100 + 28, where the end code starts, and 3_000_000 there is the second pack's
        // time.
        assertResult(BinarySearchSeeker.TimestampSearchResult.TYPE_POSITION_OVERESTIMATED, 1_000_000, 100,
                seeker.c(new ParsableByteArray(data), 500_000, 100));
        // The timestamp argument is not compared for TYPE_TARGET_TIMESTAMP_FOUND, so this value
        // only fills the slot.
        assertResult(BinarySearchSeeker.TimestampSearchResult.TYPE_TARGET_TIMESTAMP_FOUND, -9223372036854775807L, 104,
                seeker.c(new ParsableByteArray(data), 2_000_000, 100));
        assertResult(BinarySearchSeeker.TimestampSearchResult.TYPE_TARGET_TIMESTAMP_FOUND, -9223372036854775807L, 118,
                seeker.c(new ParsableByteArray(data), 3_050_000, 100));
        assertResult(BinarySearchSeeker.TimestampSearchResult.TYPE_POSITION_UNDERESTIMATED, 3_000_000, 128,
                seeker.c(new ParsableByteArray(data), 9_000_000, 100));
    }

    static void assertResult(int type, long timestamp, long position, Object result) throws Exception {
        assertEquals(type, field(result, "type"));
        if (type != BinarySearchSeeker.TimestampSearchResult.TYPE_TARGET_TIMESTAMP_FOUND) {
            assertEquals(timestamp, field(result, "timestampToUpdate"));
        }
        assertEquals(position, field(result, "bytePositionToUpdate"));
    }

    static Object field(Object result, String name) throws Exception {
        // The fields are private, so they are read by reflection and come back boxed, which
        // assertEquals then compares by value.
        Field field = result.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(result);
    }

    /** A 14-byte MPEG-2 pack header with the given SCR base and no stuffing. */
    static byte[] pack(long scr) {
        // The shifts spread the 33-bit base over bytes 4 to 8: bits 32 to 30 and 29 to 28 into
        // byte 4, 27 to 20 into byte 5, 19 to 15 and 14 to 13 into byte 6, 12 to 5 into byte 7 and
        // 4 to 0 into byte 8.
        return new byte[]{0, 0, 1, (byte) 0xBA,
                (byte) (0x44 | ((scr >> 30) & 7) << 3 | ((scr >> 28) & 3)),
                (byte) (scr >> 20),
                (byte) (((scr >> 15) & 0x1F) << 3 | 0x04 | ((scr >> 13) & 3)),
                (byte) (scr >> 5),
                (byte) ((scr & 0x1F) << 3 | 0x04),
                0x01, 0x01, (byte) 0x89, (byte) 0xC3, (byte) 0xF8};
    }

    static DefaultExtractorInput input(byte[] bytes) {
        // The one-element array is the lambda's mutable read position; a read at or past the end
        // returns -1, and otherwise up to length bytes are copied and the position moves on.
        int[] offset = {0};
        return new DefaultExtractorInput((buffer, at, length) -> {
            if (offset[0] >= bytes.length) {
                return -1;
            }
            int count = Math.min(length, bytes.length - offset[0]);
            System.arraycopy(bytes, offset[0], buffer, at, count);
            offset[0] += count;
            return count;
        }, 0, bytes.length);
    }
}

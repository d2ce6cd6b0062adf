/*
 * Lets the media3 binary-search seeker locate positions in an MPEG program stream by the SCR times
 * of its pack headers. For each probe, b peeks up to 20000 bytes at the current input position. c
 * scans those bytes for packs, converts each SCR through the given TimestampAdjuster and compares
 * it to the target. d skips the rest of each pack so scanning resumes at the next one.
 */
package io.bidmachine.media3.extractor.ts;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

public final class z extends BinarySearchSeeker {
    /**
     * The second argument serves as the duration and, plus one, as the ceiling time; the third is
     * the ceiling byte position, with 188 bytes per step and a minimum search range of 1000.
     */
    public z(TimestampAdjuster timestampAdjuster, long streamStartPosition, long streamEndPosition) {
        super(new DefaultSeekTimestampConverter(), new z.b(timestampAdjuster), streamStartPosition, 0L, streamStartPosition + 1L, 0L, streamEndPosition, 188L, 1000);
    }

    public static int j(byte[] buffer, int offset) {
        return k(buffer, offset);
    }

    // Reads four bytes starting at offset as a big-endian int.
    public static int k(byte[] buffer, int offset) {
        // Masking each byte with 255 stops sign extension, so the bytes 00 00 01 BA give 442
        // rather than a negative value.
        return ((buffer[offset] & 255) << 24) | ((buffer[offset + 1] & 255) << 16) | ((buffer[offset + 2] & 255) << 8) | (buffer[offset + 3] & 255);
    }

    public static final class b implements TimestampSeeker {
        public final TimestampAdjuster a;
        public final ParsableByteArray b;

        public b(TimestampAdjuster timestampAdjuster) {
            this.a = timestampAdjuster;
            this.b = new ParsableByteArray();
        }

        @Override
        public void onSeekFinished() {
            // Swapping in the empty array drops the peek window between seeks.
            this.b.reset(Util.EMPTY_BYTE_ARRAY);
        }

        @Override
        public TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimestampUs) throws IOException {
            long inputPosition = input.getPosition();
            int bytesToSearch = (int) Math.min(20000L, input.getLength() - inputPosition);
            this.b.reset(bytesToSearch);
            input.peekFully(this.b.getData(), 0, bytesToSearch);
            return c(this.b, targetTimestampUs, inputPosition);
        }

        public final TimestampSearchResult c(ParsableByteArray buffer, long targetTimestampUs, long inputPosition) {
            int lastPacketStartPosition = -1;
            int bytesSearched = -1;
            long startTimeUs = -9223372036854775807L;
            while (buffer.bytesLeft() >= 4) {
                // Slides one byte at a time until the next four bytes read 442.
                if (z.j(buffer.getData(), buffer.getPosition()) != 442) {
                    buffer.skipBytes(1);
                } else {
                    buffer.skipBytes(4);
                    long timeUs = PsDurationReader.readScrValueFromPack(buffer);
                    if (timeUs != -9223372036854775807L) {
                        long ptsUs = this.a.adjustTsTimestamp(timeUs);
                        // Target 5,000,000 us: if the first pack reads 5,200,000, the result is
                        // overestimated. If an earlier pack read 4,800,000, the target lies
                        // between the two and the offset saved for that earlier pack is returned.
                        if (ptsUs > targetTimestampUs) {
                            if (startTimeUs == -9223372036854775807L) {
                                return TimestampSearchResult.overestimatedResult(ptsUs, inputPosition);
                            }
                            return TimestampSearchResult.targetFoundResult(inputPosition + bytesSearched);
                        }
                        // Packs up to 100000 us below the target count as hits: 4,950,000 plus
                        // 100000 exceeds 5,000,000, so the current position is returned.
                        if (100000 + ptsUs > targetTimestampUs) {
                            return TimestampSearchResult.targetFoundResult(inputPosition + buffer.getPosition());
                        }
                        bytesSearched = buffer.getPosition();
                        startTimeUs = ptsUs;
                    }
                    // Also runs when the SCR is unreadable, so scanning continues after this
                    // pack's packets rather than inside them.
                    d(buffer);
                    lastPacketStartPosition = buffer.getPosition();
                }
            }
            // Every readable pack was early, so this reports the last one with the position past
            // its packets and the seeker looks further on.
            if (startTimeUs != -9223372036854775807L) {
                return TimestampSearchResult.underestimatedResult(startTimeUs, inputPosition + lastPacketStartPosition);
            }
            return TimestampSearchResult.NO_TIMESTAMP_IN_RANGE_RESULT;
        }

        // Skips past the current header and the packets that follow it; rewinds to the limit when data runs out.
        public static void d(ParsableByteArray buffer) {
            int startOfData = buffer.limit();
            if (buffer.bytesLeft() < 10) {
                buffer.setPosition(startOfData);
                return;
            }
            buffer.skipBytes(9);
            // Only the low three bits count, so 0 to 7 stuffing bytes follow.
            int packStuffingLength = buffer.readUnsignedByte() & 7;
            if (buffer.bytesLeft() < packStuffingLength) {
                buffer.setPosition(startOfData);
                return;
            }
            buffer.skipBytes(packStuffingLength);
            if (buffer.bytesLeft() < 4) {
                buffer.setPosition(startOfData);
                return;
            }
            if (z.j(buffer.getData(), buffer.getPosition()) == 443) {
                buffer.skipBytes(4);
                int systemHeaderLength = buffer.readUnsignedShort();
                if (buffer.bytesLeft() < systemHeaderLength) {
                    buffer.setPosition(startOfData);
                    return;
                }
                buffer.skipBytes(systemHeaderLength);
            }
            while (true) {
                if (buffer.bytesLeft() >= 4) {
                    int nextStartCode = z.j(buffer.getData(), buffer.getPosition());
                    // Stops at 442, at 441 or at any four bytes not starting 00 00 01, leaving
                    // them for the caller's scan.
                    if (nextStartCode == 442 || nextStartCode == 441 || (nextStartCode >>> 8) != 1) {
                        break;
                    }
                    buffer.skipBytes(4);
                    if (buffer.bytesLeft() < 2) {
                        buffer.setPosition(startOfData);
                        return;
                    }
                    int packetLength = buffer.readUnsignedShort();
                    // A length of 256 read at offset 50 moves the position to 306, or to the limit
                    // if that is smaller.
                    buffer.setPosition(Math.min(buffer.limit(), buffer.getPosition() + packetLength));
                } else {
                    // With under four bytes left the position stays where it is, which also ends
                    // c's loop.
                    return;
                }
            }
        }
    }
}

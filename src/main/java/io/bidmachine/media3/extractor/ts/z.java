package io.bidmachine.media3.extractor.ts;

import io.bidmachine.media3.extractor.e;

import java.io.IOException;

public final class z extends e {
    public z(io.bidmachine.media3.common.util.I timestampAdjuster, long streamStartPosition, long streamEndPosition) {
        // Only the timestamp adjuster is passed on; the other arguments are fixed values or
        // derived from the stream bounds.
        super(new e.b(), new z.b(timestampAdjuster), streamStartPosition, 0L, streamStartPosition + 1L, 0L, streamEndPosition, 188L, 1000);
    }

    /**
     * Same as k; both names read the same four bytes.
     */
    public static int j(byte[] buffer, int offset) {
        return k(buffer, offset);
    }

    // Reads four bytes starting at offset as a big-endian int.
    public static int k(byte[] buffer, int offset) {
        return ((buffer[offset] & 255) << 24) | ((buffer[offset + 1] & 255) << 16) | ((buffer[offset + 2] & 255) << 8) | (buffer[offset + 3] & 255);
    }

    public static final class b implements e.f {
        public final io.bidmachine.media3.common.util.I a;
        public final io.bidmachine.media3.common.util.C b;

        public b(io.bidmachine.media3.common.util.I timestampAdjuster) {
            this.a = timestampAdjuster;
            this.b = new io.bidmachine.media3.common.util.C();
        }

        @Override
        public void a() {
            this.b.T(io.bidmachine.media3.common.util.N.f);
        }

        @Override
        public e_2 b(io.bidmachine.media3.extractor.q input, long targetTimestampUs) throws IOException {
            long inputPosition = input.getPosition();
            // Searches at most 20000 bytes, fewer near the end; with 5000 bytes left, 5000 are
            // peeked. The cap keeps the int cast in range.
            int bytesToSearch = (int) Math.min(20000L, input.getLength() - inputPosition);
            this.b.S(bytesToSearch);
            input.peekFully(this.b.e(), 0, bytesToSearch);
            return c(this.b, targetTimestampUs, inputPosition);
        }

        public final e_2 c(io.bidmachine.media3.common.util.C buffer, long targetTimestampUs, long inputPosition) {
            int lastPacketStartPosition = -1;
            // Offset of the last header whose time was at or below the target.
            int bytesSearched = -1;
            // This value marks that no timestamp has been found yet.
            long startTimeUs = -9223372036854775807L;
            // A start code needs four bytes, so a shorter tail is never examined.
            while (buffer.a() >= 4) {
                if (z.j(buffer.e(), buffer.f()) != 442) {
                    // Steps one byte at a time so a start code at any alignment is found.
                    buffer.X(1);
                } else {
                    buffer.X(4);
                    long timeUs = A.l(buffer);
                    if (timeUs != -9223372036854775807L) {
                        // Times are compared only after passing through the timestamp adjuster.
                        long ptsUs = this.a.b(timeUs);
                        if (ptsUs > targetTimestampUs) {
                            // If the first time found already passes the target, there is no
                            // earlier position to return.
                            if (startTimeUs == -9223372036854775807L) {
                                return e_2.d(ptsUs, inputPosition);
                            }
                            return e_2.e(inputPosition + bytesSearched);
                        }
                        // Within 100000 us of the target counts as close enough; with target
                        // 5,000,000 and time 4,950,000 the current offset is returned.
                        if (100000 + ptsUs > targetTimestampUs) {
                            return e_2.e(inputPosition + buffer.f());
                        }
                        bytesSearched = buffer.f();
                        startTimeUs = ptsUs;
                    }
                    // Skips the rest of this header and its packets so the next scan starts after
                    // them.
                    d(buffer);
                    lastPacketStartPosition = buffer.f();
                }
            }
            if (startTimeUs != -9223372036854775807L) {
                return e_2.f(startTimeUs, inputPosition + lastPacketStartPosition);
            }
            return e_2.d;
        }

        // Skips past the current header and the packets that follow it; rewinds to the limit when data runs out.
        public static void d(io.bidmachine.media3.common.util.C buffer) {
            int startOfData = buffer.g();
            // Ten bytes are needed: nine skipped plus the one read next.
            if (buffer.a() < 10) {
                // Moving to the limit makes the scan in c stop, since no four bytes remain.
                buffer.W(startOfData);
                return;
            }
            buffer.X(9);
            // Only the low three bits count, so stuffing is 0 to 7 bytes.
            int packStuffingLength = buffer.H() & 7;
            if (buffer.a() < packStuffingLength) {
                buffer.W(startOfData);
                return;
            }
            buffer.X(packStuffingLength);
            if (buffer.a() < 4) {
                buffer.W(startOfData);
                return;
            }
            if (z.j(buffer.e(), buffer.f()) == 443) {
                buffer.X(4);
                int systemHeaderLength = buffer.P();
                if (buffer.a() < systemHeaderLength) {
                    buffer.W(startOfData);
                    return;
                }
                buffer.X(systemHeaderLength);
            }
            while (true) {
                if (buffer.a() >= 4) {
                    int nextStartCode = z.j(buffer.e(), buffer.f());
                    // Stops at the next 442 or 441 code, or at any int whose top three bytes are
                    // not 0, 0, 1; 0x000001E0 >>> 8 is 1 and continues.
                    if (nextStartCode == 442 || nextStartCode == 441 || (nextStartCode >>> 8) != 1) {
                        break;
                    }
                    buffer.X(4);
                    if (buffer.a() < 2) {
                        buffer.W(startOfData);
                        return;
                    }
                    int packetLength = buffer.P();
                    // Clamped to the limit so a length running past the data ends at the end
                    // instead of beyond it.
                    buffer.W(Math.min(buffer.g(), buffer.f() + packetLength));
                } else {
                    // With fewer than four bytes left, the position is kept, not rewound.
                    return;
                }
            }
        }
    }
}

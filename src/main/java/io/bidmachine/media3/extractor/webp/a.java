package io.bidmachine.media3.extractor.webp;

import io.bidmachine.media3.extractor.I;
import io.bidmachine.media3.extractor.L;
import io.bidmachine.media3.extractor.p_2;
import io.bidmachine.media3.extractor.q;
import io.bidmachine.media3.extractor.r;

import java.io.IOException;

public final class a implements p_2 {
    /**
     * One four-byte scratch buffer is reused for both tags.
     */
    public final io.bidmachine.media3.common.util.C a = new io.bidmachine.media3.common.util.C(4);
    public final L b = new L(-1, -1, "image/webp");

    // Checks for a "RIFF" header followed, after the size field, by the "WEBP" form type.
    @Override
    public boolean e(q input) throws IOException {
        this.a.S(4);
        input.peekFully(this.a.e(), 0, 4);
        if (this.a.J() != 1380533830) {
            return false;
        }
        // Skips the four-byte size field between the two tags.
        input.advancePeekPosition(4);
        this.a.S(4);
        input.peekFully(this.a.e(), 0, 4);
        if (this.a.J() != 1464156752) {
            return false;
        }
        return true;
    }

    @Override
    public void f(r output) {
        // Extraction, seeking and output are all handed to b.
        this.b.f(output);
    }

    @Override
    public int g(q input, I positionHolder) throws IOException {
        return this.b.g(input, positionHolder);
    }

    @Override
    public void seek(long position, long timeUs) {
        this.b.seek(position, timeUs);
    }

    @Override
    public void release() {
    }
}

/*
 * Recognises WebP files by their header and hands all reading, seeking and output setup to a
 * SingleSampleExtractor that emits the file as one image/webp sample.
 */
package io.bidmachine.media3.extractor.webp;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

import java.io.IOException;

public final class a implements Extractor {
    /**
     * Four-byte scratch buffer reused for each signature check.
     */
    public final ParsableByteArray a = new ParsableByteArray(4);
    public final SingleSampleExtractor b = new SingleSampleExtractor(-1, -1, "image/webp");

    // Checks for a "RIFF" header followed, after the size field, by the "WEBP" form type.
    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        this.a.reset(4);
        input.peekFully(this.a.getData(), 0, 4);
        if (this.a.readUnsignedInt() != 1380533830) {
            return false;
        }
        // Skips the four-byte size field between the two tags, so the next peek reads the form
        // type.
        input.advancePeekPosition(4);
        // Reset again because readUnsignedInt moved the position past the first tag.
        this.a.reset(4);
        input.peekFully(this.a.getData(), 0, 4);
        if (this.a.readUnsignedInt() != 1464156752) {
            return false;
        }
        return true;
    }

    @Override
    public void init(ExtractorOutput output) {
        this.b.init(output);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder positionHolder) throws IOException {
        return this.b.read(input, positionHolder);
    }

    @Override
    public void seek(long position, long timeUs) {
        this.b.seek(position, timeUs);
    }

    @Override
    public void release() {
    }
}

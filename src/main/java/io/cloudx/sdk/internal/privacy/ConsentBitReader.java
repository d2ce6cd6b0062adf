/*
 * Turns a base64 consent string into text made of '0' and '1' characters, then reads single bits
 * or unsigned bit fields from that text by index. decodeToBinary produces the text that isBitSet
 * and readBits expect as their first argument.
 */
package io.cloudx.sdk.internal.privacy;

import android.util.Base64;

import kotlin.collections.ArraysKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public final class ConsentBitReader {
        public static final ConsentBitReader INSTANCE = new ConsentBitReader();

        public static final CharSequence byteToBinary(byte b) {
        // Masking with 255 makes a negative byte unsigned, so -1 gives 11111111 instead of a minus
        // sign. padStart then fills to eight digits, so 5 becomes 00000101.
        String binary = Integer.toString(b & 255, CharsKt.checkRadix(2));
        return StringsKt.padStart(binary, 8, '0');
    }

    public static final String decodeToBinary(String str) {
        // Appends '=' until the length is a multiple of 4. Length 10 gets two, and length 12 gets
        // none because of the outer modulo.
        String paddedData = str + StringsKt.repeat("=", (4 - (str.length() % 4)) % 4);
        // Flag 10 combines Base64.URL_SAFE and Base64.NO_WRAP, so '-' and '_' are read in place of
        // '+' and '/'.
        byte[] rawData = Base64.decode(paddedData, 10);

        // A limit of -1 means no truncation, so the '...' marker is not appended and each byte
        // adds exactly eight characters.
        return ArraysKt.joinToString(rawData, "", "", "", -1, "...", (b) -> {
            return byteToBinary(b);
        });
    }

    public static final boolean isBitSet(String str, int i) {
        return i < str.length() && str.charAt(i) == '1';
    }

    /**
     * Reads i_2 bits starting at index i as an unsigned binary number. A field that runs past the
     * end, or one too wide to fit an int, gives 0. For example, ("00000101", 5, 3) reads "101",
     * which is 5.
     */
    public static final int readBits(String str, int i, int i_2) {
        int endIndex = i + i_2;
        if (endIndex > str.length()) {
            return 0;
        }
        String substring = str.substring(i, endIndex);
        Integer num = StringsKt.toIntOrNull(substring, 2);
        return num != null ? num.intValue() : 0;
    }
}

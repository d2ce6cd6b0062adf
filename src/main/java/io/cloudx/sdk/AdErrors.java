/*
 * Builds AdError values, each backed by ErrorImpl from the three-argument create. Other overloads
 * fill defaults first: the code's own description as message, or a null cause.
 */
package io.cloudx.sdk;

import org.jetbrains.annotations.NotNull;

import io.cloudx.sdk.internal.ErrorImpl;

public abstract class AdErrors {

    public static final AdError create(ErrorCode code, String message, Throwable cause) {
        return new ErrorImpl(code, message, cause);
    }

    /** An error with the code's own description and no cause. */
    public static AdError create(ErrorCode code) {
        return create(code, code.getDescription(), null);
    }

    // Applies defaults for the parameters flagged in the mask.
    public static AdError create(ErrorCode errorCode, String message, Throwable cause, int i, Object obj) {
        // Bit meanings differ from createWithDescription: here 2 resets the message to the code's
        // description and 4 drops the cause. For example, i = 6 yields the description with no
        // cause.
        if ((i & 2) != 0) {
            message = errorCode.getDescription();
        }
        if ((i & 4) != 0) {
            cause = null;
        }
        return create(errorCode, message, cause);
    }

    public static final AdError createWithDescription(ErrorCode errorCode, String description, Throwable cause) {
        return create(errorCode, description == null ? errorCode.getDescription() : description, cause);
    }

    // Applies defaults for the parameters flagged in the mask.
    public static AdError createWithDescription(ErrorCode errorCode, String str, Throwable cause, int i, Object obj) {
        // Bit 1 nulls the description, which createWithDescription then swaps for the code's own
        // text. Bit 2 drops the cause.
        if ((i & 1) != 0) {
            str = null;
        }
        if ((i & 2) != 0) {
            cause = null;
        }
        return createWithDescription(errorCode, str, cause);
    }

    /**
     * Uses code 0. A cause with no message gives "Internal error: null" through string
     * concatenation.
     */
    public static final AdError createInternal(@NotNull Throwable cause) {
        ErrorCode code = ErrorCode.Companion.getInternalError();
        return create(code, "Internal error: " + cause.getMessage(), cause);
    }
}

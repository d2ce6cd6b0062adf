/*
 * Maps a NetworkType2 to a fixed integer code from 0 to 7; null and Unknown share code 0.
 */
package io.cloudx.sdk.internal.connectioninfo;

import kotlin.NoWhenBranchMatchedException;

public abstract class ConnectionTypeMapper {
    public static final int toIndex(NetworkType2 type) {
        if (type == null) {
            return 0;
        }
        // Each listed constant has its own code, e.g. Mobile4g gives 6. A constant without a case
        // falls to the default branch and throws.
        switch (type) {
            case Unknown:
                return 0;
            case Ethernet:
                return 1;
            case WIFI:
                return 2;
            case MobileUnknown:
                return 3;
            case Mobile2g:
                return 4;
            case Mobile3g:
                return 5;
            case Mobile4g:
                return 6;
            case Mobile5g:
                return 7;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}

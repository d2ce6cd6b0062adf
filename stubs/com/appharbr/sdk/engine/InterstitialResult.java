// Stand-in for the AppHarbr ad-quality SDK (com.appharbr.sdk), an outside ad service no registry serves.
package com.appharbr.sdk.engine;

import java.util.Collections;
import java.util.List;

public final class InterstitialResult {
    private final AdStateResult adStateResult;

    InterstitialResult(AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    public AdStateResult getAdStateResult() {
        return adStateResult;
    }

    public List<String> getBlockReasons() {
        return Collections.emptyList();
    }
}

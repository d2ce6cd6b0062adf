// Stand-in for the AppHarbr ad-quality SDK (com.appharbr.sdk), an outside ad service no registry serves.
package com.appharbr.sdk.engine.listeners;

import java.util.List;

public final class AdIncidentInfo {
    private final String unitId;
    private final List<String> blockReasons;

    public AdIncidentInfo(String unitId, List<String> blockReasons) {
        this.unitId = unitId;
        this.blockReasons = blockReasons;
    }

    public String getUnitId() {
        return unitId;
    }

    public List<String> getBlockReasons() {
        return blockReasons;
    }
}

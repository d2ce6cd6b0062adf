package com.tordato.countryradios;

/** The app's integer resources, read from R. */
public final class IntegerIds {
    /** 3 on tablets. */
    public static final int gridSpanCount = R.integer.gridSpanCount;

    private IntegerIds() {
    }
}

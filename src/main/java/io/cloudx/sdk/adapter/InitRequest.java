package io.cloudx.sdk.adapter;

import android.os.Bundle;

/**
 * Provides the needed context to initialize the adapter.
 */
public interface InitRequest extends AdapterContext {

    /**
     * Extras and callback carry no nullness annotations; test mode is a primitive flag.
     */
    Bundle getInitExtras();

    boolean isTestMode();

    InitCallback getInitCallback();

}

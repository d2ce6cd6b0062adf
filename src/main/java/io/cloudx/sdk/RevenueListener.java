/*
 * Callback receiving the AdInfo whose revenue has been paid.
 */
package io.cloudx.sdk;

import org.jetbrains.annotations.NotNull;

public interface RevenueListener {
    void onRevenuePaid(@NotNull AdInfo ad);
}

/*
 * Builds one AdLoader per AdLoadParams request; the result is declared non-null.
 */
package io.cloudx.sdk.adapter;

import org.jetbrains.annotations.NotNull;

public interface AdLoaderFactory {
    @NotNull AdLoader create(@NotNull AdLoadParams adRequest);
}

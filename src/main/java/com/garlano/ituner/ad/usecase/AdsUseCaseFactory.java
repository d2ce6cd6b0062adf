/*
 * Provides the single creation point for AdsUseCase, returning a new AdsNetworkUseCase on each
 * call, built from the given application, optional bundle and mediation group.
 */
package com.garlano.ituner.ad.usecase;

import android.app.Application;
import android.os.Bundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AdsUseCaseFactory {

    public static final @NotNull AdsUseCase createAdUseCase(
            @NotNull final Application app,
            @Nullable final Bundle bundle,
            @NotNull final String mediationGroup
    ) {
        return new AdsNetworkUseCase(app, bundle, mediationGroup);
    }

}

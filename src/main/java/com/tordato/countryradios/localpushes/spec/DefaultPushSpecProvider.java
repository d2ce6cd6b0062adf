/*
 * Builds a fixed LocalPushSpec from localized strings, mapping three push categories to lists of
 * AlarmTiming entries. Each entry holds a day count, a minute offset and the messages to pick
 * from. PushSpecJsonParser produces the same AlarmTiming shape from JSON, and both results go
 * through the same LocalPushSpec constructor. Strings are read through the given Context on every
 * call, so the texts follow that Context's resources at that moment.
 */
package com.tordato.countryradios.localpushes.spec;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tordato.countryradios.AppStrings;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Built-in local push schedule, keyed by push category.
 */
public final class DefaultPushSpecProvider {

    /**
     * Holds no state; buildSpec takes everything it needs from its Context argument.
     */
    public static final DefaultPushSpecProvider INSTANCE = new DefaultPushSpecProvider();

    @NonNull
    public final LocalPushSpec buildSpec(@NonNull Context context) {
        // Argument order matches PushSpecJsonParser.parseSchedule: days after first open, offset
        // minutes, then messages. Play-radio pushes fall on days 1, 2 and 4 at offset -15. Zapping
        // gets one day-2 timing at -30 with three alternative messages. Churned users get one
        // day-32 timing at offset 0. Every message passes null in the slot the parser fills from a
        // non-blank playable.
        return new LocalPushSpec(MapsKt.mapOf(
                TuplesKt.to(LocalPushCategory.PLAY_RADIO_LESS_THAN_1, CollectionsKt.listOf(new AlarmTiming[]{
                        new AlarmTiming(1, -15, CollectionsKt.listOf(new PushMessage(
                                context.getString(AppStrings.playRadioPush1Title),
                                context.getString(AppStrings.playRadioPush1Content),
                                null
                        ))),
                        new AlarmTiming(2, -15, CollectionsKt.listOf(new PushMessage(
                                context.getString(AppStrings.playRadioPush2Title),
                                context.getString(AppStrings.playRadioPush2Content),
                                null
                        ))),
                        new AlarmTiming(4, -15, CollectionsKt.listOf(new PushMessage(
                                context.getString(AppStrings.playRadioPush3Title),
                                context.getString(AppStrings.playRadioPush3Content),
                                null
                        ))),
                })),
                TuplesKt.to(LocalPushCategory.ZAPPING_BETWEEN_0_AND_3, CollectionsKt.listOf(new AlarmTiming(2, -30, CollectionsKt.listOf(new PushMessage[]{
                        new PushMessage(context.getString(AppStrings.zappingPush1Title), context.getString(AppStrings.zappingPush1Content), null),
                        new PushMessage(context.getString(AppStrings.zappingPush2Title), context.getString(AppStrings.zappingPush2Content), null),
                        new PushMessage(context.getString(AppStrings.zappingPush3Title), context.getString(AppStrings.zappingPush3Content), null),
                })))),
                TuplesKt.to(LocalPushCategory.CHURNED_7_DAYS_OR_MORE, CollectionsKt.listOf(new AlarmTiming(32, 0, CollectionsKt.listOf(new PushMessage(
                        context.getString(AppStrings.churnedPushTitle),
                        context.getString(AppStrings.churnedPushContent),
                        null
                )))))
        ));
    }
}

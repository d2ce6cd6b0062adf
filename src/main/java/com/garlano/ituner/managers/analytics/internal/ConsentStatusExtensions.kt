/*
 * Converts a Boolean consent flag to a Firebase ConsentStatus: true gives GRANTED, false gives
 * DENIED.
 */
package com.garlano.ituner.managers.analytics.internal

import com.google.firebase.analytics.FirebaseAnalytics

internal fun Boolean.asConsentStatus(): FirebaseAnalytics.ConsentStatus =
    if (this) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED

/*
 * Stores the choice through ListingTypeStore and logs which option was clicked. It also sets the
 * analytics listing property, then broadcasts LIST_PRESENTATION_TYPE_CHANGED within the
 * application.
 */
package com.tordato.countryradios.screens.common.usecases.listingtype

import android.app.Application
import com.garlano.ituner.managers.analytics.AnalyticsTracker
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper

/** Keeps the user's list/grid choice, reports it and tells the open lists to follow it. */
class ListingTypeSaver(private val application: Application, private val analytics: AnalyticsTracker) {
    fun save(isGrid: Boolean) {
        ListingTypeStore.setListingType(application, if (isGrid) ListingType.GRID else ListingType.LIST)
        analytics.logEvent(if (isGrid) AnalyticsEvent.ClickedListingGrid else AnalyticsEvent.ClickedListingList)
        analytics.setRadiosListingType(isGrid)
        // Sent last, after the store write, so a receiver that reads ListingTypeStore when the
        // broadcast arrives already gets the new choice.
        BroadcastHelper.sendBroadcast(application, LIST_PRESENTATION_TYPE_CHANGED)
    }

    companion object {
        const val LIST_PRESENTATION_TYPE_CHANGED = "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
    }
}

/*
 * Forwards the app's analytics events, consent flags and user properties to Firebase Analytics.
 * The Firebase instance is fetched when the tracker is built, and the init block then tags the
 * user with a platform property. setUserState passes its single ads flag into setConsent, which
 * turns four booleans into a Firebase consent map. trackEvent maps each AnalyticsEvent case to a
 * fixed event name and, for some cases, a Bundle of parameters, then logs one event at the end. A
 * first-session click on a play item also logs a second event straight away.
 */
package com.garlano.ituner.managers.analytics.internal

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.garlano.ituner.managers.analytics.AnalyticsProvider
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent.FirstSessionClickWhere
import com.google.firebase.analytics.ConsentBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import timber.log.Timber

/**
 * The Context is only used to obtain the Firebase instance. All calls go through that one
 * instance, so consent, user properties and events share its state.
 */
internal class FirebaseEventTracker(private val context: Context) : AnalyticsProvider {
    /**
     * Obtained through FirebaseAnalytics.getInstance(context) in a property initialiser, so it is
     * ready before the init block below runs.
     */
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Kotlin runs property initialisers and init blocks in declaration order. This block therefore
     * sees firebaseAnalytics already set; moving it above the field would call setUserProperty on
     * an uninitialised property.
     */
    init {
        setUserProperty("DEVICE_PLATFORM", "google")
    }

    override fun setConsent(
        analyticsStorage: Boolean,
        adStorage: Boolean,
        adUserData: Boolean,
        adPersonalization: Boolean,
    ) {
        // Each boolean is converted by asConsentStatus and set on a fresh ConsentBuilder, and
        // asMap hands Firebase all four consent types in one call.
        firebaseAnalytics.setConsent(ConsentBuilder().apply {
            setAnalyticsStorage(analyticsStorage.asConsentStatus())
            setAdStorage(adStorage.asConsentStatus())
            setAdUserData(adUserData.asConsentStatus())
            setAdPersonalization(adPersonalization.asConsentStatus())
        }.asMap())
    }

    /** Firebase keeps no user state of its own: the ads consent becomes its consent. */
    override fun setUserState(adsConsent: Boolean, hasUserAccount: Boolean, userHasSubscription: Boolean, userHasActiveAlarm: Boolean) =
        setConsent(adsConsent, adsConsent, adsConsent, adsConsent)

    /**
     * eventName is a val with no initial value, so the compiler requires every branch of the when
     * to assign it exactly once before the check at the end. params stays null unless a branch
     * builds a Bundle.
     */
    override fun trackEvent(event: AnalyticsEvent) {
        val eventName: String?
        var params: Bundle? = null
        // Adding a new AnalyticsEvent case means adding a branch here that assigns eventName;
        // otherwise the when is not exhaustive, or eventName is not definitely assigned, and the
        // code no longer compiles.
        when (event) {
            // Name-only events like this one are logged with a null params bundle.
            AnalyticsEvent.AddedToFavorites -> eventName = "V2_ADDED_TO_FAVORITES"

            is AnalyticsEvent.CustomAdImpression -> {
                eventName = "custom_ad_impression"
                params = bundleOf(
                    "value" to event.value,
                    "currency" to event.currency,
                    "ad_format" to event.adFormat
                )
            }

            is AnalyticsEvent.AdImpression -> {
                eventName = "ad_impression"
                params = bundleOf(
                    "ad_platform" to event.adPlatform,
                    "value" to event.value,
                    "currency" to event.currency,
                    "ad_format" to event.adFormat
                )
                // ad_source is put in only when present, so the bundle then has no ad_source key
                // at all rather than a null value.
                if (event.adSource != null) {
                    params.putString("ad_source", event.adSource)
                }
            }

            is AnalyticsEvent.ClockModeToggled -> {
                // One event type becomes two event names, chosen by the flag: true gives
                // CLOCK_MODE_ENABLED.
                eventName =
                    if (event.isEnabled) "CLOCK_MODE_ENABLED" else "CLOCK_MODE_DISABLED"
            }

            AnalyticsEvent.BatteryPreferenceClicked -> eventName =
                "V2_BATTERY_PREFERENCE_CLICKED"

            AnalyticsEvent.ClickedFavorites -> eventName = "V2_CLICKED_FAVORITES"
            is AnalyticsEvent.ClickedHomeTab -> {
                eventName = "V2_CLICKED_HOME_TAB"
                // The tab name is cut to its first 100 characters by truncate before it goes into
                // the bundle.
                params = bundleOf("TAB_NAME" to event.tabName.truncate())
            }

            AnalyticsEvent.ClickedHomeTabFavorites -> eventName =
                "V2_CLICKED_HOME_TAB_FAVORITES"

            AnalyticsEvent.ClickedListingGrid -> eventName = "V2_CLICKED_LISTING_GRID"
            AnalyticsEvent.ClickedListingList -> eventName = "V2_CLICKED_LISTING_LIST"
            AnalyticsEvent.ClickedNationals -> eventName = "V2_CLICKED_NATIONALS"
            AnalyticsEvent.ClickedNews -> eventName = "CLICKED_NEWS"
            AnalyticsEvent.NewsClickedCartoons -> eventName = "NEWS_CLICKED_CARTOONS"
            AnalyticsEvent.NewsClickedSearch -> eventName = "NEWS_CLICKED_SEARCH"
            AnalyticsEvent.ClickedPodcasts -> eventName = "V2_CLICKED_PODCASTS"
            AnalyticsEvent.ClickedRegionList -> eventName = "V2_CLICKED_REGION_LIST"
            AnalyticsEvent.ClickedRegionals -> eventName = "V2_CLICKED_REGIONALS"
            AnalyticsEvent.ClickedSettings -> eventName = "V2_CLICKED_SETTINGS"
            AnalyticsEvent.NotifSuggestedListen -> eventName = "NOTIF_SUGGESTED_LISTEN"
            is AnalyticsEvent.NotifSuggestedPlay -> {
                // Values outside 1..4 collapse to 0. For example, 3 gives NOTIF_SUGGESTED_PLAY_3,
                // while 7 or -1 gives NOTIF_SUGGESTED_PLAY_0, so at most five distinct names can
                // reach Firebase.
                val number = event.number.takeIf { it in 1..4 } ?: 0
                eventName = "NOTIF_SUGGESTED_PLAY_$number"
            }

            is AnalyticsEvent.LocalPush -> {
                eventName = "LOCAL_PUSH"
                // Category, schedule and title are truncated to 100 characters; the action is
                // passed through unchanged.
                params = bundleOf(
                    "PUSH_ACTION" to event.action,
                    "PUSH_CATEGORY" to event.category.truncate(),
                    "PUSH_SCHEDULE" to event.schedule.truncate(),
                    "PUSH_TITLE" to event.title.truncate(),
                )
            }
            AnalyticsEvent.ClickedToolbarFavorites -> eventName =
                "V2_CLICKED_TOOLBAR_FAVORITES"
            AnalyticsEvent.ClickedWorld -> eventName = "V2_CLICKED_WORLD"
            AnalyticsEvent.CmpLimitedAds -> eventName = "CMP_LIMITED_ADS"
            AnalyticsEvent.CmpNonPersonalizedAds -> eventName = "CMP_NON_PERSONALIZED_ADS"
            AnalyticsEvent.CmpAllowPersonalizedAds -> eventName =
                "CMP_ALLOW_PERSONALIZED_ADS"

            AnalyticsEvent.CmpUnknown -> eventName = "CMP_UNKNOWN"
            AnalyticsEvent.CmpConsentShowPopup -> eventName = "CMP_CONSENT_SHOW_POPUP"
            AnalyticsEvent.CmpConsentAcceptedRepopup -> eventName =
                "CMP_CONSENT_ACCEPTED_REPOPUP"

            AnalyticsEvent.CmpConsentShowRepopup -> eventName = "CMP_CONSENT_SHOW_REPOPUP"
            AnalyticsEvent.CmpConsentRejectedRepopup -> eventName =
                "CMP_CONSENT_REJECTED_REPOPUP"

            AnalyticsEvent.FetchedRemoteConfig -> eventName = "FETCHED_REMOTE_CONFIG_DATA"
            is AnalyticsEvent.FirstSessionClick -> {
                eventName = "FIRST_SESSION_CLICK"
                // This when expression is exhaustive over FirstSessionClickWhere, so a new
                // location must be given a label here. Only HomeTabLocation carries data into its
                // label; for example, a tab named Sports gives "Home tab: Sports", and that name
                // is not truncated.
                val clickWhere = when (val location = event.location) {
                    FirstSessionClickWhere.FavoritesLocation -> "Favorites"
                    FirstSessionClickWhere.HomeOrNationalsLocation -> "Home or Nationals"
                    FirstSessionClickWhere.PodcastsLocation -> "Podcasts"
                    FirstSessionClickWhere.PreferencesLocation -> "Preferences"
                    FirstSessionClickWhere.RegionListLocation -> "Region List"
                    FirstSessionClickWhere.RegionListDetailLocation -> "Region List Detail"
                    FirstSessionClickWhere.WorldTabLocation -> "World tab"
                    FirstSessionClickWhere.WorldByGenreLocation -> "World by Genre"
                    FirstSessionClickWhere.WorldByCountryLocation -> "World by Country"
                    FirstSessionClickWhere.SearchLocation -> "Search"
                    FirstSessionClickWhere.NewsLocation -> "News"
                    is FirstSessionClickWhere.PodcastPlayItemLocation -> "Podcast play item"
                    is FirstSessionClickWhere.RadioPlayItemLocation -> "Radio play item"
                    is FirstSessionClickWhere.HomeTabLocation -> "Home tab: ${location.tabName}"
                }

                // This bundle is what gets logged with FIRST_SESSION_CLICK by the shared logEvent
                // call at the end of trackEvent.
                params = bundleOf("FIRST_SESSION_CLICK_WHERE" to clickWhere)

                // Find the relevant position
                val position = when (val location = event.location) {
                    is FirstSessionClickWhere.PodcastPlayItemLocation -> location.position
                    is FirstSessionClickWhere.RadioPlayItemLocation -> location.position
                    else -> null
                }
                // Only podcast and radio play-item locations yield a position; every other
                // location gives null and skips this block. When a position exists,
                // FIRST_SESSION_PLAY is logged here, before FIRST_SESSION_CLICK is logged at the
                // end, so one call sends two events.
                position?.let {
                    Timber.d("firstSession play position: $it")
                    val paramsPosition = bundleOf(
                        "FIRST_SESSION_PLAY_POSITION" to it
                    )
                    firebaseAnalytics.logEvent("FIRST_SESSION_PLAY", paramsPosition)
                }
            }
            AnalyticsEvent.FirstClickPlayItemCustomTab -> eventName =
                "FIRST_CLICK_PLAY_ITEM_CUSTOM_TAB"
            AnalyticsEvent.FirstClickPlayItemLegacyStations -> eventName =
                "FIRST_CLICK_PLAY_ITEM_LEGACY_STATIONS"
            AnalyticsEvent.FirstClickPlayItemPodcasts -> eventName =
                "FIRST_CLICK_PLAY_ITEM_PODCASTS"
            AnalyticsEvent.FirstClickPlayItemLocals -> eventName =
                "FIRST_CLICK_PLAY_ITEM_LOCALS"
            AnalyticsEvent.FirstClickPlayItem -> eventName = "FIRST_CLICK_PLAY_ITEM"
            AnalyticsEvent.FirstClickPlayItemWorldRadios -> eventName =
                "FIRST_CLICK_PLAY_ITEM_WORLD_RADIOS"
            AnalyticsEvent.FirstClickSearch -> eventName = "FIRST_CLICK_SEARCH"
            AnalyticsEvent.ListenedOver10Hours -> eventName = "V2_LISTENED_OVER_10_HOURS"
            AnalyticsEvent.ListenedOver5Hours -> eventName = "V2_LISTENED_OVER_5_HOURS"
            is AnalyticsEvent.PopupAction -> {
                eventName = "POPUP_ACTION"
                params = bundleOf(
                    "popup_id" to event.popupId,
                    "session_num" to event.sessionNum,
                    "clicked_button" to event.clickedButton
                )
            }

            is AnalyticsEvent.PopupShow -> {
                eventName = "POPUP_SHOW"
                params = bundleOf(
                    "popup_id" to event.popupId,
                    "session_num" to event.sessionNum
                )
            }
            AnalyticsEvent.OpenedPlayerDetail -> eventName = "OPENED_PLAYER_DETAIL"
            is AnalyticsEvent.LocationGranted -> {
                // Two enum names differ from their suffix: POPUP_AT_MAIN_ACTIVITY becomes
                // POPUP_MAIN_ACTIVITY and POPUP_INSIDE_NEAR_ME becomes POPUP_NEAR_ME. For example,
                // POPUP_INSIDE_NEAR_ME gives LOCATION_GRANTED_POPUP_NEAR_ME.
                val popupPosition = when (event.placement) {
                    AnalyticsEvent.PopupPlacement.NO_POPUP -> "NO_POPUP"
                    AnalyticsEvent.PopupPlacement.POPUP_AT_MAIN_ACTIVITY -> "POPUP_MAIN_ACTIVITY"
                    AnalyticsEvent.PopupPlacement.POPUP_INSIDE_NEAR_ME -> "POPUP_NEAR_ME"
                    AnalyticsEvent.PopupPlacement.AFTER_PLAY -> "AFTER_PLAY"
                }
                eventName = "LOCATION_GRANTED_$popupPosition"
            }

            is AnalyticsEvent.LocationRejected -> {
                // Repeats the placement mapping used for LocationGranted, so a change to one
                // should be made to both to keep the granted and rejected names matching.
                val popupPosition = when (event.placement) {
                    AnalyticsEvent.PopupPlacement.NO_POPUP -> "NO_POPUP"
                    AnalyticsEvent.PopupPlacement.POPUP_AT_MAIN_ACTIVITY -> "POPUP_MAIN_ACTIVITY"
                    AnalyticsEvent.PopupPlacement.POPUP_INSIDE_NEAR_ME -> "POPUP_NEAR_ME"
                    AnalyticsEvent.PopupPlacement.AFTER_PLAY -> "AFTER_PLAY"
                }
                eventName = "LOCATION_REJECTED_$popupPosition"
            }
            is AnalyticsEvent.PodcastPlayFailed -> {
                eventName = "V3_PODCAST_PLAY_FAILED"
                // The flag is sent as the text "true" or "false" rather than as a Boolean value.
                params = bundleOf(
                    "HAS_INTERNET" to event.hasInternet.toString()
                )
            }

            AnalyticsEvent.PodcastPlaySuccess -> eventName = "V3_PODCAST_PLAY_SUCCESS"
            is AnalyticsEvent.RadioPlayFailed -> {
                eventName = "V3_RADIO_PLAY_FAILED"
                params = bundleOf(
                    "HAS_INTERNET" to event.hasInternet.toString()
                )
            }

            AnalyticsEvent.RadioPlaySuccess -> eventName = "V3_RADIO_PLAY_SUCCESS"
            AnalyticsEvent.NotifSuggestedShowNotification -> eventName =
                "NOTIF_SUGGESTED_SHOW_NOTIFICATION"

            is AnalyticsEvent.PlayedStation -> {
                eventName = "PLAYED_STATION"
                // The station id is turned into a String with toString before it is put in the
                // bundle.
                params = bundleOf(
                    "STATION_ID" to event.id.toString()
                )
            }

            is AnalyticsEvent.AdImpressionRevenue -> {
                // Unlike the other revenue events, this one also sends precisionType next to value
                // and currency.
                eventName = "Ad_Impression_Revenue"
                params = bundleOf(
                    "value" to event.value,
                    "currency" to event.currency,
                    "precisionType" to event.precisionType
                )
            }

            is AnalyticsEvent.TotalAdsRevenue -> {
                // Carries only value and currency, under a name with a fixed numeric suffix.
                eventName = "Total_Ads_Revenue_001"
                params = bundleOf(
                    "value" to event.value,
                    "currency" to event.currency
                )
            }
            AnalyticsEvent.UsedAlarm -> eventName = "V2_USED_ALARM"
            AnalyticsEvent.UsedSearch -> eventName = "V2_USED_SEARCH"
            AnalyticsEvent.ViewedRegionDetail -> eventName = "V2_VIEWED_REGION_DETAIL"
            AnalyticsEvent.ViewedRegionList -> eventName = "V2_VIEWED_REGION_LIST"
            AnalyticsEvent.ViewedWorldRadiosByXList -> eventName =
                "V2_VIEWED_WORLD_RADIOS_BY_X_LIST"

            AnalyticsEvent.ViewedWorldByCountry -> eventName = "V2_VIEWED_WORLD_BY_COUNTRY"
            AnalyticsEvent.ViewedWorldByGenre -> eventName = "V2_VIEWED_WORLD_BY_GENRE"
            // This is the last name-only branch; like the others, it leaves params null.
            AnalyticsEvent.ViewedWorldMainTop -> eventName = "V2_VIEWED_WORLD_MAIN_TOP"
        }
        // Every branch sets a non-blank name, so this check passes for each event; the null check
        // is also what lets the String? be passed to logEvent. Exactly one logEvent call happens
        // here per trackEvent call.
        if (!eventName.isNullOrBlank()) {
            firebaseAnalytics.logEvent(
                eventName,
                params
            )
        }
    }

    /**
     * The value is passed to Firebase unchanged, including null.
     */
    override fun setUserProperty(name: String, value: String?) {
        firebaseAnalytics.setUserProperty(name, value)
    }

    // Caps parameter values at 100 characters
    fun CharSequence.truncate(): CharSequence =
        if (length > 100) subSequence(0, 100) else this
}

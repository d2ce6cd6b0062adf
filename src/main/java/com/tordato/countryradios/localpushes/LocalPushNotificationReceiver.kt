/*
 * Handles the broadcasts behind scheduled local push notifications. A show broadcast is worked off
 * the main thread through goAsync and a short-lived coroutine scope. That work passes through a
 * series of gates: the alarm is marked, the database must exist, the user must still match the
 * category, the schedule must still be in the remote spec, and every macro must resolve. Only then
 * is a random message variant shown and logged. A boot broadcast hands rescheduling to
 * LocalPushNotificationCoordinator, and a dismiss broadcast logs an analytics event.
 * buildShowIntent writes the extras that the show path reads back.
 */
package com.tordato.countryradios.localpushes

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garlano.ituner.AppServices
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.mytuner.dataprovider.db.DatabaseFileChecker
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmDatabase
import com.tordato.countryradios.localpushes.spec.LocalPushCategory
import com.tordato.countryradios.localpushes.spec.MacroResolver
import com.tordato.countryradios.localpushes.spec.PushMacro
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * BroadcastReceiver that handles local push notification alarms.
 *
 * Handles three actions:
 * 1. [ACTION_SHOW_LOCAL_PUSH] - fired at the scheduled time;
 *    resolves content from macros and shows the notification.
 * 2. [Intent.ACTION_BOOT_COMPLETED] - re-schedules alarms after device reboot.
 * 3. Dismissal of a shown local push - logs the dismissal to analytics.
 */
class LocalPushNotificationReceiver : BroadcastReceiver() {

    /**
     * A null context or intent ends the call at once. An action matching none of the three
     * branches is ignored without logging beyond the debug line.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("LocalPushNotificationReceiver.onReceive called, action=${intent?.action}")
        if (context == null || intent == null) {
            return
        }
        when (intent.action) {
            ACTION_SHOW_LOCAL_PUSH -> handleShowPush(context, intent)
            Intent.ACTION_BOOT_COMPLETED -> rescheduleAlarmsOnBoot(context)
            "com.tordato.localpushes.ACTION_DISMISS_LOCAL_PUSH" -> handleDismiss(context, intent)
        }
    }

    /**
     * All three extras are required, and if any is missing the dismissal is silently dropped.
     * These keys are literals rather than the companion constants, so the sender must use the same
     * strings.
     */
    private fun handleDismiss(context: Context, intent: Intent) {
        val categoryKey = intent.getStringExtra("local_push_category") ?: return
        val scheduleTag = intent.getStringExtra("local_push_schedule") ?: return
        val title = intent.getStringExtra("local_push_raw_title") ?: return

        Timber.d("LocalPushNotificationReceiver dismissed: category=$categoryKey")
        // An analytics failure is recorded to Crashlytics and not rethrown, so it cannot crash the
        // receiver.
        runCatching {
            AppServices.instance.analyticsTracker.logEvent(
                AnalyticsEvent.LocalPush(categoryKey, scheduleTag, title, "DISMISSED")
            )
        }.onFailure { FirebaseCrashlytics.getInstance().recordException(it) }
    }

    private fun handleShowPush(context: Context, intent: Intent) {
        val categoryKey = intent.getStringExtra(EXTRA_CATEGORY_KEY) ?: return
        // A missing day extra becomes -1 and a missing offset becomes 0. These defaults then have
        // to match a spec timing for the push to show.
        val daysAfterFirstOpen = intent.getIntExtra(EXTRA_DAYS_AFTER_FIRST_OPEN, -1)
        val offsetMinutes = intent.getIntExtra(EXTRA_OFFSET_MINUTES, 0)
        val category = LocalPushCategory.fromKey(categoryKey) ?: return

        Timber.d("LocalPushNotificationReceiver fired: category=$categoryKey daysAfterFirstOpen=$daysAfterFirstOpen offsetMinutes=$offsetMinutes")

        // Use goAsync() + CoroutineScope for DB and eligibility checks
        val pendingResult = goAsync()
        // Each broadcast gets its own scope, which the finally block cancels once the work ends.
        val scope = CoroutineScope(SupervisorJob())
        scope.launch(Dispatchers.Default) {
            try {
                // This runs before every other check, so the alarm is marked even when a later
                // gate returns without showing anything.
                LocalPushScheduledAlarmDatabase.getDatabase(context).scheduledAlarmDao().markDelivered(
                    categoryKey = categoryKey,
                    daysAfterFirstOpen = daysAfterFirstOpen,
                    offsetMinutes = offsetMinutes
                )

                if (!DatabaseFileChecker.databaseExists(context)) {
                    Timber.d("Skipping local push notification: database does not exist")
                    return@launch
                }

                // Check eligibility one more time
                val appServices = AppServices.instance
                val usageTracker = appServices.usageStore
                val isEligible = isEligibleForCategory(category, usageTracker)
                if (!isEligible) {
                    Timber.d("Skipping notification: user no longer eligible for category=$categoryKey")
                    return@launch
                }

                // A schedule matches only when both the day count and the minute offset are equal.
                // If the remote spec changed after the alarm was set, no timing matches and the
                // push is dropped.
                val allSchedules = CountryRadiosApplication.instance.remoteConfig.localPushesSpec.timingsFor(category)
                val currentSchedule = allSchedules.find { 
                    it.daysAfterFirstOpen == daysAfterFirstOpen && it.offsetMinutes == offsetMinutes 
                }
                
                if (currentSchedule == null) {
                    Timber.d("Skipping notification: schedule no longer in spec for category=$categoryKey daysAfterFirstOpen=$daysAfterFirstOpen offsetMinutes=$offsetMinutes")
                    return@launch
                }

                // If the matched timing has no messages, random() on the empty range throws. The
                // catch below then records it and shows nothing.
                val variantIndex = currentSchedule.messages.indices.random()
                val selectedVariant = currentSchedule.messages[variantIndex]
                Timber.d("Selected push variant $variantIndex of ${currentSchedule.messages.size} for category=$categoryKey: title=\"${selectedVariant.title}\"")

                val variantMacros = selectedVariant.contentMacros + selectedVariant.bodyMacros
                // Resolve macros
                val resolvedMacros = MacroResolver.resolveMacros(variantMacros)
                // The macros are de-duplicated and the resolved keys removed. For example, macros
                // [X, Y, X] with only X resolved leave [Y], so the push is skipped.
                val unresolvedMacros = variantMacros.distinct() - resolvedMacros.keys
                if (unresolvedMacros.isNotEmpty()) {
                    Timber.d("Skipping notification: unresolved macros=$unresolvedMacros for category=$categoryKey")
                    return@launch
                }

                // Resolve notification content
                val resolvedContent = selectedVariant.resolveContent(resolvedMacros)
                val resolvedBody = selectedVariant.resolveBody(resolvedMacros)
                
                // When the variant names no playable macro and has no single distinct macro,
                // findMacro returns null. The notification then goes out with a null URI.
                val playableMacro = findMacro(selectedVariant.playableToken, variantMacros)
                val playableUri = playableMacro?.let { MacroResolver.resolveUri(it) }

                LocalPushNotifier.INSTANCE.showNotification(
                    appServices, category, resolvedContent, resolvedBody, playableUri,
                    daysAfterFirstOpen, offsetMinutes, selectedVariant.title
                )

                // The tag is built from the same day and offset pair passed to showNotification,
                // so the SHOWED event can be tied to its schedule.
                val scheduleTag = LocalPushNotifier.INSTANCE.buildScheduleTag(daysAfterFirstOpen, offsetMinutes)
                appServices.analyticsTracker.logEvent(
                    AnalyticsEvent.LocalPush(categoryKey, scheduleTag, selectedVariant.title, "SHOWED")
                )
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                // finish() must run on every path, including early returns and exceptions, or the
                // broadcast stays pending. Cancelling afterwards tears down the per-broadcast
                // scope.
                pendingResult.finish()
                scope.cancel()
            }
        }
    }

    /**
     * Checks if the user is currently eligible for the given category based on current usage data.
     *
     * Categories without a direct check are re-classified through [LocalPushNotificationCoordinator]
     * and compared with the given category.
     */
    private suspend fun isEligibleForCategory(category: LocalPushCategory, usageTracker: UsageTracker): Boolean {
        // This is a suspend function, so it runs inside the coroutine launched by handleShowPush.
        // It is called just before showing, because the data that decided the category at
        // scheduling time may have changed since.
        return when (category) {
            LocalPushCategory.CHURNED_7_DAYS_OR_MORE -> {
                // The start of the last session, in epoch millis. Integer division floors the
                // result: 6.9 days gives 6, so the user is not yet eligible.
                val daysSinceLastSession = (System.currentTimeMillis() - usageTracker.getSessionStart()) / 86_400_000L
                // For example, a last session that started 8 days ago gives 8, which is 7 or more,
                // so the user is eligible.
                daysSinceLastSession >= 7
            }

            // This category is decided only by the coordinator's podcast play count.
            LocalPushCategory.PODCAST_PLAYS_GREATER_THAN_0 ->
                LocalPushNotificationCoordinator.podcastPlays() > 0

            else ->
                LocalPushNotificationCoordinator.getZappingCategory(usageTracker) == category
        }
    }

    /**
     * Rebuilds alarms after boot via [LocalPushNotificationCoordinator].
     */
    private fun rescheduleAlarmsOnBoot(context: Context) {
        Timber.d("LocalPushNotificationReceiver: device booted, re-scheduling local push alarms")
        val pendingResult = goAsync()
        val scope = CoroutineScope(SupervisorJob())
        scope.launch(Dispatchers.Default) {
            try {
                // With no database file, nothing is rescheduled. The application instance, not the
                // broadcast context, is passed to the coordinator.
                if (DatabaseFileChecker.databaseExists(context)) {
                    val appContext = CountryRadiosApplication.instance
                    LocalPushNotificationCoordinator.onDeviceBooted(appContext)
                } else {
                    Timber.d("Skipping boot re-schedule: database does not exist")
                }
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                // As in handleShowPush, finish() and cancel() sit in finally so that they run even
                // when onDeviceBooted throws.
                pendingResult.finish()
                scope.cancel()
            }
        }
    }

    /**
     * Finds the corresponding PushMacro from the list of variant macros.
     */
    private fun findMacro(playableToken: String?, allMacros: List<com.tordato.countryradios.localpushes.spec.PushMacro>): com.tordato.countryradios.localpushes.spec.PushMacro? {
        // A given token is resolved on its own through PushMacro.fromToken, without checking that
        // it appears in allMacros. An unknown token may therefore yield whatever fromToken returns
        // for it.
        if (playableToken != null) {
            return PushMacro.fromToken(playableToken)
        }
        // Without a playable token, fall back to the macro only if it is the single distinct one
        return allMacros.distinct().takeIf { it.size == 1 }?.first()
    }

    /**
     * The action and extra constants are shared by buildShowIntent and handleShowPush, so both
     * sides agree on the keys.
     */
    companion object {
        const val ACTION_SHOW_LOCAL_PUSH: String = "com.tordato.localpushes.ACTION_SHOW_LOCAL_PUSH"

        const val EXTRA_CATEGORY_KEY: String = "com.tordato.localpushes.EXTRA_CATEGORY_KEY"
        const val EXTRA_DAYS_AFTER_FIRST_OPEN: String = "com.tordato.localpushes.EXTRA_DAYS_AFTER_FIRST_OPEN"
        const val EXTRA_OFFSET_MINUTES: String = "com.tordato.localpushes.EXTRA_OFFSET_MINUTES"

        /**
         * Builds an intent for scheduling a local push notification.
         */
        fun buildShowIntent(
            context: Context, 
            categoryKey: String,
            daysAfterFirstOpen: Int,
            offsetMinutes: Int
        ): Intent {
            // The explicit component sends the intent only to this receiver. It carries the show
            // action and the three extras that handleShowPush reads back, with the category key
            // later passed to LocalPushCategory.fromKey.
            return Intent(context, LocalPushNotificationReceiver::class.java).apply {
                action = ACTION_SHOW_LOCAL_PUSH
                putExtra(EXTRA_CATEGORY_KEY, categoryKey)
                putExtra(EXTRA_DAYS_AFTER_FIRST_OPEN, daysAfterFirstOpen)
                putExtra(EXTRA_OFFSET_MINUTES, offsetMinutes)
            }
        }
    }
}

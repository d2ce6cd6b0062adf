package com.tordato.countryradios.screens.splash

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.garlano.ituner.AppServices
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.utils.NotificationChannels
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.SplashBinding
import com.tordato.countryradios.notifications.recentcontent.RecentContentNotifier
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Splash screen that runs while [SplashPresenter] pre-loads data in the background.
 *
 * **Lifecycle:**
 * - [onCreate]: inflates views, creates [SplashPresenter], starts a Firebase Perf
 *   trace, creates notification channels, registers Ad lifecycle observers and
 *   requests the notification permission.
 * - [onStart]  → [SplashPresenter.start] begins data pre-fetching.
 * - [onResume] → sets [shouldOpenMain] to `true` and calls [openNextScreen].
 * - [onPause]  → sets [shouldOpenMain] to `false`.
 * - [onStop]   → [SplashPresenter.stop] and drops the trace.
 *
 * Navigates to [NightModeProxyActivity] (which will apply the theme and open
 * [com.tordato.countryradios.screens.main.MainActivity]) once the presenter
 * signals [onSplashFinished] **and** the activity is in the resumed state.
 */
class SplashActivity : AppCompatActivity(), SplashPresenter.SplashListener {

    private lateinit var binding: SplashBinding
    private var presenter: SplashPresenter? = null
    private var taskFinished = false
    private var shouldOpenMain = false
    private var restored = false

    // ── Ad flow state  ────────────────────────
    private var appOpenAdShown = false

    /** Holds the active Firebase Performance trace of the splash screen. */
    private val startupTrace = AtomicReference<Trace?>(null)

    // ── SplashListener ────────────────────────────────────────────────────

    /** Called by [SplashPresenter] once data pre-fetching is complete. */
    override fun onSplashFinished() {
        // taskFinished never resets, so whichever comes last, this callback or onResume, performs
        // the navigation.
        taskFinished = true
        openNextScreen()
    }

    // ── Activity lifecycle ────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        // Force the window's decor view to be created early
        window.decorView

        super.onCreate(savedInstanceState)
        binding = SplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        handleIncomingIntent()

        // Must be set before registerAdLifecycle(), because the observer's onCreate reads it to
        // skip the ad on recreation.
        restored = savedInstanceState != null

        presenter = SplashPresenter(
            this,
            AppServices.instance,
            CountryRadiosApplication.instance.remoteConfig
        )

        // Firebase Performance trace
        runCatching {
            val trace = FirebasePerformance.startTrace("SPLASH_DURATION_NO_ADS")
            startupTrace.set(trace)
        }

        // Create notification channels
        NotificationChannels.INSTANCE.createNotificationChannel(this)

        // Hook the ad manager into this activity's lifecycle.
        registerAdLifecycle()

        // Request POST_NOTIFICATIONS on Android 13+.
        requestNotificationPermission()

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter = null
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag here means an onSplashFinished that arrives while the activity is in
        // the background does not navigate. The next onResume retries instead.
        shouldOpenMain = false
    }

    override fun onResume() {
        super.onResume()
        shouldOpenMain = true
        openNextScreen()
    }

    override fun onStart() {
        super.onStart()
        // Pre-fetching runs only between onStart and onStop, so onSplashFinished may arrive before
        // or after onResume.
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
        // A splash interrupted by going to the background loses its trace for good. openNextScreen
        // then finds null and records nothing.
        startupTrace.set(null)
    }

    /** Registers the ad manager on this activity's lifecycle unless ads are disabled. */
    private fun registerAdLifecycle() {
        // Checked once at creation. If ads are disabled, no AdManager callbacks and no App-Open Ad
        // happen for this activity.
        if (AppServices.instance.userSettings.isAdsDisabled) {
            return
        }
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                AdManager.onActivityCreated(this@SplashActivity)
                // Only on a fresh start, not on recreation
                if (!restored) {
                    maybeShowAppOpenAd()
                }
            }

            override fun onStart(owner: LifecycleOwner) {
                AdManager.onActivityStarted(this@SplashActivity, null)
            }

            override fun onStop(owner: LifecycleOwner) {
                AdManager.onActivityStopped()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                AdManager.onActivityDestroyed()
            }
        })
    }

    // ── Navigation ────────────────────────────────────────────────────────

    /**
     * Navigate to the next screen if all conditions are met.
     *
     * Flow:
     * 1. If task not finished OR activity not resumed → wait.
     * 2. If the App-Open Ad was not shown yet and it can be shown now
     *    → drop the trace, mark the ad as shown and stay on this screen.
     * 3. Otherwise → stop the trace and open [NightModeProxyActivity].
     */
    private fun openNextScreen() {
        if (!canOpenMain()) {
            return
        }

        // If the App-Open Ad wasn't shown yet, try to show it
        if (!appOpenAdShown && shouldShowAppOpenAd()) {
            startupTrace.set(null)
            appOpenAdShown = true
            return
        }

        // Stop trace and open next activity
        runCatching {
            // getAndSet(null) makes stop() run at most once, even if openNextScreen is re-entered.
            startupTrace.getAndSet(null)?.stop()
        }
        openAndFinish(
            NightModeProxyActivity.createIntent(this, intent)
        )
    }

    // ── Intent handling ───────────────────────────────────────────────────

    private fun handleIncomingIntent() {
        // Suggested Radio notifications
        val suggestedPosition = intent?.getIntExtra(
            "com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0) ?: 0
        // Position 0 counts as "no suggested item". An item intent built with position 0 is
        // therefore not logged as a suggested play and falls through to the next checks. The three
        // intent kinds are exclusive, and the first match returns.
        if (suggestedPosition != 0) {
            RecentContentNotifier.INSTANCE.cancelNotification(this)
            AppServices.instance.analyticsTracker
                .logEvent(AnalyticsEvent.NotifSuggestedPlay(suggestedPosition))
            return
        }

        val clickListen = intent?.getBooleanExtra(
            "com.tordato.recentcontent.EXTRA_CLICK_LISTEN", false) ?: false
        if (clickListen) {
            AppServices.instance.analyticsTracker
                .logEvent(AnalyticsEvent.NotifSuggestedListen)
            return
        }

        // Local push notifications
        trackLocalPushClick()
    }

    /**
     * If the incoming intent carries Local Push analytics extras, log the
     * CLICKED event.
     */
    private fun trackLocalPushClick() {
        val feature = intent?.getStringExtra("local_push_feature") ?: return
        // All four extras must be present and the feature must equal "local_push". Otherwise
        // nothing is logged and no error is raised.
        if (feature != "local_push") return
        val categoryName = intent?.getStringExtra("local_push_category") ?: return
        val scheduleDay = intent?.getStringExtra("local_push_schedule") ?: return
        val rawTitle = intent?.getStringExtra("local_push_raw_title") ?: return
        AppServices.instance.analyticsTracker.logEvent(
            AnalyticsEvent.LocalPush(categoryName, scheduleDay, rawTitle, "CLICKED")
        )
    }

    // ── Notification Permission ───────────────────────────────────────────

    /**
     * On Android 13+, request POST_NOTIFICATIONS only once while it is not
     * granted, tracked via a SharedPreferences flag.
     */
    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is only a runtime permission from Android 13 (API 33), so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED) {
            return  // already granted — nothing to do
        }
        // Read the "asked once" flag inside a coroutine.
        lifecycleScope.launch {
            val alreadyAsked = withContext(Dispatchers.IO) {
                prefs.getBoolean("splash_asked_notifications_once", false)
            }
            // The flag is written right after the request, whatever the user answers. The dialog
            // is therefore requested at most once while the preference exists, even if it is
            // denied.
            if (alreadyAsked) return@launch
            // Request the permission (async OS dialog)
            requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                1365
            )
            // Persist the "asked once" flag.
            launch(Dispatchers.IO) {
                prefs.edit { putBoolean("splash_asked_notifications_once", true) }
            }
        }
    }

    // ── App-Open Ad ───────────────────────────────────────────────────────

    /** Prepares the App-Open Ad once enough sessions have passed. */
    private fun maybeShowAppOpenAd() {
        if (AdManager.isAppOpenAdEnabled()) {
            val sessionCount = AppServices.instance.usageStore.getSessionCount()
            val config = AdManager.getAppOpenConfig()
            // Preparing starts at the lower of the two thresholds. For example, with
            // preloadAfterSessions 2 and showAfterSessions 3, session 2 only preloads and session
            // 3 may show.
            if (config != null &&
                (sessionCount >= config.showAfterSessions || sessionCount >= config.preloadAfterSessions)) {
                AdManager.prepareAppOpenAd()
            }
        }
    }

    private fun shouldShowAppOpenAd(): Boolean {
        val sessionCount = AppServices.instance.usageStore.getSessionCount()
        val config = AdManager.getAppOpenConfig()
        // Showing needs showAfterSessions even when the ad was preloaded earlier. A null config
        // never shows.
        if (config == null || sessionCount < config.showAfterSessions) {
            return false
        }
        return AdManager.tryShowAppOpenAd(this, false)
    }

    private fun canOpenMain(): Boolean {
        // Both onResume and onSplashFinished call openNextScreen, and both flags must be true.
        // Navigation happens on whichever event arrives second.
        if (!shouldOpenMain) {
            Timber.d("mShouldOpenMainActivity is false")
            return false
        }
        if (!taskFinished) {
            Timber.d("task did not finish yet")
            return false
        }
        return true
    }

    /** Start [nextIntent] and finish this activity. */
    private fun openAndFinish(nextIntent: Intent) {
        startActivity(nextIntent)
        finish()
    }

    companion object {

        /** Plain entry-point intent (no extras). */
        fun createIntent(context: Context): Intent {
            return Intent(context, SplashActivity::class.java)
        }

        /** Intent for a suggested-radio notification click (position-based). */
        fun createItemIntent(context: Context, uri: Uri?, position: Int): Intent {
            val intent = Intent(context, SplashActivity::class.java)
            // handleIncomingIntent only recognises non-zero positions under this key.
            intent.putExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", position)
            intent.data = uri
            return intent
        }

        /** Intent for a suggested-radio "Listen Now" action click. */
        fun createClickListenIntent(context: Context): Intent {
            val intent = Intent(context, SplashActivity::class.java)
            intent.putExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", true)
            return intent
        }
    }
}

/*
 * Serves as the app's Application base. It publishes itself as a static instance from construction
 * on, and builds each shared service lazily on its first read. The app-specific pieces (tracking,
 * analytics, the games repository, and the purchase and ad revenue hooks) are left to subclasses.
 * On creation it starts consent loading first, then registers usage tracking and starts tracking
 * on the main thread. Last, it syncs tracking on an IO coroutine.
 */
package com.garlano.ituner

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdRevenue
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.PriceInfo
import com.garlano.coreprovider.consent.ConsentLoader
import com.garlano.coreprovider.consent.ConsentManager
import com.garlano.coreprovider.preferences.PremiumPreferences
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.managers.analytics.AnalyticsTracker
import com.garlano.ituner.usagetracker.PrefsUsageTracker
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import java.util.UUID
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The Application base of the app: the shared services (consent, preferences, usage, analytics,
 * database) and the hooks that each app fills in.
 */
abstract class AppServices : Application() {
    // Set when the application is made, so the app's work queued before onCreate knows its application.
    init {
        // AppExecutor and AdManager compare their saved owner against this instance, so state held
        // for an earlier application object is dropped.
        instance = this
    }

    /**
     * Each concrete app supplies these hooks. onCreate calls startTracking, syncTracking and
     * registerUsageTracker, and the lazy properties below call createAnalyticsTracker and
     * createGamesRepository on first read.
     */
    abstract fun getAdjustToken(): String
    abstract val forceRewardedInterstitialAbTest: List<String>
    abstract fun getAppId(): String
    abstract fun createAnalyticsTracker(): AnalyticsTracker
    abstract fun createGamesRepository(): GamesRepository
    abstract fun startTracking()
    abstract suspend fun syncTracking()
    abstract fun onPurchaseCompleted(appSkuPrice: PriceInfo?, alreadyOwned: Boolean)
    abstract fun onAdRevenuePaid(type: AdFormat, value: AdRevenue)
    abstract fun registerUsageTracker()

    /**
     * Each service below is created on its first read, on whichever thread reads it first. The
     * default synchronized mode of lazy makes that creation happen once.
     */
    val consentManager: ConsentManager by lazy { ConsentManager(this) }
    val defaultPreferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }
    val installPreferences: InstallPreferences by lazy { InstallPreferences(this) }
    val usageStore: UsageTracker by lazy { PrefsUsageTracker(this) }
    /**
     * Calls the abstract hook on first read, so whatever the subclass needs to build the tracker
     * must be ready by then.
     */
    val analyticsTracker: AnalyticsTracker by lazy { createAnalyticsTracker() }
    val gamesRepository: GamesRepository by lazy { createGamesRepository() }
    val database: DaoSession by lazy { DaoSession(this) }
    val userSettings: UserSettings by lazy { UserSettings(this) }
    val billingManager: BillingManager by lazy { BillingManager() }

    /** A random token per install, kept in the default preferences. */
    val gamesUserToken: String
        get() = defaultPreferences.getString(KEY_GAMES_TOKEN, null)
            ?: UUID.randomUUID().toString().also { defaultPreferences.edit().putString(KEY_GAMES_TOKEN, it).apply() }

    @OptIn(DelicateCoroutinesApi::class)
    override fun onCreate() {
        super.onCreate()
        // Consent loading is started before usage tracking and tracking are set up.
        ConsentLoader.load(consentManager)
        registerUsageTracker()
        startTracking()
        // syncTracking suspends, so it runs on an IO coroutine tied to no lifecycle. By the time
        // it is launched, startTracking has already returned.
        GlobalScope.launch(Dispatchers.IO) { syncTracking() }
    }

    /**
     * Builds a new PremiumPreferences and reads it on each access, so a purchase recorded later
     * turns ads off without a restart.
     */
    class UserSettings(private val context: Context) {
        /** Ads are off for premium users. */
        val isAdsDisabled: Boolean get() = PremiumPreferences(context).isPremium()
    }

    /** What is known about the install: its referrer and the last session time. */
    class InstallPreferences(context: Context) {
        /**
         * A private file of its own, apart from the default preferences that hold the games token.
         */
        private val prefs = context.getSharedPreferences("install_preferences", Context.MODE_PRIVATE)

        /**
         * apply makes the value visible in memory at once and writes it to disk in the background.
         */
        fun setSessionTime(timeMillis: Long) = prefs.edit().putLong(KEY_SESSION_TIME, timeMillis).apply()
        /**
         * Tests only that the key is present, so even an empty stored referrer counts as stored.
         */
        fun isInstallReferrerStored(): Boolean = prefs.contains(KEY_REFERRER)
        fun setInstallReferrer(referrer: String) = prefs.edit().putString(KEY_REFERRER, referrer).apply()

        private companion object {
            const val KEY_SESSION_TIME = "session_time"
            const val KEY_REFERRER = "install_referrer"
        }
    }

    companion object {
        private const val KEY_GAMES_TOKEN = "games_user_token"

        /**
         * Assigned in the init block, so it is set once the Application object exists. Reading it
         * before that throws UninitializedPropertyAccessException.
         */
        lateinit var instance: AppServices
            private set
    }
}

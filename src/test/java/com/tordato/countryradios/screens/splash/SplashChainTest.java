/*
 * Checks the launch path from the splash screen to the main screen: which activity ends in front,
 * which night mode is stored and applied, when the splash is started again after time in the
 * background, and how a remote flag that is not a boolean is read. openLauncher gives the activity
 * in front after the launch chain, while the background test reads started intents one at a time
 * from Robolectric's activity shadow and moves time forward with ShadowSystemClock.
 */
package com.tordato.countryradios.screens.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tordato.countryradios.AppStart;
import com.tordato.countryradios.CountryRadiosApplication;
import com.tordato.countryradios.R;
import com.tordato.countryradios.screens.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tordato.countryradios") // System.currentTimeMillis() there follows the looper's clock
public class SplashChainTest {

    /** The host's part: the manifest's providers and the bound media service, as the start has them. */
    @Before
    public void host() throws Exception {
        AppStart.hostComponents();
    }

    @Test
    public void splashOpensTheMainScreenThroughTheNightModeProxy() throws Exception {
        Activity front = AppStart.openLauncher();

        assertTrue(front instanceof MainActivity);
        // Nothing stored and no remote value: "yes" is stored and applied.
        assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(front).getString("pref_night_mode", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The bottom navigation is expected to hold five menu items once the main screen is up.
        assertEquals(5, ((BottomNavigationView) front.findViewById(R.id.bottomNavigation)).getMenu().size());
    }

    @Test
    public void theStoredThemeIsTheOneNightModeUtilsApplies() throws Exception {
        // commit() writes synchronously, so "no" is stored before the launcher opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_night_mode", "no").commit();

        AppStart.openLauncher();

        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theSplashReopensOnlyAfterAnHourInTheBackground() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The splash is torn down and the starts queued so far are drained, so the checks below
        // see only starts made by the activities built after this.
        splash.pause().stop().destroy();
        drainStarts(main.get());

        main.pause().stop();
        // 59 minutes in the background, one short of the hour, so the rebuilt main screen must
        // start no splash.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        ActivityController<MainActivity> back = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextStartOf(back.get(), SplashActivity.class));

        back.pause().stop();
        // 61 more minutes since the second stop, past the hour, so a splash start is expected and
        // it must carry FLAG_ACTIVITY_CLEAR_TASK.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        Intent reopened = nextStartOf(Robolectric.buildActivity(MainActivity.class).setup().get(), SplashActivity.class);
        assertTrue(reopened != null && (reopened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aSplashFlagThatIsNoBooleanCountsAsOff() throws Exception {
        File values = File.createTempFile("remote-config", ".json");
        // "sometimes" is a string, not a boolean, so the flag is expected to read as off while the
        // launch still ends on the main screen.
        Files.writeString(values.toPath(), "{\"SPLASH_1_HOUR\": \"sometimes\"}");
        System.setProperty("firebase.remoteconfig.values", values.getPath());
        try {
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
            assertTrue(AppStart.openLauncher() instanceof MainActivity);
            assertFalse(CountryRadiosApplication.Companion.getInstance().remoteConfig.getSplash1Hour());
        } finally {
            // Clearing the property and fetching again leaves later tests without these remote
            // values, even when an assertion above fails.
            System.clearProperty("firebase.remoteconfig.values");
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
        }
    }

    private static void drainStarts(Activity activity) {
        // Each call removes one queued start; the empty body loops until the queue is empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    private static Intent nextStartOf(Activity activity, Class<?> type) {
        // Starts of other classes are taken off the queue and dropped, and an intent without a
        // component never matches; null comes back once the queue runs out.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) return started;
        }
        return null;
    }
}

/*
 * Robolectric test of the application's start-up in the main process, checked through the objects
 * that start-up fills in. Before the test, AppStart.hostComponents brings up the manifest's
 * providers and the bound media service, as the host would. The test first checks what the start
 * sets up synchronously: both singletons point at the app, the app name, consent manager, remote
 * config, Adjust tracker, country preference and MyTraffic. It then builds MainActivity so the
 * usage store records a session. Last, it polls for the two parts that start on background
 * coroutines.
 */
package com.tordato.countryradios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garlano.ainews.bridge.AiNewsBridge;
import com.garlano.ituner.AppServices;
import com.garlano.ituner.preference.AppPreferences;
import com.tordato.adjust.AdjustProvider;
import com.tordato.geotruth.GeoTruth;
import com.tordato.mytraffic.MyTraffic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryRadiosApplicationTest {

    /** The host's part: the manifest's providers and the bound media service, as the start has them. */
    @Before
    public void host() throws Exception {
        AppStart.hostComponents();
    }

    @Test
    public void onCreateRunsItsStepsInTheMainProcess() throws InterruptedException {
        CountryRadiosApplication app = (CountryRadiosApplication) RuntimeEnvironment.getApplication();

        // Both the library-level AppServices singleton and the app's own companion must hold this
        // same instance; a second application object would fail assertSame.
        assertSame(app, AppServices.Companion.getInstance());
        assertSame(app, CountryRadiosApplication.Companion.getInstance());
        assertEquals("Country Radios", AiNewsBridge.INSTANCE.getAppName());
        assertTrue(app.getConsentManager().isInitialized());
        assertNotNull(app.remoteConfig.getCmpPopupConfig());
        assertTrue(AdjustProvider.INSTANCE.getTracker().getInitialized());
        // The country preference is already "GT" here, so start-up has applied the app's country
        // before the test body runs.
        assertEquals("GT", AppPreferences.INSTANCE.getCountry());
        assertTrue(MyTraffic.INSTANCE.getInitialized());
        // The usage tracker counts the first session once an activity comes to the foreground.
        org.robolectric.Robolectric.buildActivity(com.tordato.countryradios.screens.main.MainActivity.class).setup();
        assertEquals(1, app.getUsageStore().getSessionCount());
        // GeoTruth and the tops menu start on background coroutines.
        for (int i = 0; i < 100 && !(GeoTruth.INSTANCE.getStarted() && app.topsMenu.getRefreshCount() == 1); i++) Thread.sleep(20);
        assertTrue(GeoTruth.INSTANCE.getStarted());
        assertEquals(1, app.topsMenu.getRefreshCount());
    }
}

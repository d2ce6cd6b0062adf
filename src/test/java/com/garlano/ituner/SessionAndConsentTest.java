/*
 * Checks two app services under Robolectric. UsageTracker starts a new session on resume after a
 * 31-minute pause but not after a 29-minute one. ConsentManager stores the user's decision and
 * announces it to listeners. The instrumented-package setting makes the app's own time reads
 * follow Robolectric's clock, which the session test moves with ShadowSystemClock.
 */
package com.garlano.ituner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlano.coreprovider.consent.ConsentManager;
import com.garlano.coreprovider.consent.listeners.ConsentListener;
import com.garlano.coreprovider.consent.model.ConsentModel;
import com.garlano.ituner.usagetracker.UsageTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.garlano.ituner") // System.currentTimeMillis() there follows Robolectric's clock
public class SessionAndConsentTest {

    @Test
    public void aNewSessionStartsOnlyAfterHalfAnHourAway() {
        UsageTracker usage = AppServices.Companion.getInstance().getUsageStore();
        assertTrue(UsageTracker.Companion.onSessionResumed(usage)); // the first resume starts a session
        // The count is read after the first resume, so the check at the end counts only the resume
        // after the long pause.
        int sessions = usage.getSessionCount();

        UsageTracker.Companion.onSessionPaused(usage);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        // A 29-minute pause continues the same session.
        assertFalse(UsageTracker.Companion.onSessionResumed(usage));

        UsageTracker.Companion.onSessionPaused(usage);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        // A 31-minute pause starts a new one and raises the count by exactly one.
        assertTrue(UsageTracker.Companion.onSessionResumed(usage));
        assertEquals(sessions + 1, usage.getSessionCount());
    }

    @Test
    public void theConsentDecisionIsKeptAndAnnounced() {
        ConsentManager manager = new ConsentManager(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        // The listener records each callback as text, so the order of grants and revocations can
        // be checked.
        manager.addListener(new ConsentListener() {
            @Override public void onConsentGranted(boolean isAccepted, ConsentModel model) { heard.add("granted " + model.getInfo().getConsentString()); }
            @Override public void onConsentRevoked(boolean isAccepted) { heard.add("revoked"); }
        });
        // A fresh manager has no stored decision and reports that consent is required.
        assertNull(manager.consentFlag());
        assertTrue(manager.isConsentRequired());

        manager.setConsent(true, "CP-1");
        // Revoking after granting fires onConsentRevoked, so the listener hears both in order.
        manager.setConsent(false, "");

        assertEquals(List.of("granted CP-1", "revoked"), heard);
        // A new manager over the same application reads the last decision back. The refusal
        // persists, and consent is no longer required.
        ConsentManager reloaded = new ConsentManager(RuntimeEnvironment.getApplication());
        assertEquals(Boolean.FALSE, reloaded.consentFlag());
        assertFalse(reloaded.isConsentRequired());
    }
}

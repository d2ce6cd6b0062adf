/*
 * Checks that Wavebrook's start leaves a job pending under WorkerService.JOB_ID in the platform
 * JobScheduler and that its stop removes it, with consent given first.
 */
package com.wavebrook

import android.app.Application
import android.app.job.JobScheduler
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.network.data.jobScheduler.implementation.WorkerService

@RunWith(RobolectricTestRunner::class)
class WavebrookTest {
    @Test
    fun startAndStopDriveTheMeasurementSdksJob() {
        val app = RuntimeEnvironment.getApplication() as Application
        val scheduler = app.getSystemService(JobScheduler::class.java)!!
        // The measurement SDK runs only with the user's consent.
        (app as com.garlano.ituner.AppServices).consentManager.setConsent(true, "")
        // Stopping first puts the SDK in its stopped state whatever an earlier test left behind.
        Wavebrook.stop(app)
        Wavebrook.initialize(app, "key", false)
        Wavebrook.start(app)
        assertTrue(Wavebrook.isStarted())
        // A pending job under this id goes with a started SDK; after the stop none is expected.
        assertNotNull(scheduler.getPendingJob(WorkerService.JOB_ID))
        Wavebrook.stop(app)
        assertFalse(Wavebrook.isStarted())
        assertNull(scheduler.getPendingJob(WorkerService.JOB_ID))
    }
}

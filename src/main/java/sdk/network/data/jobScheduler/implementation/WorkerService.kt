package sdk.network.data.jobScheduler.implementation

import android.Manifest
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.data.model.test.SpeedTestResult
import sdk.network.CallStateMonitor
import sdk.network.ComponentFactory
import sdk.network.DataRepository
import sdk.network.PermissionOpWatcher
import sdk.network.RuntimePermission
import sdk.network.data.remote.network.HiveApiClient
import sdk.network.repository.collectors.location.LocationCollector
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.speedtest.SpeedTestConfig

/**
 * The SDK's periodic background job: sync the clock, refresh the remote config, run a background speed test when the month's
 * share allows it, and upload the stored measurements.
 */
class WorkerService : JobService() {
    private val taskRunner = ComponentFactory.createTaskRunner()

    override fun onStartJob(params: JobParameters?): Boolean {
        taskRunner.launch {
            try {
                runBackgroundWork(applicationContext)
            } finally {
                jobFinished(params, false)
            }
        }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        taskRunner.cancel()
        return true
    }

    companion object {
        const val JOB_ID = 0x5d4e7
        private val PERIOD_MILLIS = TimeUnit.HOURS.toMillis(1)
        private val runtime = ComponentFactory.createTaskRunner()
        @Volatile private var started = false

        /**
         * The SDK's start: wires it through ComponentFactory, syncs its clock and remote config, and
         * follows voice calls (and location) once their permissions are granted.
         */
        @JvmStatic
        fun initialize(context: Context, apiKey: String) {
            val app = context.applicationContext
            HiveApiClient.apiKey = apiKey
            ComponentFactory.getSpeedTestEngine(app)
            if (started) return
            started = true
            runtime.launch {
                val timeSource = ComponentFactory.getNetworkStateHolder(app)
                timeSource.sync()
                RemoteConfig.refresh(ComponentFactory.createPreferenceStore(app), timeSource.now().timestamp)
            }
            if (app.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                runtime.launch { CallStateMonitor.monitor() }
            }
            PermissionOpWatcher(app).watchPermissions { permission, _ ->
                when (permission) {
                    RuntimePermission.READ_PHONE_STATE -> runtime.launch { CallStateMonitor.monitor() }
                    RuntimePermission.ACCESS_FINE_LOCATION -> LocationCollector.register(DataRepository)
                }
            }
        }

        /** Stops the periodic job and the SDK's running tasks. */
        @JvmStatic
        fun stop(context: Context) {
            cancel(context)
            runtime.cancel()
            started = false
        }

        /** Schedules the periodic job (on any network); a job already scheduled is replaced. */
        @JvmStatic
        fun schedule(context: Context) {
            val scheduler = context.getSystemService(JobScheduler::class.java) ?: return
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, WorkerService::class.java))
                .setPeriodic(PERIOD_MILLIS)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build()
            scheduler.schedule(job)
        }

        @JvmStatic
        fun cancel(context: Context) {
            context.getSystemService(JobScheduler::class.java)?.cancel(JOB_ID)
        }

        /** One run of the job; returns the background test's result, null when none ran. */
        @JvmStatic
        suspend fun runBackgroundWork(context: Context): SpeedTestResult? {
            val timeSource = ComponentFactory.getNetworkStateHolder(context)
            withContext(Dispatchers.IO) { timeSource.sync() }
            withContext(Dispatchers.IO) {
                RemoteConfig.refresh(ComponentFactory.createPreferenceStore(context), timeSource.now().timestamp)
            }
            val engine = ComponentFactory.getSpeedTestEngine(context)
            val result = SpeedTestConfig.serverUrl?.let { engine.runBackgroundTest(SpeedTestConfig.forServer(it)) }
            withContext(Dispatchers.IO) { ComponentFactory.createMeasurementUploader(context).uploadPending() }
            return result
        }
    }
}

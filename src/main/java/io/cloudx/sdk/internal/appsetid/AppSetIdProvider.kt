package io.cloudx.sdk.internal.appsetid

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import io.cloudx.sdk.Logger
import io.cloudx.sdk.internal.util.CoroutineRunners
import io.cloudx.sdk.internal.util.SingletonProvider
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import io.cloudx.sdk.internal.util.withIoContext

/**
 * Provides a caching mechanism and a convenient suspendable API for retrieving
 * the App Set ID from Google Play Services.
 *
 * Behavior:
 * - The first call to [getAppSetId] triggers an actual request to the SDK (`AppSet.getClient(...).appSetIdInfo`).
 * - Once a result is obtained (ID as a string or `null`) or if an error occurs,
 * the result is cached in [cachedAppSetId].
 * - Subsequent requests read from the cache [cachedAppSetId].
 *
 * Error handling:
 * - If the requested scope of the ID is not as expected (e.g., not [AppSetIdInfo.SCOPE_DEVELOPER]), `null` is returned.
 * - In case of loading problems or an exception, the error is logged via [Logger], and `null` is returned.
 */
internal class AppSetIdProvider(private val context: Context) {
    private val logger = io.cloudx.sdk.internal.Logger.buildTagOnly("AppSetIdProvider")

    companion object {
        private val instance = SingletonProvider { ctx ->
            AppSetIdProvider(ctx)
        }

        fun get(context: Context): AppSetIdProvider = instance[context]
    }

    /**
     * Both fields are volatile. The value is written before the flag, so a reader that sees
     * resolved as true also reads the matching ID.
     */
    @Volatile
    private var cachedAppSetId: String? = null

    /**
     * Needed because null is also a final result. Without it, a missing ID would trigger a new
     * request on every call.
     */
    @Volatile
    private var resolved = false

    /**
     * Asynchronously reads the App Set ID.
     *
     * Behavior:
     * 1. If a result has already been received, returns the cached value.
     * 2. Otherwise, requests the App Set ID from the SDK:
     *    - Waits for the result via `suspendCancellableCoroutine`.
     *    - If the scope is [AppSetIdInfo.SCOPE_DEVELOPER] and the ID is not blank,
     *      returns this ID; otherwise, returns `null`.
     *    - On error or task cancellation, `null` is returned.
     * 3. Saves the received value (or `null`) to the cache [cachedAppSetId].
     *
     * @return App Set ID as a string or `null` if the ID could not be retrieved.
     */
    suspend fun getAppSetId(): String? {
        return if (resolved) {
            cachedAppSetId
        } else {
            // Any failure other than cancellation is cached as null and never retried. A cancelled
            // call rethrows before resolved is set, so a later call requests the ID again.
            withIoContext {
                val resolvedId = try {
                    awaitAppSetId()
                } catch (ce: CancellationException) {
                    throw ce
                } catch (e: Exception) {
                    logger.error("Failed to get App Set ID", e)
                    null
                }
                cachedAppSetId = resolvedId
                resolved = true
                resolvedId
            }
        }
    }

    /**
     * Suspends the coroutine and waits for the result of calling `AppSet.getClient(...).appSetIdInfo`.
     *
     * Success handling:
     * - If the received scope is [AppSetIdInfo.SCOPE_DEVELOPER], returns the received ID.
     * - If the scope is different, `null` is returned.
     *
     * Error handling:
     * - When loading data errors, logs the error and returns `null`.
     * - If the task is canceled, `null` is also returned.
     *
     * @return App Set ID as a string or `null` in case of an error or if the scope does not match.
     */
    private suspend fun awaitAppSetId(): String? =
        suspendCancellableCoroutine { continuation ->
            val client = AppSet.getClient(context)
            // The Play Services task completes through exactly one of the success, failure or
            // canceled listeners. Each listener resumes the coroutine at most once.
            val task = client.appSetIdInfo

            // The method reference is adapted to an OnSuccessListener.
            task.addOnSuccessListener(AppSetIdSuccessListener(continuation)::handleResult)
            task.addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    logger.error("App Set ID request failed", e)
                    // Resuming a continuation that has already been resumed throws
                    // IllegalStateException, so every listener checks isActive first.
                    if (continuation.isActive) {
                        continuation.resume(null)
                    }
                }
            })
            task.addOnCanceledListener(AppSetIdCancelListener(continuation))
        }

    /**
     * Listener for processing a successful result ([AppSetIdInfo]).
     *
     * Responsible for:
     * - Validating the request scope (whether it matches the expected [AppSetIdInfo.SCOPE_DEVELOPER]).
     * - Extracting the ID and checking if it is blank.
     *
     * @property continuation Coroutine that will be resumed with the final result.
     */
    private class AppSetIdSuccessListener(
        private val continuation: CancellableContinuation<String?>
    ) {
        fun handleResult(info: AppSetIdInfo) {
            val scope = info.scope
            // Only the developer-scoped ID is accepted. An ID of any other scope yields null.
            val result = if (scope == AppSetIdInfo.SCOPE_DEVELOPER) {
                // A null or blank ID is reported as null, so callers get either a usable ID or
                // null.
                info.id?.takeIf { id -> id.isNotBlank() }
            } else {
                null
            }
            if (continuation.isActive) {
                continuation.resume(result)
            }
        }
    }

    /**
     * Listener for processing a canceled request.
     *
     * If the App Set ID task was canceled, the [continuation] is resumed with `null`.
     *
     * @property continuation Coroutine to be resumed in case of cancellation.
     */
    private class AppSetIdCancelListener(
        private val continuation: CancellableContinuation<String?>
    ) : OnCanceledListener {
        /**
         * A canceled task yields null rather than an exception, so it is cached like any other
         * missing ID.
         */
        override fun onCanceled() {
            if (continuation.isActive) {
                continuation.resume(null)
            }
        }
    }
}

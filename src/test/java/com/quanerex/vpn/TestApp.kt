/*
 * Supplies what every test shares. setUp starts StubApiServer once per JVM and resets its version,
 * clears the recorded events, grants the notification permission, installs the image loader,
 * resets ServerManager and makes the app's HTTP calls run on the calling thread. The account
 * helpers call the app's own Retrofit API synchronously and write SessionManager as a login would.
 * launch records each scenario so tearDown can close them all, and the compose extensions poll the
 * UI until a condition or a text holds.
 */
package com.quanerex.vpn

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quanerex.vpn.activity.MainActivity
import com.quanerex.vpn.models.AuthResponse
import com.quanerex.vpn.models.SignupRequest
import com.quanerex.vpn.network.RetrofitInstance
import com.quanerex.vpn.stub.OfflineImages
import com.quanerex.vpn.stub.StubApiServer
import com.quanerex.vpn.utils.ServerManager
import com.quanerex.vpn.utils.SessionManager
import io.appmetrica.analytics.AppMetrica
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/** Shared setup: the stub server, offline images, fresh singletons, and accounts made through the app's API. */
object TestApp {
    /**
     * Together with the nano time, this keeps emails unique for the JVM's life, over which the
     * server keeps every account and answers a known email with 409.
     */
    private val counter = AtomicInteger()

    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun setUp(): Application {
        // start() builds the server only once; the version is set again because a test may change
        // it.
        StubApiServer.start().version = "2.3.0"
        AppMetrica.events.clear()
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        OfflineImages.install(app)
        ServerManager.reset()
        runCallsOnCallersThread()
        return app
    }

    /**
     * On a device a screen's coroutine goes back to the main thread after a call; the compose test
     * dispatcher would instead go on in OkHttp's thread, where navigation throws. So the app's calls
     * run on the thread that makes them.
     */
    private fun runCallsOnCallersThread() {
        // The static field behind RetrofitInstance's private client, read by reflection.
        val client = RetrofitInstance::class.java.getDeclaredField("client")
            .apply { isAccessible = true }.get(null) as OkHttpClient
        // OkHttp's Dispatcher creates its own executor only while this field is null, so setting
        // it makes every enqueued call run through CallersThread.
        Dispatcher::class.java.getDeclaredField("executorServiceOrNull")
            .apply { isAccessible = true }.set(client.dispatcher, CallersThread)
    }

    /**
     * Runs each task at once on the caller's thread and never reports itself shut down, so OkHttp
     * keeps handing it calls.
     */
    private object CallersThread : AbstractExecutorService() {
        override fun execute(command: Runnable) = command.run()
        override fun shutdown() = Unit
        override fun shutdownNow(): List<Runnable> = emptyList()
        override fun isShutdown() = false
        override fun isTerminated() = false
        override fun awaitTermination(timeout: Long, unit: TimeUnit) = false
    }

    fun newEmail() = "user${counter.incrementAndGet()}.${System.nanoTime()}@example.com"

    fun signUp(email: String = newEmail(), password: String = "secret1"): AuthResponse = runBlocking {
        // body() is null for an error answer, so a refused signup throws here; a known email gives
        // 409 and an empty password gives 400.
        RetrofitInstance.api.signup(SignupRequest(email, password)).body()!!
    }

    /** A stored session, as a completed login leaves it. */
    fun loggedIn(auth: AuthResponse = signUp()): AuthResponse {
        SessionManager(app).apply {
            saveAuthToken(auth.token)
            saveUserData(auth.user)
            setLoggedIn(true)
        }
        return auth
    }

    /**
     * Every launched scenario, so tearDown can close the ones a test leaves open.
     */
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    /** A stored session of an account that the stub has given a subscription of the given days. */
    fun paidUser(days: Int = 30): AuthResponse {
        val auth = signUp()
        StubApiServer.activateDays(auth.user.email, days)
        // Read back after activation, so the stored user carries the active subscription.
        val user = runBlocking { RetrofitInstance.api.getUserInfo("Token ${auth.token}").body()!! }
        return loggedIn(auth.copy(user = user))
    }

    fun launch(intent: Intent = Intent(app, MainActivity::class.java)): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(intent).also { scenarios += it }

    fun tearDown() {
        scenarios.forEach { it.close() }
        scenarios.clear()
    }

    /** The activities started since the last call, in order. */
    fun startedActivities(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Runs what the main looper still holds once a test and its compose rule are done, before
     * Robolectric clears it: Compose's UI dispatcher waits on its posts, and once one is cleared the
     * global snapshot's changes are never applied again, so no later test gets idle.
     */
    class DrainMainLooper : ExternalResource() {
        override fun after() = shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits on real work; a test that drives the clock itself still gets frames meanwhile. */
    fun ComposeTestRule.waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) =
        waitUntil(timeoutMillis) {
            // With autoAdvance off, frames come only when stepped by hand, so one frame is stepped
            // on each poll.
            if (!mainClock.autoAdvance) mainClock.advanceTimeByFrame()
            // Lets pending compose work settle before the condition is read.
            waitForIdle()
            condition()
        }

    fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) {
        try {
            // Matches substrings, so text inside a longer label counts.
            waitFor(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: Throwable) {
            // On timeout, the failure carries the semantics tree, 30 levels deep, to show what was
            // on screen.
            throw AssertionError("No \"$text\" on screen:\n" + onRoot().printToString(maxDepth = 30), e)
        }
    }
}

/*
 * Runs SubscriptionCheckJobService by hand against accounts whose remaining time StubApiServer
 * sets, then checks the posted notification, the next scheduled check and where a tap on the
 * notification leads. userWithHoursLeft sets the remaining time and stores the session the job
 * reads, and runJob starts the job, waits for it, then runs each NotificationService it started,
 * so every test calls them in that order. Robolectric's shadows expose the posted notifications
 * and the pending job.
 */
package com.quanerex.vpn

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.core.app.NotificationCompat
import com.quanerex.vpn.TestApp.waitForText
import com.quanerex.vpn.models.AuthResponse
import com.quanerex.vpn.network.RetrofitInstance
import com.quanerex.vpn.service.JobSchedulerUtil
import com.quanerex.vpn.service.NotificationService
import com.quanerex.vpn.service.SubscriptionCheckJobService
import com.quanerex.vpn.stub.StubApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NotificationsTest : AppTest() {
    /**
     * Getters, so each access asks the application of the running test.
     */
    private val jobScheduler get() = TestApp.app.getSystemService(JobScheduler::class.java)!!
    private val notifications get() = TestApp.app.getSystemService(NotificationManager::class.java)!!

    private fun userWithHoursLeft(hours: Long, auth: AuthResponse = TestApp.signUp()): AuthResponse {
        // The end lies one minute short of the hours asked: for 20 that is 72,000,000 - 60,000 =
        // 71,940,000 ms, or 19 h 59 min, which is under both the 20-hour mark and a day.
        StubApiServer.activate(auth.user.email, hours * 60 * 60 * 1000 - 60_000)
        // Read back so the stored session carries the new end date; without an auth argument each
        // call signs up a fresh account.
        val user = runBlocking { RetrofitInstance.api.getUserInfo("Token ${auth.token}").body()!! }
        return TestApp.loggedIn(auth.copy(user = user))
    }

    /** Runs the job as the system would, then the notification services it starts, which stop themselves. */
    private fun runJob(): List<NotificationService> {
        val job = Robolectric.buildService(SubscriptionCheckJobService::class.java).create().get()
        job.onStartJob(null)
        // jobFinished may come after onStartJob returns, so this polls every 20 ms for up to 5 s;
        // past the deadline it goes on and leaves the outcome to the assertions.
        val deadline = System.currentTimeMillis() + 5_000
        while (!shadowOf(job).isJobFinished && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // nextStartedService removes each intent it returns, so this drains them; every service
        // gets create, one start command and destroy.
        return generateSequence { shadowOf(TestApp.app).nextStartedService }.map {
            Robolectric.buildService(NotificationService::class.java, it).create().startCommand(0, 1).destroy().get()
        }.toList()
    }

    /**
     * Throws when nothing has been posted.
     */
    private fun latestText() =
        shadowOf(notifications).allNotifications.last().extras.getString(NotificationCompat.EXTRA_TEXT)

    @Test
    fun underADayNotifiesSchedulesTheNextCheckAndOpensTariffs() {
        userWithHoursLeft(20)
        // Started with startForegroundService(), the service goes foreground as it must.
        assertNotEquals(0, shadowOf(runJob().single()).lastForegroundNotificationId)
        val notification = shadowOf(notifications).allNotifications.single()
        assertEquals("❗ Подписка QuaneRex истекает", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Осталось меньше дня до конца подписки. Продлите сейчас для непрерывного доступа.", latestText())
        // Under a day, the next check comes in one hour, 3,600,000 ms.
        assertEquals(60 * 60 * 1000L, shadowOf(jobScheduler).getPendingJob(SubscriptionCheckJobService.JOB_ID)!!.minLatencyMillis)

        // The notification's content intent is launched as a tap would launch it, and it lands on
        // the payment screen.
        val scenario = TestApp.launch(shadowOf(notification.contentIntent).savedIntent)
        compose.waitForText("Способ оплаты")
        // A recreation (rotation) keeps the tab the user went to.
        compose.onNodeWithContentDescription("Подключение").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForText("Самые быстрые серверы")
        scenario.recreate()
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForText("Самые быстрые серверы")
    }

    @Test
    fun underTwelveHoursSaysSoAndChecksMoreOften() {
        userWithHoursLeft(8)
        runJob()
        assertEquals("Осталось меньше 12 часов. Продлите сейчас для непрерывного доступа.", latestText())
        // Under 12 hours, the next check comes in 30 minutes, 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, shadowOf(jobScheduler).getPendingJob(SubscriptionCheckJobService.JOB_ID)!!.minLatencyMillis)
    }

    @Test
    fun renewalBeforeTheEndLetsTheNextExpiryNotifyAgain() {
        val auth = userWithHoursLeft(20)
        runJob()
        userWithHoursLeft(30 * 24, auth)
        runJob()
        userWithHoursLeft(22, auth)
        runJob()
        // Three runs but two notifications: the 30-day run posts nothing, and the later 22-hour
        // run posts again.
        assertEquals(2, shadowOf(notifications).allNotifications.size)
    }

    @Test
    fun endedSubscriptionCancelsTheJobAndClearsItsFlags() {
        val auth = TestApp.signUp()
        // isActive stays true, so only the past end date marks the subscription as over.
        val ended = auth.user.subscription.copy(isActive = true, endDate = "2020-01-01T00:00:00Z")
        TestApp.loggedIn(auth.copy(user = auth.user.copy(subscription = ended)))
        // commit() writes at once, so the job sees the flag it must clear.
        TestApp.app.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().putBoolean("notified_24", true).commit()
        // A pending job is needed so that its cancellation can show.
        JobSchedulerUtil.scheduleSubscriptionCheckWithDelay(TestApp.app, 60_000)
        runJob()
        assertNull(shadowOf(jobScheduler).getPendingJob(SubscriptionCheckJobService.JOB_ID))
        assertTrue(TestApp.app.getSharedPreferences("notifications", Context.MODE_PRIVATE).all.isEmpty())
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }

    @Test
    fun startingTheAppLoggedInSchedulesTheCheck() {
        TestApp.paidUser()
        // Storing a session schedules nothing; the launch does.
        assertNull(shadowOf(jobScheduler).getPendingJob(SubscriptionCheckJobService.JOB_ID))
        TestApp.launch()
        compose.waitForText("Самые быстрые серверы")
        assertNotNull(shadowOf(jobScheduler).getPendingJob(SubscriptionCheckJobService.JOB_ID))
    }
}

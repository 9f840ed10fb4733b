/*
 * Runs as a scheduled job that reads the stored user's subscription, computes whole hours until
 * its end, and starts NotificationService to post expiry warnings. The warnings are limited by
 * flags in the "notifications" shared preferences. onStartJob hands the work to an IO coroutine
 * and reports the job finished once the check returns. Each check either schedules the next run
 * through JobSchedulerUtil, with a delay that shrinks as expiry nears, or cancels the check when
 * the subscription has ended or is inactive.
 */
package com.quanerex.vpn.service

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.util.Log
import com.quanerex.vpn.utils.SessionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubscriptionCheckJobService : JobService() {

    companion object {
        const val JOB_ID = 1001
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d("SubscriptionCheck", "Job started")
        // Returning true below keeps the job running until jobFinished. That call passes false
        // because the next run is scheduled explicitly inside checkSubscription.
        CoroutineScope(Dispatchers.IO).launch {
            checkSubscription(params)
            jobFinished(params, false)
        }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // False means the system does not retry a run it stopped early.
        return false
    }

    private fun checkSubscription(params: JobParameters?) {
        val sessionManager = SessionManager(this)
        val user = sessionManager.getUserData()
        val subscription = user?.subscription

        if (subscription?.isActive == true) {
            val endDate = parseDate(subscription.endDate)
            if (endDate != null) {
                val now = System.currentTimeMillis()
                val timeLeft = endDate.time - now

                // Integer division truncates toward zero. 23h59m gives 23, and 30 minutes left or
                // 30 minutes past both give 0, which counts as expired below.
                val hoursLeft = (timeLeft / (1000 * 60 * 60)).toInt()
                Log.d("SubscriptionCheck", "Hours left: $hoursLeft")

                val prefs = getSharedPreferences("notifications", Context.MODE_PRIVATE)

                // Each flag allows one notification per window and is reset at expiry or once a
                // renewal gives a day or more again. With 1 to 11 hours left and neither flag set,
                // both notifications fire in one run under the same id, so the second replaces the
                // first.
                if (hoursLeft >= 24) {
                    prefs.edit().clear().apply()
                }

                // The range is 1 to 23 hours inclusive; the 12-hour block below is 1 to 11, so
                // exactly 12 hours only gets the day warning.
                if (hoursLeft in 1 until 24) {
                    val lastShown = prefs.getBoolean("notified_24", false)
                    if (!lastShown) {
                        Log.d("SubscriptionCheck", "Showing <24 hour notification")
                        showNotification(hoursLeft)
                        prefs.edit().putBoolean("notified_24", true).apply()
                    }
                }

                if (hoursLeft in 1..11) {
                    val lastShown = prefs.getBoolean("notified_12", false)
                    if (!lastShown) {
                        Log.d("SubscriptionCheck", "Showing <12 hour notification")
                        showNotification(hoursLeft)
                        prefs.edit().putBoolean("notified_12", true).apply()
                    }
                }

                if (hoursLeft > 0) {
                    scheduleNextCheck(hoursLeft)
                } else {
                    JobSchedulerUtil.cancelSubscriptionCheck(this)
                    prefs.edit().clear().apply()
                }
            } else {
                Log.e("SubscriptionCheck", "Failed to parse end date")
            }
        } else {
            Log.d("SubscriptionCheck", "No active subscription found")
            JobSchedulerUtil.cancelSubscriptionCheck(this)
        }
    }

    private fun showNotification(hoursLeft: Int) {
        // The flag is true at exactly 12 hours, one hour wider than the 1-to-11 window used by the
        // caller's second warning.
        val isCritical = hoursLeft <= 12
        val notificationIntent = Intent(this, NotificationService::class.java).apply {
            putExtra("hoursLeft", hoursLeft)
            putExtra("isCritical", isCritical)
        }
        // Only a foreground-service start is used here. The started service must call
        // startForeground promptly, which its onCreate does.
        startForegroundService(notificationIntent)
    }

    /**
     * Formats are tried in order and the first successful parse wins. A string with milliseconds
     * fails the first pattern at the dot and matches the second, while a date-only string falls
     * through to midnight. The quoted Z is matched literally, so the UTC zone set below is what
     * makes the result UTC. Any failure yields null instead of throwing.
     */
    private fun parseDate(dateString: String): Date? {
        return try {
            val formats = listOf(
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd"
            )
            formats.firstNotNullOfOrNull { formatString ->
                try {
                    val sdf = SimpleDateFormat(formatString, Locale.getDefault())
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    sdf.parse(dateString)
                } catch (e: Exception) {
                    null
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun scheduleNextCheck(hoursLeft: Int) {
        Log.d("SubscriptionCheck", "Scheduling next check, hours left: $hoursLeft")

        val delay = when {
            // The first true branch picks the delay. 30 hours gives 6 hours; exactly 24 gives 1
            // hour; 12 gives 30 minutes; 6 or fewer gives 15 minutes.
            hoursLeft > 24 -> 6 * 60 * 60 * 1000L
            hoursLeft > 12 -> 60 * 60 * 1000L
            hoursLeft > 6 -> 30 * 60 * 1000L
            else -> 15 * 60 * 1000L
        }

        JobSchedulerUtil.scheduleSubscriptionCheckWithDelay(this, delay)
    }
}

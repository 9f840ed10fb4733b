/*
 * Schedules and cancels a single subscription check through JobScheduler. Both calls use the same
 * JOB_ID, which lets them address the same job.
 */
package com.quanerex.vpn.service

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context

object JobSchedulerUtil {

    /**
     * Replaces any pending check with one that runs after delayMs.
     */
    fun scheduleSubscriptionCheckWithDelay(context: Context, delayMs: Long) {
        // The only constraint is a minimum latency. The job runs no sooner than delayMs and may
        // run later, whenever the system chooses.
        val jobInfo = JobInfo.Builder(
            SubscriptionCheckJobService.JOB_ID,
            ComponentName(context, SubscriptionCheckJobService::class.java)
        )
            .setMinimumLatency(delayMs)
            .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(jobInfo)
    }

    /**
     * Cancels by the shared id and does nothing if no job is pending.
     */
    fun cancelSubscriptionCheck(context: Context) {
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(SubscriptionCheckJobService.JOB_ID)
    }
}

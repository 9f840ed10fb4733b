/*
 * Posts one subscription-expiry notice for the hour count passed in the start intent, then stops
 * itself. onCreate sets up a low-importance channel and enters the foreground with a bare notice,
 * so the service is in the foreground before any start command is handled. onStartCommand reads
 * the extras, stops without posting when no positive hour count arrived, and otherwise builds the
 * notice on a separate high-importance channel. Tapping the notice opens MainActivity in a fresh
 * task with an extra naming the tariffs tab.
 */
package com.quanerex.vpn.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.quanerex.vpn.R
import com.quanerex.vpn.activity.MainActivity

class NotificationService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra gives -1, which takes the early-stop branch below, so
        // nothing is posted.
        val hoursLeft = intent?.getIntExtra("hoursLeft", -1) ?: -1
        // When the extra is absent, the flag is derived the same way the job derives it: true for
        // 12 hours or fewer.
        val isCritical = intent?.getBooleanExtra("isCritical", hoursLeft <= 12) ?: (hoursLeft <= 12)
        if (hoursLeft <= 0) {
            stopSelf()
            return START_NOT_STICKY
        }
        showNotification(hoursLeft, isCritical)
        stopSelf()
        // START_NOT_STICKY: each start carries its own data, so the system is not asked to
        // recreate the service with a null intent after a kill.
        return START_NOT_STICKY
    }

    private fun createServiceChannel() {
        val channelId = "service_channel"
        val channelName = "Service"
        val importance = NotificationManager.IMPORTANCE_LOW

        val channel = NotificationChannel(channelId, channelName, importance)
        val manager = getSystemService(NotificationManager::class.java)
        // The !! throws if the system returns no NotificationManager.
        manager!!.createNotificationChannel(channel)
    }

    override fun onCreate() {
        super.onCreate()

        createServiceChannel()
        // The job starts this service with startForegroundService(), which must be answered with
        // startForeground() within seconds; this quiet notice goes away when the service stops.
        startForeground(1, NotificationCompat.Builder(this, "service_channel").setSmallIcon(R.mipmap.logo).build())
    }

    private fun showNotification(hoursLeft: Int, isCritical: Boolean) {
        createNotificationChannel()

        val intent = Intent(this, MainActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
            // also drops any existing back stack of that task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("open_tab", "tariffs")
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notice share one PendingIntent,
        // whose extras are replaced by the latest ones; FLAG_IMMUTABLE is required from Android
        // 12.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val title = "❗ Подписка QuaneRex истекает"
        // The first matching branch wins: 8 hours gives the under-12-hours text, and 20 hours
        // gives the under-a-day text.
        val message = when {
            hoursLeft <= 0 -> "Подписка истекла! Продлите сейчас!"
            hoursLeft <= 12 -> "Осталось меньше 12 часов. Продлите сейчас для непрерывного доступа."
            else -> "Осталось меньше дня до конца подписки. Продлите сейчас для непрерывного доступа."
        }

        // Приоритет в зависимости от времени до истечения
        val priority = when {
            // For example, 5 hours gives MAX, 10 gives HIGH and 18 gives DEFAULT; on Android 8 and
            // later the channel's importance governs instead.
            hoursLeft <= 6 -> NotificationCompat.PRIORITY_MAX
            hoursLeft <= 12 -> NotificationCompat.PRIORITY_HIGH
            else -> NotificationCompat.PRIORITY_DEFAULT
        }

        val notification = NotificationCompat.Builder(this, "subscription_channel")
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.mipmap.logo)
            .setPriority(priority)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .apply {
                // Вибрация зависит от срочности
                if (hoursLeft <= 12) {
                    // Три вибрации
                    setVibrate(longArrayOf(0, 500, 250, 500, 250, 500))
                } else {
                    // Две вибрации
                    setVibrate(longArrayOf(0, 500, 250, 500))
                }
            }
            .build()

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The id changes with the hour count, for example 20 hours gives 1021. Notices for
        // different hours therefore stay as separate entries, while a second notice for the same
        // hour replaces the first; none of these ids clashes with the foreground notice's id 1.
        val notificationId = 1001 + hoursLeft
        notificationManager.notify(notificationId, notification)
    }

    private fun createNotificationChannel() {
        val name = "Уведомления о подписке"
        val descriptionText = "Уведомления об истечении срока подписки"
        val importance = NotificationManager.IMPORTANCE_HIGH
        // This runs before every notice. Creating a channel whose id already exists only updates
        // its name and description, so a user's changes to importance or vibration are kept.
        val channel = NotificationChannel("subscription_channel", name, importance).apply {
            description = descriptionText
            enableVibration(true)
            // On Android 8 and later this channel pattern is what vibrates, and the per-notice
            // setVibrate above applies only on older versions.
            vibrationPattern = longArrayOf(0, 500, 250, 500)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}

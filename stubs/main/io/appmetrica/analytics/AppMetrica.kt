// Stand-in for the AppMetrica analytics SDK: the real one rejects the placeholder API key that
// MainActivity holds before the app can start. It sends nothing; it logs each event and keeps it in
// memory. Only the members that the app calls.
package io.appmetrica.analytics

import android.app.Application
import android.content.Context
import android.util.Log

class AppMetricaConfig private constructor(val apiKey: String, val logs: Boolean) {
    class Builder(private val apiKey: String) {
        private var logs = false

        fun withLogs(): Builder = apply { logs = true }

        fun build(): AppMetricaConfig = AppMetricaConfig(apiKey, logs)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String): Builder = Builder(apiKey)
    }
}

object AppMetrica {
    private const val TAG = "AppMetrica"
    private var config: AppMetricaConfig? = null
    val events: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    @JvmStatic
    fun activate(context: Context, config: AppMetricaConfig) {
        this.config = config
    }

    /**
     * Empty here, while the real SDK registers activity lifecycle callbacks to track sessions
     * automatically.
     */
    @JvmStatic
    fun enableActivityAutoTracking(application: Application) {
    }

    @JvmStatic
    fun reportEvent(eventName: String) {
        events.add(eventName)
        if (config?.logs == true) Log.d(TAG, "event: $eventName")
    }
}

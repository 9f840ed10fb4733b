/*
 * Keeps one process-wide list of VPN servers and a made-up ping for each server name. initialize
 * fills the list from the session cache, or else from the API on an IO coroutine, and falls back
 * to a built-in sample list. Pings are never measured. Each one is a per-country estimate plus
 * random jitter, rebuilt whenever the list is replaced. The query methods copy those pings onto
 * the servers they return. The list and ping map are plain fields, written from the IO coroutine
 * and read from callers.
 */
package com.quanerex.vpn.utils

import android.content.Context
import com.quanerex.vpn.models.Server
import com.quanerex.vpn.network.RetrofitInstance
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ServerManager {
    private var servers: List<Server> = emptyList()
    /**
     * Set to true only when the list came from the cache or the API; the sample fallback and reset
     * leave it false.
     */
    private var initialized = false

    // Пинги будут генерироваться примерными
    private val pingResults = mutableMapOf<String, Int>()
    /**
     * Seeded with the current time, so the jitter differs on each process start.
     */
    private val random = Random(System.currentTimeMillis())

    // Примерные пинги по коду страны
    private val estimatedPings = mapOf(
        "US" to 102,  // США
        "UK" to 51,   // Великобритания
        "GB" to 51,   // Великобритания (альтернативный код)
        "DE" to 38,   // Германия
        "FR" to 47,   // Франция
        "NL" to 43,   // Нидерланды
        "CA" to 110,  // Канада
        "JP" to 153,  // Япония
        "AU" to 213,  // Австралия
        "SG" to 128,  // Сингапур
        "BR" to 170,  // Бразилия
        "PL" to 34,   // Польша
        "SE" to 43,   // Швеция
        "FI" to 38,   // Финляндия
        "AT" to 47    // Австрия
    )

    /**
     * onComplete runs at once on the caller's thread when data is in memory or cached, but later
     * on Main after an API call. It gets true only when real servers were loaded.
     */
    fun initialize(context: Context, token: String, onComplete: (Boolean) -> Unit) {
        // Если уже есть данные, используем их сразу
        if (initialized && servers.isNotEmpty()) {
            // The caller is answered from the list already in memory; the refresh is started
            // afterwards and is not awaited.
            onComplete(true)
            // Фоновое обновление
            SessionManager(context).refreshServersSilently(token)
            return
        }

        // Пробуем загрузить из кэша
        val sessionManager = SessionManager(context)
        val cachedServers = sessionManager.getCachedServers()

        if (cachedServers.isNotEmpty()) {
            servers = cachedServers
            // Pings are rebuilt before initialized becomes true, so readers never see a new list
            // with old pings.
            generateEstimatedPings()
            initialized = true
            onComplete(true)

            // Фоновое обновление
            sessionManager.refreshServersSilently(token)
            sessionManager.refreshUserDataSilently(token)
            return
        }

        // Если кэша нет, загружаем с API
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The API expects the token in "Token <token>" form.
                val response = RetrofitInstance.api.getVpnServers("Token $token")
                if (response.isSuccessful && response.body() != null) {
                    val apiServers = response.body()!!
                    if (apiServers.isNotEmpty()) {
                        servers = apiServers
                        // Saving the API result lets the next cold start take the cache path
                        // instead of the network.
                        sessionManager.saveCachedServers(servers)
                        generateEstimatedPings()
                        initialized = true
                        withContext(Dispatchers.Main) {
                            onComplete(true)
                        }
                    } else {
                        // The fallback list is shown but leaves the manager uninitialized, so a
                        // later initialize call tries the API again.
                        useFallbackServers()
                        withContext(Dispatchers.Main) {
                            onComplete(false)
                        }
                    }
                } else {
                    useFallbackServers()
                    withContext(Dispatchers.Main) {
                        onComplete(false)
                    }
                }
            } catch (e: Exception) {
                useFallbackServers()
                withContext(Dispatchers.Main) {
                    onComplete(false)
                }
            }
        }
    }

    private fun useFallbackServers() {
        servers = getSampleServers()
        generateEstimatedPings()
        initialized = false
    }

    private fun generateEstimatedPings() {
        pingResults.clear()
        for (server in servers) {
            val basePing = estimatedPings[server.country] ?: 50
            // Добавляем небольшую случайность (±5ms)
            val randomVariation = random.nextInt(-5, 6)
            val finalPing = (basePing + randomVariation).coerceAtLeast(10)
            // Keyed by name, so servers that share a name share one ping.
            pingResults[server.name] = finalPing
        }
    }

    fun getServers(): List<Server> = servers

    /**
     * Returns copies and leaves the stored servers untouched; a name with no ping entry gets 50.
     */
    fun getServersWithPings(): List<Server> {
        return servers.map { server ->
            server.copy(ping = pingResults[server.name] ?: 50)
        }
    }

    /**
     * sortedBy is stable, so equal pings keep list order; a count larger than the list returns all
     * servers.
     */
    fun getFastestServers(count: Int = 3): List<Server> {
        return getServersWithPings()
            .sortedBy { it.ping }
            .take(count)
    }

    /**
     * Returns null when no servers are loaded, as does getFastestServer.
     */
    fun getRandomServer(): Server? {
        return getServersWithPings().randomOrNull()
    }

    fun getFastestServer(): Server? {
        return getServersWithPings().minByOrNull { it.ping }
    }

    /**
     * Only clears memory. The next initialize can still take the cache path.
     */
    fun reset() {
        servers = emptyList()
        pingResults.clear()
        initialized = false
    }

    fun isInitialized(): Boolean = initialized

    /**
     * Any ping these entries carry is replaced by the generated estimate in getServersWithPings.
     */
    private fun getSampleServers(): List<Server> {
        return listOf(
            Server("Германия", "DE", "203.0.113.10", "de.node.example", 1000, 0, 38),
            Server("Франция", "FR", "203.0.113.10", "fr.node.example", 1000, 0, 47),
            Server("Нидерланды", "NL", "203.0.113.20", "nl.node.example", 1000, 0, 43),
            Server("Швеция", "SE", "203.0.113.10", "se.node.example", 1000, 0, 43),
            Server("Великобритания", "UK", "203.0.113.20", "uk.node.example", 1000, 0, 51),
            Server("США", "US", "203.0.113.20", "us.node.example", 1000, 0, 102)
        )
    }
}

/*
 * Keeps the signed-in session in one private SharedPreferences file: token, user, selected server,
 * subscription link, cached server list and a VPN usage timer. Objects are stored as Gson JSON
 * strings and parsed back when read. Network refreshes run on IO coroutines through
 * RetrofitInstance and write their results through the same save methods, so later reads see them.
 * The timer is a start timestamp set by onVpnConnected and added to a running total by
 * onVpnDisconnected, and the elapsed and formatted getters read both.
 */
package com.quanerex.vpn.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.quanerex.vpn.models.Server
import com.quanerex.vpn.models.User
import com.quanerex.vpn.network.RetrofitInstance
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SessionManager(context: Context) {
    /**
     * Every key in the companion object lives in this one file.
     */
    private var prefs: SharedPreferences = context.getSharedPreferences("ARK_VPN_SESSION", Context.MODE_PRIVATE)
    private val gson = Gson()

    companion object {
        private const val USER_TOKEN = "user_token"
        private const val USER_DATA = "user_data"
        private const val IS_LOGGED_IN = "is_logged_in"
        private const val SELECTED_SERVER = "selected_server"
        private const val SUBSCRIPTION_LINK = "subscription_link"
        private const val CACHED_SERVERS = "cached_servers"
        private const val VPN_CONNECTED_AT = "vpn_connected_at"
        private const val VPN_TOTAL_SECONDS = "vpn_total_seconds"
        private const val TAG = "SessionManager"
    }

    fun saveAuthToken(token: String) {
        val editor = prefs.edit()
        editor.putString(USER_TOKEN, token)
        editor.apply()
    }

    /**
     * Returns null until a token is saved, and again after clearSession.
     */
    fun fetchAuthToken(): String? {
        return prefs.getString(USER_TOKEN, null)
    }

    fun saveUserData(user: User) {
        val editor = prefs.edit()
        val userJson = gson.toJson(user)
        editor.putString(USER_DATA, userJson)
        editor.apply()
    }

    /**
     * The user is parsed from JSON on each call, so each call returns a new object.
     */
    fun getUserData(): User? {
        val userJson = prefs.getString(USER_DATA, null)
        return if (userJson != null) {
            gson.fromJson(userJson, User::class.java)
        } else {
            null
        }
    }

    fun setLoggedIn(isLoggedIn: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(IS_LOGGED_IN, isLoggedIn)
        editor.apply()
    }

    fun isLoggedIn(): Boolean {
        return prefs.getBoolean(IS_LOGGED_IN, false)
    }

    fun saveSelectedServer(server: Server) {
        val editor = prefs.edit()
        val serverJson = gson.toJson(server)
        editor.putString(SELECTED_SERVER, serverJson)
        editor.apply()
    }

    fun getSelectedServer(): Server? {
        val serverJson = prefs.getString(SELECTED_SERVER, null)
        return if (serverJson != null) {
            gson.fromJson(serverJson, Server::class.java)
        } else {
            null
        }
    }

    /**
     * One edit removes all six keys, so apply commits them together and writes to disk
     * asynchronously.
     */
    fun clearSession() {
        val editor = prefs.edit()
        editor.remove(USER_TOKEN)
        editor.remove(USER_DATA)
        editor.remove(IS_LOGGED_IN)
        editor.remove(SELECTED_SERVER)
        editor.remove(SUBSCRIPTION_LINK)
        editor.remove(CACHED_SERVERS)
        editor.apply()
    }

    fun saveSubscriptionLink(link: String) {
        prefs.edit().putString(SUBSCRIPTION_LINK, link).apply()
    }

    fun getSubscriptionLink(): String? {
        return prefs.getString(SUBSCRIPTION_LINK, null)
    }

    fun saveCachedServers(servers: List<Server>) {
        prefs.edit().putString(CACHED_SERVERS, gson.toJson(servers)).apply()
    }

    fun getCachedServers(): List<Server> {
        val serversJson = prefs.getString(CACHED_SERVERS, null) ?: return emptyList()
        // The anonymous TypeToken subclass keeps the List<Server> element type at runtime; a plain
        // List class would not tell Gson to build Server objects.
        return gson.fromJson(serversJson, object : TypeToken<List<Server>>() {}.type)
    }

    /**
     * Loads the user with the stored token and saves it with its subscription link; the callback
     * runs on the main thread with the outcome.
     */
    fun initializeUserData(callback: (Boolean) -> Unit) {
        // The token is read on the calling thread before the coroutine starts.
        val token = fetchAuthToken()
        CoroutineScope(Dispatchers.IO).launch {
            // The && short-circuits, so a missing token gives false without a network call.
            val success = token != null && loadUserData(token)
            // Posting to the main looper lets the callback touch the UI whatever thread the
            // coroutine finished on.
            Handler(Looper.getMainLooper()).post { callback(success) }
        }
    }

    fun refreshUserDataSilently(token: String) {
        // The Boolean result is ignored, and a failure shows up only in the log.
        CoroutineScope(Dispatchers.IO).launch { loadUserData(token) }
    }

    /**
     * A failed or empty answer keeps the cached list.
     */
    fun refreshServersSilently(token: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The header value is the stored token with a "Token " prefix, the same form
                // loadUserData sends.
                val response = RetrofitInstance.api.getVpnServers("Token $token")
                val servers = response.body()
                // An empty list counts the same as a failed response.
                if (response.isSuccessful && !servers.isNullOrEmpty()) {
                    saveCachedServers(servers)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Server refresh failed: ${e.message}")
            }
        }
    }

    private suspend fun loadUserData(token: String): Boolean {
        return try {
            val response = RetrofitInstance.api.getUserInfo("Token $token")
            val user = response.body()
            if (response.isSuccessful && user != null) {
                saveUserData(user)
                // A null link leaves the previously saved link in place instead of clearing it.
                user.subscriptionLink?.let { saveSubscriptionLink(it) }
                true
            } else {
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "User data refresh failed: ${e.message}")
            false
        }
    }

    fun onVpnConnected() {
        // A start time in epoch milliseconds; its presence is what isVpnTimerRunning checks.
        prefs.edit().putLong(VPN_CONNECTED_AT, System.currentTimeMillis()).apply()
    }

    /**
     * Adds the finished session to the total time spent in the VPN.
     */
    fun onVpnDisconnected() {
        // Example: a stored total of 120 and a session started 90 s ago gives 210. With no timer
        // running, 0 is added.
        val total = prefs.getLong(VPN_TOTAL_SECONDS, 0L) + getConnectionElapsedSeconds()
        // Removing the start time stops the timer, so a second disconnect adds nothing.
        prefs.edit().putLong(VPN_TOTAL_SECONDS, total).remove(VPN_CONNECTED_AT).apply()
    }

    fun isVpnTimerRunning(): Boolean = prefs.contains(VPN_CONNECTED_AT)

    fun getConnectionElapsedSeconds(): Int {
        val connectedAt = prefs.getLong(VPN_CONNECTED_AT, 0L)
        // A value of 0 means no timer is running.
        if (connectedAt == 0L) return 0
        // Integer division drops partial seconds, so 2500 ms gives 2.
        return ((System.currentTimeMillis() - connectedAt) / 1000).toInt()
    }

    /**
     * All sessions, the running one included, as hours and minutes.
     */
    fun getTotalVpnUsageFormatted(): String {
        // Example: 3725 total seconds gives "1 ч 2 мин", and the leftover 5 seconds are dropped.
        val totalSeconds = prefs.getLong(VPN_TOTAL_SECONDS, 0L) + getConnectionElapsedSeconds()
        return "${totalSeconds / 3600} ч ${(totalSeconds % 3600) / 60} мин"
    }
}

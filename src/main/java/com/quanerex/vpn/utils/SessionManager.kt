package com.quanerex.vpn.utils

import android.content.Context
import android.content.SharedPreferences
import com.quanerex.vpn.models.Server
import com.quanerex.vpn.models.User
import com.google.gson.Gson

/**
 * Session state lives in one private preferences file, and objects are stored as Gson JSON
 * strings.
 */
class SessionManager(context: Context) {
    private var prefs: SharedPreferences = context.getSharedPreferences("ARK_VPN_SESSION", Context.MODE_PRIVATE)
    private val gson = Gson()

    companion object {
        private const val USER_TOKEN = "user_token"
        private const val USER_DATA = "user_data"
        private const val IS_LOGGED_IN = "is_logged_in"
        private const val SELECTED_SERVER = "selected_server"
    }

    fun saveAuthToken(token: String) {
        val editor = prefs.edit()
        editor.putString(USER_TOKEN, token)
        editor.apply()
    }

    fun fetchAuthToken(): String? {
        return prefs.getString(USER_TOKEN, null)
    }

    fun saveUserData(user: User) {
        val editor = prefs.edit()
        val userJson = gson.toJson(user)
        editor.putString(USER_DATA, userJson)
        editor.apply()
    }

    fun getUserData(): User? {
        val userJson = prefs.getString(USER_DATA, null)
        return if (userJson != null) {
            // Malformed stored JSON makes Gson throw here instead of returning null.
            gson.fromJson(userJson, User::class.java)
        } else {
            null
        }
    }

    /**
     * This flag is stored apart from the token, so saving a token never sets it.
     */
    fun setLoggedIn(isLoggedIn: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(IS_LOGGED_IN, isLoggedIn)
        editor.apply()
    }

    /**
     * Returns false when never set or after clearSession.
     */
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
     * One edit removes all four keys, so apply commits them together and writes to disk
     * asynchronously.
     */
    fun clearSession() {
        val editor = prefs.edit()
        editor.remove(USER_TOKEN)
        editor.remove(USER_DATA)
        editor.remove(IS_LOGGED_IN)
        editor.remove(SELECTED_SERVER)
        editor.apply()
    }
}

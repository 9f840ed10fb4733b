/*
 * The server call is skipped when no token is stored. Local clearing and onDone always run after
 * the call returns or fails.
 */
package com.quanerex.vpn.ui.screens

import android.util.Log
import com.quanerex.vpn.network.RetrofitInstance
import com.quanerex.vpn.utils.ServerManager
import com.quanerex.vpn.utils.SessionManager

/**
 * Logs out on the server, then locally; a failed call still logs out locally.
 */
suspend fun logoutUser(sessionManager: SessionManager, onDone: () -> Unit) {
    sessionManager.fetchAuthToken()?.let { token ->
        try {
            // The token is sent with the "Token " prefix in the authorization argument.
            RetrofitInstance.api.logout("Token $token")
        } catch (e: Exception) {
            Log.e("Logout", "Logout call failed: ${e.message}")
        }
    }
    sessionManager.clearSession()
    ServerManager.reset()
    onDone()
}

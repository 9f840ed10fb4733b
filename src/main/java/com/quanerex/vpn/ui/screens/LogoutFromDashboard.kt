package com.quanerex.vpn.ui.screens

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.quanerex.vpn.utils.SessionManager

import io.appmetrica.analytics.AppMetrica

suspend fun logoutFromDashboard(sessionManager: SessionManager, context: Context) {
    logoutUser(sessionManager) {
        try {
            // A context that is not an Activity skips both the restart and the event.
            val activity = context as? Activity
            activity?.let {
                // Relaunching the same class, then finishing, leaves a fresh instance.
                val intent = Intent(it, it.javaClass)
                it.startActivity(intent)
                it.finish()
                AppMetrica.reportEvent("Logout")
            }
        } catch (e: Exception) {
            // Ignore
        }
    }
}

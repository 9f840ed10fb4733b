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
                // Relaunching the same class in a cleared task, then finishing, leaves a fresh
                // instance: the activity is singleTask, so a plain intent would reach this one.
                val intent = Intent(it, it.javaClass)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                it.startActivity(intent)
                it.finish()
                AppMetrica.reportEvent("Logout")
            }
        } catch (e: Exception) {
            // Ignore
        }
    }
}

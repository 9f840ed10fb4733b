/*
 * Commands arrive as intents: ACTION_CONNECT opens the tunnel if needed and starts the core, and
 * ACTION_DISCONNECT tears everything down. The config path is stored through setConfigPath and
 * read again on each connect. disconnect, onRevoke and onDestroy all end in closeTunnel, which
 * resets the shared isConnected flag. Start and stop are announced by broadcasts limited to this
 * app's package.
 */
package com.quanerex.vpn.service

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Log
import com.quanerex.vpn.core.ProxyCore
import com.quanerex.vpn.viewmodel.AppListViewModel
import java.io.File
import java.net.InetAddress

/**
 * The VPN: builds the tunnel, leaving out the apps chosen in the app list, and runs the proxy core
 * with the current config file on it.
 */
class TProxyService : VpnService() {

    companion object {
        private const val TAG = "TProxyService"
        const val ACTION_CONNECT = "com.quanerex.vpn.CONNECT"
        const val ACTION_DISCONNECT = "com.quanerex.vpn.DISCONNECT"
        const val ACTION_STARTED = "com.quanerex.vpn.STARTED"
        const val ACTION_STOPPED = "com.quanerex.vpn.STOPPED"
        private const val PREFS_NAME = "vpn_settings"
        private const val KEY_CONFIG_PATH = "config_path"

        /** Whether a tunnel is up, so a screen opened during a session knows it at once. */
        @Volatile
        var isConnected = false
            /**
             * Written only by connect and closeTunnel.
             */
            private set

        /**
         * apply saves in the background. A null path removes the key, so getConfigPath returns
         * null afterwards.
         */
        fun setConfigPath(context: Context, path: String?) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_CONFIG_PATH, path).apply()
        }

        fun getConfigPath(context: Context): String? {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_CONFIG_PATH, null)
        }
    }

    /**
     * The open tunnel descriptor. It is null while down and reused by later connects.
     */
    private var tunnel: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_CONNECT -> connect()
            ACTION_DISCONNECT -> disconnect()
        }
        // Intents with no action or another action are ignored. START_NOT_STICKY means the system
        // does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    private fun connect() {
        try {
            // With no stored path, the exception goes to the catch below, which disconnects.
            val configFile = File(getConfigPath(this) ?: throw IllegalStateException("No config selected"))
            // Another server picked while connected: the core restarts on the new config over the
            // same tunnel.
            if (tunnel != null) ProxyCore.stop()
            // Only the first connect establishes a tunnel; later ones reuse it.
            val descriptor = tunnel ?: establishTunnel()
            tunnel = descriptor
            // If ProxyCore.start throws, the catch runs disconnect, which clears this flag again.
            isConnected = true
            ProxyCore.start(configFile, descriptor)
            sendBroadcast(Intent(ACTION_STARTED).setPackage(packageName))
        } catch (e: Exception) {
            Log.e(TAG, "VPN start failed", e)
            disconnect()
        }
    }

    private fun establishTunnel(): ParcelFileDescriptor {
        val builder = Builder()
            .setSession("QuaneRex")
            .setMtu(1500)
            .addAddress(InetAddress.getByName("10.10.14.1"), 32)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
        // addDisallowedApplication throws for a package that is not installed, which ends connect
        // through its catch.
        for (packageName in AppListViewModel.getBypassedPackages(this)) {
            builder.addDisallowedApplication(packageName)
        }
        // establish returns null when the app has no VPN permission.
        return builder.establish() ?: throw IllegalStateException("VPN permission missing")
    }

    private fun disconnect() {
        closeTunnel()
        sendBroadcast(Intent(ACTION_STOPPED).setPackage(packageName))
        stopSelf()
    }

    /**
     * The system calls this when the user revokes the VPN or another VPN takes over.
     */
    override fun onRevoke() {
        disconnect()
    }

    override fun onDestroy() {
        closeTunnel()
        super.onDestroy()
    }

    /**
     * The core is stopped before its descriptor is closed. The function still works when no tunnel
     * is open.
     */
    private fun closeTunnel() {
        ProxyCore.stop()
        tunnel?.close()
        tunnel = null
        isConnected = false
    }
}

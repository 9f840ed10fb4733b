// Stand-in for the native proxy core (Xray with its tun2socks bridge), a native library that no
// registry serves. It reads the config file it is given and refuses one without a vless outbound,
// holds that config and the tunnel's descriptor and reports running until stopped. It moves no traffic.
package com.quanerex.vpn.core

import android.os.ParcelFileDescriptor
import com.google.gson.JsonParser
import java.io.File

object ProxyCore {
    @Volatile
    private var tunnel: ParcelFileDescriptor? = null

    /** The config that the core runs: read once at start, as a real core does. */
    @Volatile
    var config: String? = null
        private set

    fun start(configFile: File, tunnel: ParcelFileDescriptor) {
        val text = configFile.readText()
        val outbounds = JsonParser.parseString(text).asJsonObject.getAsJsonArray("outbounds")
        require(outbounds?.any { it.asJsonObject.get("protocol")?.asString == "vless" } == true) {
            "No vless outbound in ${configFile.name}"
        }
        this.tunnel = tunnel
        config = text
    }

    fun stop() {
        tunnel = null
        config = null
    }

    fun isRunning(): Boolean = tunnel != null
}

// Stand-in for the VPN tunnel device, which Robolectric lacks: a shadow of VpnService.Builder whose
// establish() hands out one end of a local pipe and which records the apps left out of the tunnel.
// Registered in src/test/resources/robolectric.properties; the app's code stays plain VpnService code.
package com.quanerex.vpn.stub

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter

@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    companion object {
        /** The apps left out of the last tunnel that was established. */
        @JvmStatic
        var lastDisallowedApplications: List<String> = emptyList()
            private set

        @JvmStatic
        @Resetter
        fun reset() {
            lastDisallowedApplications = emptyList()
        }
    }

    @RealObject
    private lateinit var builder: VpnService.Builder
    private val disallowed = mutableListOf<String>()

    /** As on a device, an app that is not installed is refused. */
    @Implementation
    fun addDisallowedApplication(packageName: String): VpnService.Builder {
        RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(packageName, 0)
        disallowed += packageName
        return builder
    }

    @Implementation
    fun establish(): ParcelFileDescriptor {
        lastDisallowedApplications = disallowed.toList()
        // Unlike VpnService.Builder.establish(), which gives null when the app is not prepared,
        // this always returns one pipe end, whose peer is closed at once.
        val (tunnel, peer) = ParcelFileDescriptor.createPipe()
        peer.close()
        return tunnel
    }
}

package com.quanerex.vpn.ui.screens

import com.quanerex.vpn.models.Server
import com.quanerex.vpn.viewmodel.MainViewModel
import io.appmetrica.analytics.AppMetrica
import kotlinx.coroutines.launch

private fun getServers(servers: androidx.compose.runtime.MutableState<List<Server>>): List<Server> = servers.value

private fun setServers(servers: androidx.compose.runtime.MutableState<List<Server>>, value: List<Server>) {
    servers.value = value
}

private fun getIsLoading(isLoading: androidx.compose.runtime.MutableState<Boolean>): Boolean = isLoading.value

private fun setIsLoading(isLoading: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    isLoading.value = value
}

private fun getShowExpiredMessage(showExpiredMessage: androidx.compose.runtime.MutableState<Boolean>): Boolean = showExpiredMessage.value

private fun setShowExpiredMessage(showExpiredMessage: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    showExpiredMessage.value = value
}

private fun getConnectionTime(connectionTime: androidx.compose.runtime.MutableState<Int>): Int = connectionTime.value

private fun setConnectionTime(connectionTime: androidx.compose.runtime.MutableState<Int>, value: Int) {
    connectionTime.value = value
}

private fun getSelectedServer(selectedServer: androidx.compose.runtime.MutableState<Server?>): Server? = selectedServer.value

private fun setSelectedServer(selectedServer: androidx.compose.runtime.MutableState<Server?>, value: Server?) {
    selectedServer.value = value
}

private fun getUserSubscriptionLink(userSubscriptionLink: androidx.compose.runtime.MutableState<String?>): String? = userSubscriptionLink.value

private fun setUserSubscriptionLink(userSubscriptionLink: androidx.compose.runtime.MutableState<String?>, value: String?) {
    userSubscriptionLink.value = value
}

private fun isServiceEnabled(isServiceEnabled: androidx.compose.runtime.State<Boolean>): Boolean = isServiceEnabled.value

private fun isControlMenuClickable(controlMenuClickable: androidx.compose.runtime.State<Boolean>): Boolean = controlMenuClickable.value


// VPN Functions
internal fun startVpnConnection(
    mainViewModel: MainViewModel,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    userSubscriptionLink: androidx.compose.runtime.MutableState<String?>,
    vpnPrepareLauncher: androidx.activity.compose.ManagedActivityResultLauncher<android.content.Intent, androidx.activity.result.ActivityResult>,
    server: Server
) {
    // This is reported on every attempt, including ones with no subscription link.
    AppMetrica.reportEvent("Start VPN")
    val currentSub = getUserSubscriptionLink(userSubscriptionLink)
    if (!currentSub.isNullOrEmpty()) {
        // The control menu stays disabled while the config is built. Every path that does not
        // reach prepareAndStartVpn turns it back on, and the success path leaves it off here.
        mainViewModel.setControlMenuClickable(false)
        coroutineScope.launch {
            // The link is read again when the coroutine runs, not reused from the check above.
            val subLink = getUserSubscriptionLink(userSubscriptionLink)!!
            val vlessWithServerIp = updateVlessLinkWithServerIp(subLink, server)
            val config = mainViewModel.createConfigFromVless(vlessWithServerIp)
            
            if (config != null) {
                // This is sent once a config exists and before prepareAndStartVpn runs, so it
                // counts built configs, not confirmed connections.
                AppMetrica.reportEvent("VPN started")
                mainViewModel.prepareAndStartVpn(vpnPrepareLauncher)
            } else {
                mainViewModel.setControlMenuClickable(true)
            }
        }
    } else {
        // A null or empty link starts nothing, so the menu is enabled again right away.
        mainViewModel.setControlMenuClickable(true)
    }
}

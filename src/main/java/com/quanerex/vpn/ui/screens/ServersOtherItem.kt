/*
 * Shows the "Другие" block of a lazy server list by passing the held servers and a tap callback to
 * ServerRegionSection. The class keeps every collaborator the callback needs, so a tapped server
 * is handed on with session, navigation, view model, VPN permission launcher and scope to
 * handleServerSelection.
 */
package com.quanerex.vpn.ui.screens

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.quanerex.vpn.models.Server
import com.quanerex.vpn.utils.SessionManager
import com.quanerex.vpn.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

internal class ServersOtherItem(
    private val otherServers: List<Server>,
    private val sessionManager: SessionManager,
    private val navController: NavController,
    private val mainViewModel: MainViewModel,
    private val vpnPrepareLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val scope: CoroutineScope
) {
    @Composable
    fun LazyItemScope.Content() {
        ServerRegionSection(
            "Другие",
            otherServers,
            { server ->
                handleServerSelection(
                    server, sessionManager, navController,
                    mainViewModel, vpnPrepareLauncher, scope
                )
            }
        )
    }
}

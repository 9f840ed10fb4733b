/*
 * Renders the Asia and Oceania server section, forwarding each server it reports to
 * handleServerSelection, then adds a small gap below it.
 */
package com.quanerex.vpn.ui.screens

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.quanerex.vpn.models.Server
import com.quanerex.vpn.utils.SessionManager
import com.quanerex.vpn.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Private at top level, so only this file can build it; the constructor values are kept only to
 * pass on.
 */
private class AsiaPacificItem(
    private val servers: List<Server>,
    private val sessionManager: SessionManager,
    private val navController: NavController,
    private val mainViewModel: MainViewModel,
    private val vpnPrepareLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val scope: CoroutineScope,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // The lambda runs once per server that ServerRegionSection hands back, reusing the same
        // six captured values.
        ServerRegionSection("Азия и Океания", servers) { server ->
            handleServerSelection(server, sessionManager, navController, mainViewModel, vpnPrepareLauncher, scope)
        }
        // Puts a small gap between this section and the next item.
        Spacer(Modifier.height(AppSpacing.sm))
    }
}

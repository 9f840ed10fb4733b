/*
 * Registers the three activity-result launchers for backup, restore and VPN consent, then wraps
 * them in plain callbacks that screens can call from click handlers. The launchers must be created
 * during composition, so rememberMainScreenLaunchers has to run first and its result is passed to
 * rememberMainScreenCallbacks. Each launcher's result handler calls back into MainViewModel.
 */
package com.quanerex.vpn.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewModelScope
import com.quanerex.vpn.service.TProxyService
import com.quanerex.vpn.viewmodel.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the launchers so that callbacks can start them outside composition.
 */
class MainScreenLaunchers(
    val backupLauncher: ManagedActivityResultLauncher<String, Uri?>,
    val restoreLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    val vpnPrepareLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
)

class MainScreenCallbacks(
    val onPerformBackup: () -> Unit,
    val onPerformRestore: () -> Unit,
    val onSwitchVpnService: () -> Unit
)

@Composable
fun rememberMainScreenLaunchers(mainViewModel: MainViewModel): MainScreenLaunchers {
    /**
     * The application context from the view model is used because the viewModelScope coroutines
     * below can outlive the screen.
     */
    val context = mainViewModel.getApplication<android.app.Application>()
    // Backup: the current config file is written to the document the user created.
    val backupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        val config = mainViewModel.getCurrentConfigFile()
        // A cancelled picker gives a null uri, and then nothing is written.
        if (uri != null && config != null) {
            mainViewModel.viewModelScope.launch(Dispatchers.IO) {
                runCatching {
                    // Reads the whole config file into memory. A null stream writes nothing, and
                    // any failure is only logged.
                    context.contentResolver.openOutputStream(uri)?.use { it.write(config.readBytes()) }
                }.onFailure { Log.e("MainScreen", "Backup failed", it) }
            }
        }
    }
    // Restore: the picked document is imported like shared content.
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // Runs on the main dispatcher; only the read moves to IO, so handleSharedContent is
            // called back on the main thread.
            mainViewModel.viewModelScope.launch {
                val content = withContext(Dispatchers.IO) {
                    // A failed open or read, or a null stream, becomes null, and the restore is
                    // then dropped without a message.
                    runCatching { context.contentResolver.openInputStream(uri)?.bufferedReader()?.readText() }.getOrNull()
                }
                if (content != null) mainViewModel.handleSharedContent(content)
            }
        }
    }
    /**
     * Receives the answer from the system VPN consent dialog. The control menu is re-enabled
     * whatever the answer, but only RESULT_OK turns the service on and connects.
     */
    val vpnPrepareLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        mainViewModel.setControlMenuClickable(true)
        if (result.resultCode == Activity.RESULT_OK) {
            mainViewModel.setServiceEnabled(true)
            mainViewModel.startTProxyService(TProxyService.ACTION_CONNECT)
        }
    }
    /**
     * Keyed on the launchers, so the same wrapper object is kept across recompositions while they
     * stay the same.
     */
    return remember(backupLauncher, restoreLauncher, vpnPrepareLauncher) {
        MainScreenLaunchers(backupLauncher, restoreLauncher, vpnPrepareLauncher)
    }
}

@Composable
fun rememberMainScreenCallbacks(
    mainViewModel: MainViewModel,
    launchers: MainScreenLaunchers,
    context: Context
): MainScreenCallbacks {
    // Rebuilt only when the view model, the launchers or the context change.
    return remember(mainViewModel, launchers, context) {
        MainScreenCallbacks(
            onPerformBackup = {
                mainViewModel.getCurrentConfigFile()?.let { launchers.backupLauncher.launch(it.name) }
            },
            onPerformRestore = { launchers.restoreLauncher.launch(arrayOf("*/*")) },
            onSwitchVpnService = {
                if (mainViewModel.isServiceEnabled().value) {
                    mainViewModel.stopTProxyService()
                } else {
                    // The consent launcher is handed over, so the dialog's result comes back to
                    // the vpnPrepareLauncher handler above.
                    mainViewModel.prepareAndStartVpn(launchers.vpnPrepareLauncher)
                }
            }
        )
    }
}

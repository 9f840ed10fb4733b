/*
 * Hosts the main screen. It builds a separate navigation controller for the bottom tabs, routes
 * the view model's one-off UI events to snackbars, intents, services and tab changes, and draws
 * the scaffold with the tab host inside it. Tab changes come from three sources: the view model's
 * tariffs flag, the initial tab argument and Navigate events. All three use the same options: pop
 * to the start destination while saving state, single top, and restore state. Service receivers
 * live only as long as this composition.
 */
package com.quanerex.vpn.ui.screens

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.quanerex.vpn.common.rememberMainScreenCallbacks
import com.quanerex.vpn.common.rememberMainScreenLaunchers
import com.quanerex.vpn.ui.navigation.BottomNavHost
import com.quanerex.vpn.ui.scaffold.AppScaffold
import com.quanerex.vpn.utils.SessionManager
import com.quanerex.vpn.viewmodel.MainViewModel
import com.quanerex.vpn.viewmodel.MainViewUiEvent
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Composable
fun MainScreen(
    mainViewModel: MainViewModel,
    appNavController: NavHostController,
    snackbarHostState: SnackbarHostState,
    sessionManager: SessionManager,
    initialTab: String? = null
) {
    // This controller is separate from appNavController, and every tab change on this screen goes
    // through it.
    val bottomNavController = rememberNavController()
    val scope = rememberCoroutineScope()
    val shouldNavigateToTariffs by mainViewModel.shouldNavigateToTariffs.collectAsState()

    LaunchedEffect(shouldNavigateToTariffs) {
        if (shouldNavigateToTariffs) {
            mainViewModel.setNavigateToTariffs(false)
            // A request made at start (the expiry notification's) waits until the tabs' graph is set.
            bottomNavController.currentBackStackEntryFlow.first()
            bottomNavController.navigate("tariffs") {
                // Popping to the start destination with saveState keeps the back stack one tab
                // deep, and each tab's state is saved. restoreState brings back the tariffs tab's
                // saved state, and launchSingleTop stops a second copy being pushed if it is
                // already shown.
                popUpTo(bottomNavController.graph.startDestinationId) { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
        }
    }

    LaunchedEffect(initialTab) {
        if (initialTab != null) {
            // Only "tariffs" is handled. Any other non-null value leaves the start tab showing.
            when (initialTab) {
                "tariffs" -> {
                    bottomNavController.navigate("tariffs") {
                        popUpTo(bottomNavController.graph.startDestinationId) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                }
            }
        }
    }

    val launchers = rememberMainScreenLaunchers(mainViewModel)
    // The application context is used for startService when a StartService event arrives.
    val context: Context = mainViewModel.getApplication()
    val callbacks = rememberMainScreenCallbacks(mainViewModel, launchers, context)

    // The result is ignored, so this launcher only opens the share intent carried by ShareLauncher
    // events.
    val shareLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { }
    )

    // Keyed on the view model, so the receivers are registered once and unregistered when the
    // screen leaves composition or a different view model is passed in.
    DisposableEffect(mainViewModel) {
        mainViewModel.registerTProxyServiceReceivers()
        onDispose { mainViewModel.unregisterTProxyServiceReceivers() }
    }

    LaunchedEffect(Unit) {
        // Extraction runs in its own coroutine because the collector below suspends for the whole
        // life of this effect and would never reach it.
        scope.launch { mainViewModel.extractAssetsIfNeeded() }

        // collectLatest cancels the handling of the previous event when a new one arrives. For
        // example, a showSnackbar call that is still suspended is cut short by the next event.
        mainViewModel.uiEvent.collectLatest { event ->
            when (event) {
                is MainViewUiEvent.ShowSnackbar ->
                    snackbarHostState.showSnackbar(event.message, duration = SnackbarDuration.Short)
                is MainViewUiEvent.ShareLauncher ->
                    shareLauncher.launch(event.intent)
                is MainViewUiEvent.StartService ->
                    context.startService(event.intent)
                is MainViewUiEvent.RefreshConfigList ->
                    mainViewModel.refreshConfigFile()
                is MainViewUiEvent.Navigate ->
                    bottomNavController.navigate(event.route) {
                        popUpTo(bottomNavController.graph.startDestinationId) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
            }
        }
    }

    // The scaffold and the host share bottomNavController, so the bar's selection and the content
    // follow the same back stack.
    AppScaffold(
        navController = bottomNavController,
        snackbarHostState = snackbarHostState,
        mainViewModel = mainViewModel,
        onPerformBackup = callbacks.onPerformBackup,
        onPerformRestore = callbacks.onPerformRestore,
        onSwitchVpnService = callbacks.onSwitchVpnService
    ) { paddingValues ->
        BottomNavHost(
            navController = bottomNavController,
            paddingValues = paddingValues,
            mainViewModel = mainViewModel,
            sessionManager = sessionManager
        )
    }
}

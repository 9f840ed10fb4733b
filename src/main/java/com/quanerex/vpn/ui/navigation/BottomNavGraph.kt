/*
 * Hosts the bottom-navigation content: four route strings each map to one screen, with the
 * "connection" route shown first. Every screen receives the same navController, and all but the
 * tariffs screen share one SessionManager and MainViewModel, so state set on one tab is visible on
 * the others. The host is inset by the caller's padding so content clears the bar.
 */
package com.quanerex.vpn.ui.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.quanerex.vpn.ui.screens.ConnectionScreen
import com.quanerex.vpn.ui.screens.DashboardScreen
import com.quanerex.vpn.ui.screens.ServersScreen
import com.quanerex.vpn.ui.screens.TariffsScreen
import com.quanerex.vpn.utils.SessionManager
import com.quanerex.vpn.viewmodel.MainViewModel

@Composable
fun BottomNavHost(
    navController: NavHostController,
    paddingValues: PaddingValues,
    mainViewModel: MainViewModel,
    sessionManager: SessionManager
) {
    // Route strings are plain literals, so any navigate call elsewhere must use the exact same
    // text.
    NavHost(
        navController = navController,
        startDestination = "connection",
        modifier = Modifier.padding(paddingValues)
    ) {
        // Each route fades in and out rather than sliding.
        composable("dashboard", enterTransition = { fadeIn() }, exitTransition = { fadeOut() }) {
            DashboardScreen(navController, sessionManager, mainViewModel)
        }
        composable("tariffs", enterTransition = { fadeIn() }, exitTransition = { fadeOut() }) {
            // Tariffs is the only screen built without the shared view model.
            TariffsScreen(navController, sessionManager)
        }
        composable("servers", enterTransition = { fadeIn() }, exitTransition = { fadeOut() }) {
            ServersScreen(navController, sessionManager, mainViewModel)
        }
        composable("connection", enterTransition = { fadeIn() }, exitTransition = { fadeOut() }) {
            ConnectionScreen(navController, sessionManager, mainViewModel)
        }
    }
}

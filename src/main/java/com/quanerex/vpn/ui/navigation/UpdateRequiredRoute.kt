/*
 * Navigation destination that reads the "latestVersion" argument from the back-stack entry, using
 * "1.0.0" when it is missing, and shows UpdateRequiredScreen with it.
 */
package com.quanerex.vpn.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.quanerex.vpn.ui.screens.UpdateRequiredScreen

val updateRequiredRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val latestVersion = backStackEntry.arguments?.getString("latestVersion") ?: "1.0.0"
    UpdateRequiredScreen(latestVersion = latestVersion)
}

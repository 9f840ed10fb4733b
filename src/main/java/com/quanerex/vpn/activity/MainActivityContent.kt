/*
 * Gives MainActivity its two possible contents: the normal themed app with its navigation host, or
 * the screen that blocks use until the app is updated.
 */
package com.quanerex.vpn.activity

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.quanerex.vpn.ui.navigation.AppNavHost
import com.quanerex.vpn.ui.screens.UpdateRequiredScreen
import com.quanerex.vpn.viewmodel.MainViewModel
import com.quanerex.vpn.viewmodel.MainViewModelFactory

@Composable
fun MainActivityInitViewContent(isDarkTheme: Boolean, activity: MainActivity) {
    // The activity's own store and the same factory give the instance that MainActivity holds.
    val mainViewModel: MainViewModel = viewModel(activity, factory = MainViewModelFactory(activity.application))
    // Uses the Material 3 default dark or light scheme, depending on the flag the activity passes
    // in.
    MaterialTheme(colorScheme = if (isDarkTheme) darkColorScheme() else lightColorScheme()) {
        // Sign-in is passed as a bound reference, so any screen under the host starts Google
        // sign-in through this activity.
        AppNavHost(
            mainViewModel = mainViewModel,
            sessionManager = activity.sessionManager,
            onGoogleSignIn = activity::launchGoogleSignIn
        )
    }
}

@Composable
fun MainActivityUpdateRequiredContent(latestVersion: String, activity: MainActivity) {
    UpdateRequiredScreen(latestVersion = latestVersion)
}

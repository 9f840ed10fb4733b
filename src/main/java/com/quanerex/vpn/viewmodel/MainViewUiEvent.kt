/*
 * The one-off actions MainViewModel sends to MainScreen. Each is a data class holding what it
 * needs, or a single object when it carries nothing.
 */
package com.quanerex.vpn.viewmodel

import android.content.Intent

/**
 * One-off events from MainViewModel that MainScreen carries out.
 */
sealed class MainViewUiEvent {
    data class ShowSnackbar(val message: String) : MainViewUiEvent()
    data class ShareLauncher(val intent: Intent) : MainViewUiEvent()
    data class StartService(val intent: Intent) : MainViewUiEvent()
    /**
     * Carries no data, so one shared instance serves every send.
     */
    object RefreshConfigList : MainViewUiEvent()
    data class Navigate(val route: String) : MainViewUiEvent()
}

/*
 * Asks the view model to load the packages once, collects its filtered list, and renders a header
 * above AppListContent, which gets the list state and the view model to draw the rows.
 */
package com.quanerex.vpn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.quanerex.vpn.R
import com.quanerex.vpn.viewmodel.AppListViewModel

/**
 * The installed apps, each with a toggle that keeps it out of the VPN.
 */
@Composable
fun AppListScreen(appListViewModel: AppListViewModel, onNavigateBack: () -> Unit) {
    // Collecting as state recomposes the screen whenever the view model publishes a new list.
    val filteredList = appListViewModel.filteredList.collectAsState()
    val lazyListState = rememberLazyListState()

    // Keyed on the view model instance, so loading runs again only when a different instance is
    // passed or the screen re-enters composition.
    LaunchedEffect(appListViewModel) {
        appListViewModel.loadPackages()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.bg)
            .padding(top = AppSpacing.xl)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppSpacing.md),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A plain clickable text that serves as the back control.
            Text(
                text = "Назад",
                color = AppColors.primary,
                fontSize = AppTypography.body,
                modifier = Modifier.clickable(onClick = onNavigateBack)
            )
            Text(
                text = stringResource(R.string.apps_title),
                color = AppColors.text,
                fontSize = AppTypography.title,
                fontWeight = FontWeight.Bold
            )
        }
        // weight(1f) gives the list the height left under the header, so the list scrolls instead
        // of pushing past the screen.
        Box(modifier = Modifier.weight(1f)) {
            // Empty padding values: the list gets no extra content padding.
            AppListContent(lazyListState, PaddingValues(), appListViewModel, filteredList)
        }
    }
}

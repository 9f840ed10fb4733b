/*
 * Shows a full-screen card telling the user to install a newer version and offers a button that
 * opens the download page. The screen centres a single card with a warning-coloured border inside
 * a padded column. The card holds a title, a message naming latestVersion, and an update button.
 * The button hands the Activity context, captured during composition, to
 * VersionChecker.openDownloadPage. No state is kept here: whatever navigated to this screen
 * decides when it goes away, and Back only reaches it through onNavigateBack.
 */
package com.quanerex.vpn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.quanerex.vpn.utils.VersionChecker

/**
 * Blocks the app until it is updated: Back only runs onNavigateBack, which does nothing by default.
 */
@Composable
fun UpdateRequiredScreen(latestVersion: String, onNavigateBack: () -> Unit = {}) {
    // The click lambda runs outside composition, where LocalContext cannot be read, so the context
    // is taken here and closed over.
    val context = LocalContext.current
    // Active for as long as this screen stays in composition. The default empty lambda means a
    // Back press is consumed rather than passed on.
    BackHandler(onBack = onNavigateBack)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.bg)
            .padding(AppSpacing.md),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The warning border separates this blocking notice from the app's ordinary cards.
        GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = AppColors.warning) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(AppSpacing.lg),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Требуется обновление",
                    color = AppColors.text,
                    fontSize = AppTypography.title,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(AppSpacing.md))
                // latestVersion is inserted exactly as received, with no formatting or check.
                Text(
                    text = "Для продолжения работы установите версию $latestVersion.",
                    color = AppColors.textMuted,
                    fontSize = AppTypography.body,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(AppSpacing.lg))
                // AppStartTest expects this click to start exactly one ACTION_VIEW activity on the
                // download address.
                OutlinedActionButton(
                    borderColor = AppColors.primary,
                    onClick = { VersionChecker.openDownloadPage(context) }
                ) {
                    Text(
                        text = "ОБНОВИТЬ",
                        color = AppColors.text,
                        fontSize = AppTypography.body,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}

/*
 * Shows the account and subscription that SessionManager stores. It first shows the cached user,
 * then refreshes it from the server once per entry. The remaining time comes from the
 * subscription's end date. The logout button stops a running VPN first, then runs
 * logoutFromDashboard in this screen's coroutine scope.
 */
package com.quanerex.vpn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController
import com.quanerex.vpn.utils.SessionManager
import com.quanerex.vpn.viewmodel.MainViewModel
import kotlinx.coroutines.launch

@Composable
fun DashboardScreen(
    navController: NavController,
    sessionManager: SessionManager,
    mainViewModel: MainViewModel
) {
    val context = LocalContext.current
    // The scope is tied to this composition, so a logout still running is cancelled if the screen
    // leaves.
    val scope = rememberCoroutineScope()
    // The stored user shows at once and is replaced once the server's answer is saved.
    var user by remember { mutableStateOf(sessionManager.getUserData()) }
    // Null whenever there is no stored user, which turns every field below into its placeholder.
    val subscription = user?.subscription
    // Recomputed only on recomposition; nothing in this screen makes the countdown tick.
    val timeLeft = calculateRealTimeLeft(subscription?.endDate)

    // The Unit key runs this once per entry. A failed refresh keeps the stored user on screen.
    LaunchedEffect(Unit) {
        sessionManager.initializeUserData { success ->
            if (success) user = sessionManager.getUserData()
        }
    }

    TabScreen(title = "Личный кабинет") {
        GlassCard(modifier = Modifier.fillMaxWidth().padding(bottom = AppSpacing.md)) {
            Column(modifier = Modifier.padding(AppSpacing.cardPadding)) {
                Text("Аккаунт", color = AppColors.text, fontSize = AppTypography.heading, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(AppSpacing.sm))
                DashboardRow("Email:", user?.email ?: "—")
                DashboardRow("Реферальный код:", user?.referralCode ?: "—")
                // Missing counts show as 0.
                DashboardRow("Приглашено:", "${user?.referralCount ?: 0} (активных: ${user?.activeReferralCount ?: 0})")
            }
        }

        GlassCard(modifier = Modifier.fillMaxWidth().padding(bottom = AppSpacing.md)) {
            Column(modifier = Modifier.padding(AppSpacing.cardPadding)) {
                Text("Подписка", color = AppColors.text, fontSize = AppTypography.heading, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(AppSpacing.sm))
                DashboardRow("Тариф:", subscription?.subscriptionType ?: "—")
                // Both conditions must hold. For example, isActive true with an end date already
                // passed gives totalSeconds 0, so the status shows as inactive.
                val active = subscription?.isActive == true && timeLeft.totalSeconds > 0
                DashboardRow("Статус:", if (active) "Активна" else "Неактивна", if (active) AppColors.success else AppColors.danger)
                DashboardRow("Осталось:", "${timeLeft.days} дн. ${timeLeft.hours} ч. ${timeLeft.minutes} мин.")
                // Read from the session manager on each recomposition.
                DashboardRow("Время в VPN:", sessionManager.getTotalVpnUsageFormatted())
            }
        }

        Spacer(Modifier.height(AppSpacing.md))
        OutlinedActionButton(
            borderColor = AppColors.danger,
            onClick = {
                // A running VPN is stopped before the session goes.
                if (mainViewModel.isServiceEnabled().value) mainViewModel.stopTProxyService()
                scope.launch { logoutFromDashboard(sessionManager, context) }
            }
        ) {
            Text("ВЫЙТИ ИЗ АККАУНТА", color = AppColors.danger, fontSize = AppTypography.body, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * A label on the left in muted text and a value on the right. valueColor lets the status row show
 * green or red.
 */
@Composable
private fun DashboardRow(label: String, value: String, valueColor: Color = AppColors.text) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = AppSpacing.xs),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = AppColors.textMuted, fontSize = AppTypography.caption, fontWeight = FontWeight.Medium)
        Text(value, color = valueColor, fontSize = AppTypography.body, fontWeight = FontWeight.SemiBold)
    }
}

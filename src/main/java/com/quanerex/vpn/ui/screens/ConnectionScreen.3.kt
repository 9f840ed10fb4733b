package com.quanerex.vpn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    borderColor: Color = AppColors.border,
    borderWidth: Dp = 1.dp,
    content: @Composable () -> Unit
) {
    // The clip comes last so the content is cut to the same rounded shape, while the background
    // and border already draw with that shape.
    Box(
        modifier = modifier
            .background(AppColors.bgLight, RoundedCornerShape(AppSpacing.borderRadius))
            .border(borderWidth, borderColor, RoundedCornerShape(AppSpacing.borderRadius))
            .clip(RoundedCornerShape(AppSpacing.borderRadius)),
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}

private fun getCountryName(countryCode: String): String {
    // Codes are matched in any case, but an unknown code is returned exactly as passed.
    return when (countryCode.uppercase()) {
        "US" -> "США"
        "UK", "GB" -> "Великобритания"
        "DE" -> "Германия"
        "NL" -> "Нидерланды"
        "FR" -> "Франция"
        "JP" -> "Япония"
        "SG" -> "Сингапур"
        "CA" -> "Канада"
        "AU" -> "Австралия"
        "BR" -> "Бразилия"
        "SE" -> "Швеция"
        "FI" -> "Финляндия"
        "PL" -> "Польша"
        "AT" -> "Австрия"
        else -> countryCode
    }
}

private fun getPingColor(ping: Int): Color {
    return when {
        // Both bounds are inclusive: 60 is success, 100 is warning and 101 is danger.
        ping <= 60 -> AppColors.success
        ping <= 100 -> AppColors.warning
        else -> AppColors.danger
    }
}

private fun formatTime(seconds: Int): String {
    val hours = seconds / 3600
    val minutes = (seconds % 3600) / 60
    val secs = seconds % 60
    // Hours are not wrapped at 24, so 3725 gives "01:02:05" and 90000 gives "25:00:00".
    return String.format("%02d:%02d:%02d", hours, minutes, secs)
}

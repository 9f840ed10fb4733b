package com.quanerex.vpn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quanerex.vpn.models.Server
import com.quanerex.vpn.ui.theme.AppColors
import com.quanerex.vpn.ui.theme.AppSpacing
import com.quanerex.vpn.ui.theme.AppTypography
import com.quanerex.vpn.utils.FlagDownloader

// Single-row server card: flag, server name and its ping; the whole card is clickable.
@Composable
private fun QuickServerItem(server: Server, onClick: () -> Unit) {
    // The background and border share one rounded shape. The clip comes before clickable so the
    // press ripple stays inside the rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(AppSpacing.serverItemHeight)
            .background(AppColors.bgLighter, RoundedCornerShape(AppSpacing.serverItemRadius))
            .border(1.dp, AppColors.border, RoundedCornerShape(AppSpacing.serverItemRadius))
            .clip(RoundedCornerShape(AppSpacing.serverItemRadius))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.CenterStart
    ) {
        // The row fills the fixed-height card, and its padding insets the content from the border.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = AppSpacing.md, vertical = AppSpacing.sm),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Flag
            Box(
                modifier = Modifier
                    .width(AppSpacing.flagWidth)
                    .height(AppSpacing.flagHeight)
                    .clip(RoundedCornerShape(AppSpacing.flagRadius)),
                contentAlignment = Alignment.TopStart
            ) {
                // The flag fills its fixed-size box, so every flag gets the same size and rounded
                // corners.
                FlagDownloader.FlagImage(
                    countryCode = server.country,
                    modifier = Modifier.fillMaxSize()
                )
            }
            
            // Weight 1f on the info column takes all the width left over, which keeps the ping
            // pinned to the right edge.
            Spacer(modifier = Modifier.width(AppSpacing.md))
            
            // Info
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = server.name,
                    color = AppColors.text,
                    fontSize = AppTypography.body,
                    fontWeight = FontWeight.Medium
                )
            }
            
            // The ping text is colored by getPingColor from the same ping value it displays.
            Text(
                text = "${server.ping}мс",
                color = getPingColor(server.ping),
                fontSize = AppTypography.body,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

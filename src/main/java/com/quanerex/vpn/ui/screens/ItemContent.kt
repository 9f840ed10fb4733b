/*
 * Draws one app row inside a LazyItemScope so the row can animate its placement. The switch
 * reports flips to AppListViewModel.toggleBypass and shows the value carried by item. A flip
 * appears only when the view model emits an updated list and the row is drawn again.
 */
package com.quanerex.vpn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.quanerex.vpn.viewmodel.AppListViewModel
import com.quanerex.vpn.viewmodel.Package

/**
 * One app: its name and package, and a toggle that flips whether it bypasses the VPN.
 */
@Composable
fun ItemContent(list: List<Package>, viewModel: AppListViewModel, scope: LazyItemScope, item: Package) {
    // animateItem is an extension on LazyItemScope, so the row must be built inside that scope.
    with(scope) {
        // animateItem animates the row when it moves, appears or disappears as the list changes.
        Row(
            modifier = Modifier
                .animateItem()
                .fillMaxWidth()
                .background(AppColors.bgLight, RoundedCornerShape(AppSpacing.serverItemRadius))
                .padding(horizontal = AppSpacing.md, vertical = AppSpacing.sm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets the texts take the width the switch leaves over, keeping the switch
            // at the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.label,
                    color = AppColors.text,
                    fontSize = AppTypography.body,
                    fontWeight = FontWeight.Medium
                )
                Text(text = item.packageName, color = AppColors.textMuted, fontSize = AppTypography.caption)
            }
            // The switch is controlled: checked comes only from item, so a tap changes nothing on
            // screen until the view model's new list arrives.
            Switch(
                checked = item.isBypassed,
                onCheckedChange = { viewModel.toggleBypass(item.packageName) },
                colors = SwitchDefaults.colors(checkedTrackColor = AppColors.primary)
            )
        }
    }
}

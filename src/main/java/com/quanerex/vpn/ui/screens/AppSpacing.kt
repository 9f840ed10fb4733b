/*
 * Shared dp sizes: a spacing scale that doubles from 4 to 16 dp and then grows by 8 dp, plus fixed
 * component sizes and corner radii.
 */
package com.quanerex.vpn.ui.screens

import androidx.compose.ui.unit.dp

object AppSpacing {
    val xs = 4.dp
    val sm = 8.dp
    val md = 16.dp
    val lg = 24.dp
    val xl = 32.dp
    val xxl = 40.dp

    val cardPadding = 20.dp
    val buttonSize = 160.dp
    val buttonBorder = 8.dp
    val iconSize = 64.dp
    val serverItemHeight = 80.dp
    val flagWidth = 48.dp
    val flagHeight = 32.dp

    val borderRadius = 12.dp
    val serverItemRadius = 8.dp
    val flagRadius = 6.dp
}

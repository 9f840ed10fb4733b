/*
 * Holds the app's fixed color palette as shared Compose Color constants, from dark backgrounds
 * through text and border grays to status accents.
 */
package com.quanerex.vpn.ui.screens

import androidx.compose.ui.graphics.Color

object AppColors {
    val bg = Color(0xFF0F0F0F)
    val bgLight = Color(0xFF1F1F1F)
    val bgLighter = Color(0xFF262626)
    val text = Color(0xFFF2F2F2)
    val textMuted = Color(0xFFB0B0B0)
    val border = Color(0xFF474747)
    val borderMuted = Color(0xFF2E2E2E)
    val primary = Color(0xFF00E68C)
    val secondary = Color(0xFFD79ED4)
    val danger = Color(0xFFC93C3C)
    val warning = Color(0xFFC0B791)
    val success = Color(0xFF4ABA88)
    val info = Color(0xFF899FC9)
    val highlight = Color(0xFF646464)
    /**
     * Same RGB as primary with alpha 0x88, so it draws translucent.
     */
    val primaryGlow = Color(0x8800E68C)
    val dangerGlow = Color(0x88C98D85)
}

/*
 * Four shared text sizes in sp, from title down to caption.
 */
package com.quanerex.vpn.ui.screens

import androidx.compose.ui.unit.sp

object AppTypography {
    val title = 24.sp
    val heading = 18.sp
    val body = 16.sp
    val caption = 14.sp
}

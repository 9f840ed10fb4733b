/*
 * Builds one shared scrollbar configuration from the scrollbar library's settings type, passing
 * every value positionally. Both colors use the current Material theme's onSurface color at 15%
 * alpha, so the scrollbar follows light and dark themes.
 */
package com.quanerex.vpn.ui.theme

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import my.nanihadesuka.compose.ScrollbarLayoutSide
import my.nanihadesuka.compose.ScrollbarSelectionActionable
import my.nanihadesuka.compose.ScrollbarSelectionMode
import my.nanihadesuka.compose.ScrollbarSettings

object ScrollbarDefaults {
    /**
     * Must run inside composition because it reads MaterialTheme.colorScheme; each call constructs
     * a new settings object.
     */
    @Composable
    fun defaultScrollbarSettings(): ScrollbarSettings = ScrollbarSettings(
        true,
        ScrollbarLayoutSide.End,
        false,
        0.dp,
        6.dp,
        CircleShape,
        0.1f,
        1f,
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f),
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f),
        ScrollbarSelectionMode.Thumb,
        ScrollbarSelectionActionable.Always,
        400,
        14.dp,
        FastOutSlowInEasing,
        500
    )
}

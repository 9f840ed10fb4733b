// Stand-in for the scrollbar library behind my.nanihadesuka.compose, which no registry here serves:
// only the settings holder and the enum entries that ui/theme/ScrollbarDefaults.kt calls.
package my.nanihadesuka.compose

import androidx.compose.animation.core.Easing
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

/**
 * Each enum keeps one entry, while the library also has Start, Full, Disabled and WhenVisible.
 */
enum class ScrollbarLayoutSide { End }

enum class ScrollbarSelectionMode { Thumb }

enum class ScrollbarSelectionActionable { Always }

data class ScrollbarSettings(
    val enabled: Boolean,
    val side: ScrollbarLayoutSide,
    val alwaysShowScrollbar: Boolean,
    val scrollbarPadding: Dp,
    val thumbThickness: Dp,
    val thumbShape: Shape,
    val thumbMinLength: Float,
    val thumbMaxLength: Float,
    val thumbUnselectedColor: Color,
    val thumbSelectedColor: Color,
    val selectionMode: ScrollbarSelectionMode,
    val selectionActionable: ScrollbarSelectionActionable,
    val hideDelayMillis: Int,
    val hideDisplacement: Dp,
    val hideEasingAnimation: Easing,
    val durationAnimationMillis: Int
)

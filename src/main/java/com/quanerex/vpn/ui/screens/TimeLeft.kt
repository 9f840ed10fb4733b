package com.quanerex.vpn.ui.screens

/**
 * Оставшееся время
 */
data class TimeLeft(
    val days: Int,
    val hours: Int,
    val minutes: Int,
    val seconds: Int,
    val totalSeconds: Long
)

package com.quanerex.vpn.ui.screens

/**
 * Тариф
 */
data class Tariff(
    val name: String,
    val monthlyPrice: Int,
    val originalPrice: Int,
    val totalPrice: Int,
    val duration: Int,
    val features: List<String>,
    val discountPercent: Int = 0,
    val isPopular: Boolean = false
)

package com.quanerex.vpn.viewmodel

/**
 * An installed app as the app list shows it; isBypassed means its traffic stays out of the VPN.
 */
data class Package(
    val packageName: String,
    val label: String,
    val isBypassed: Boolean
)

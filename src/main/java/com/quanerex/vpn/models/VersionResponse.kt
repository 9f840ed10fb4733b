/*
 * Carries the version, platform and timestamp strings returned by the Android version check.
 */
package com.quanerex.vpn.models

import com.google.gson.annotations.SerializedName

data class VersionResponse(
    @SerializedName("version") val version: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("timestamp") val timestamp: String
)

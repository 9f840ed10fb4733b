package com.quanerex.vpn.utils

/**
 * Outcome of a version check: UpdateRequired carries the newer version, and Error carries a
 * message.
 */
sealed class VersionCheckResult {
    object UpToDate : VersionCheckResult()
    data class UpdateRequired(val latestVersion: String) : VersionCheckResult()
    data class Error(val message: String) : VersionCheckResult()
}

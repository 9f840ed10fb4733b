/*
 * Asks a remote endpoint for the latest Android app version and compares it with a version string
 * fixed in code, so the app can decide whether to prompt for an update. checkVersion makes up to
 * three HTTP attempts with growing waits between them and maps each outcome to a
 * VersionCheckResult. isUpdateRequired and compareVersions do a numeric, dot-separated comparison.
 * openDownloadPage hands a fixed download address to whichever app handles it. The object holds no
 * mutable state, so calls can be made in any order.
 */
package com.quanerex.vpn.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.quanerex.vpn.models.VersionResponse
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Version checker for Android app updates
 */
object VersionChecker {
    private const val TAG = "VersionChecker"
    /**
     * Read once, when the object is initialised, from the JVM system property
     * "quanerex.version.url", falling back to the built-in address.
     */
    private val API_URL = System.getProperty("quanerex.version.url", "https://updates.example/api/version/android")
    private const val DOWNLOAD_URL = "https://updates.example/download/android"
    private const val REQUEST_TIMEOUT_SECONDS = 10L
    /**
     * Counts extra attempts, so the loop below runs attempts 0, 1 and 2, three in all.
     */
    private const val MAX_RETRIES = 2
    private const val INITIAL_RETRY_DELAY_MS = 1000L
    
    /**
     * UpToDate is also returned as a fallback when the check fails unexpectedly, so it does not
     * always mean the server confirmed the version.
     */
    sealed class VersionCheckResult {
        object UpToDate : VersionCheckResult()
        data class UpdateRequired(val latestVersion: String) : VersionCheckResult()
        data class Error(val message: String) : VersionCheckResult()
    }

    /**
     * Check for app updates
     * @return VersionCheckResult indicating if update is required
     */
    suspend fun checkVersion(context: Context): VersionCheckResult {
        // The version compared with the server's is this literal; nothing here reads it from the
        // context or the package.
        val currentVersion = "2.3.0"
        Log.d(TAG, "Current app version: $currentVersion")
        
        try {
            // Retry logic with linearly increasing delay
            for (attempt in 0..MAX_RETRIES) {
                try {
                    Log.d(TAG, "Attempting version check (attempt ${attempt + 1}/${MAX_RETRIES + 1})...")
                    
                    // A new client is built on every attempt, each with 10-second connect, read
                    // and write limits; a timeout surfaces as the SocketTimeoutException caught
                    // below.
                    val client = OkHttpClient.Builder()
                        .connectTimeout(REQUEST_TIMEOUT_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
                        .readTimeout(REQUEST_TIMEOUT_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
                        .writeTimeout(REQUEST_TIMEOUT_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
                        .build()
                    
                    val request = Request.Builder()
                        .url(API_URL)
                        .get()
                        .build()
                    
                    // execute() blocks the calling thread, and nothing in this function switches
                    // dispatcher, so the caller decides which thread waits.
                    val response = client.newCall(request).execute()
                    
                    if (response.isSuccessful) {
                        val body = response.body?.string()
                        if (body != null) {
                            try {
                                val gson = Gson()
                                // Malformed JSON throws JsonSyntaxException; any other failure
                                // while using the parsed object falls through to the generic
                                // Exception handler of this attempt.
                                val versionResponse = gson.fromJson(body, VersionResponse::class.java)
                                val latestVersion = versionResponse.version
                                
                                Log.d(TAG, "Version check successful. Current: $currentVersion, Latest: $latestVersion")
                                
                                // With current "2.3.0" and latest "2.10.0", compareVersions
                                // returns negative and UpdateRequired("2.10.0") is returned.
                                return if (isUpdateRequired(currentVersion, latestVersion)) {
                                    VersionCheckResult.UpdateRequired(latestVersion)
                                } else {
                                    VersionCheckResult.UpToDate
                                }
                            } catch (e: JsonSyntaxException) {
                                Log.e(TAG, "Failed to parse version response JSON", e)
                                // A bad body is retried like a network failure; only the third
                                // attempt turns it into an Error.
                                if (attempt == MAX_RETRIES) {
                                    return VersionCheckResult.Error("Invalid server response")
                                }
                                // Continue to retry (if not last attempt)
                            }
                        } else {
                            Log.e(TAG, "Empty response body")
                            if (attempt == MAX_RETRIES) {
                                return VersionCheckResult.Error("Empty response from server")
                            }
                        }
                    } else {
                        Log.e(TAG, "API error: ${response.code} - ${response.message}")
                        if (attempt == MAX_RETRIES) {
                            response.close()
                            return VersionCheckResult.Error("Server error: ${response.code}")
                        }
                    }
                    
                    // Close response if not used
                    response.close()
                    
                } catch (e: SocketTimeoutException) {
                    Log.e(TAG, "Request timeout (attempt ${attempt + 1})", e)
                    if (attempt == MAX_RETRIES) {
                        return VersionCheckResult.Error("Request timeout")
                    }
                } catch (e: UnknownHostException) {
                    Log.e(TAG, "Network unavailable (attempt ${attempt + 1})", e)
                    if (attempt == MAX_RETRIES) {
                        return VersionCheckResult.Error("Network unavailable")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Version check failed (attempt ${attempt + 1})", e)
                    if (attempt == MAX_RETRIES) {
                        return VersionCheckResult.Error(e.message ?: "Unknown error")
                    }
                }
                
                // If not last attempt, wait before retrying
                if (attempt < MAX_RETRIES) {
                    // Linear backoff: waits 1000 ms after attempt 0 and 2000 ms after attempt 1;
                    // no wait follows the last attempt.
                    val delayMs = INITIAL_RETRY_DELAY_MS * (attempt + 1)
                    delay(delayMs)
                }
            }
            
            // All retries failed
            Log.d(TAG, "All retries failed, assuming up to date")
            
            // Fallback: treat as up to date
            return VersionCheckResult.UpToDate
            
        } catch (e: CancellationException) {
            // A cancelled caller stops here; it gets no result.
            throw e
        } catch (e: Exception) {
            // Failures outside the per-attempt handlers end as UpToDate rather than Error, so a
            // broken check does not block the caller.
            Log.e(TAG, "Unexpected error in version check", e)
            // Fallback: allow connection
            return VersionCheckResult.UpToDate
        }
    }
    
    /**
     * Compare versions and determine if update is required
     * @param current Current version (e.g., "4.1.8")
     * @param latest Latest version from API (e.g., "4.1.9")
     * @return true if update is required
     */
    private fun isUpdateRequired(current: String, latest: String): Boolean {
        try {
            // Compare versions part by part
            val comparison = compareVersions(current, latest)
            // Only a strictly older current version requires an update; equal or newer gives
            // false.
            return comparison < 0
        } catch (e: Exception) {
            Log.e(TAG, "Error comparing versions: $current vs $latest", e)
            // Any comparison failure is treated as "no update needed".
            return false
        }
    }
    
    /**
     * Compare two dot-separated version strings; non-numeric or missing parts count as 0
     * @return negative if version1 < version2, 0 if equal, positive if version1 > version2
     */
    private fun compareVersions(version1: String, version2: String): Int {
        try {
            // Non-numeric parts become 0, so "2.3.0-beta" parses as [2, 3, 0], the same as
            // "2.3.0".
            val parts1 = version1.split(".").map { it.toIntOrNull() ?: 0 }
            val parts2 = version2.split(".").map { it.toIntOrNull() ?: 0 }
            
            // The shorter list is padded with zeros, so "2.3" and "2.3.0" compare equal.
            val maxLength = maxOf(parts1.size, parts2.size)
            
            for (i in 0 until maxLength) {
                val part1 = parts1.getOrElse(i) { 0 }
                val part2 = parts2.getOrElse(i) { 0 }
                
                if (part1 != part2) {
                    // Parts are compared in order and the first difference decides: 3 versus 10 in
                    // "2.3.0" versus "2.10.0" gives a negative result.
                    return part1.compareTo(part2)
                }
            }
            
            return 0
        } catch (e: Exception) {
            Log.e(TAG, "Version comparison failed: $version1 vs $version2", e)
            // A failure reports the versions as equal, which isUpdateRequired reads as no update.
            return 0
        }
    }
    
    /**
     * Open download page in browser
     */
    fun openDownloadPage(context: Context) {
        try {
            // If no installed app handles the URI, startActivity throws ActivityNotFoundException,
            // which is only logged here, so the caller gets no signal that nothing opened.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL))
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to open download page", e)
        }
    }
}

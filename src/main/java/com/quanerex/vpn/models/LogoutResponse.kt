/*
 * Gson reads the logout reply into this class; message stays null when the reply lacks it.
 */
package com.quanerex.vpn.models

import com.google.gson.annotations.SerializedName

data class LogoutResponse(
    @SerializedName("message")
    val message: String? = null
)

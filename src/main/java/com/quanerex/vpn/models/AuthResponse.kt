/*
 * Gson model pairing the token and user read from an auth response.
 */
package com.quanerex.vpn.models

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("token")
    val token: String,
    @SerializedName("user")
    val user: User
)

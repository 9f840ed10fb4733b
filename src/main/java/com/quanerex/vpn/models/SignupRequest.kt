/*
 * Gson signup body; referralCode is optional and is null when not given.
 */
package com.quanerex.vpn.models

import com.google.gson.annotations.SerializedName

data class SignupRequest(
    @SerializedName("email")
    val email: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("referral_code")
    val referralCode: String? = null
)

/*
 * Gson request body carrying a Google ID token under the id_token key.
 */
package com.quanerex.vpn.models

import com.google.gson.annotations.SerializedName

data class GoogleSignInRequest(
    @SerializedName("id_token")
    val idToken: String
)

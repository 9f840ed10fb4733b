/*
 * Gson model of a payment reply; every field has a default, so keys missing from the JSON leave
 * success false and the rest null.
 */
package com.quanerex.vpn.models

import com.google.gson.annotations.SerializedName

data class PaymentResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("transaction_id") val transactionId: String? = null,
    @SerializedName("payment_link") val paymentLink: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("amount") val amount: Int? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("expires_in") val expiresIn: String? = null,
    @SerializedName("payment_method") val paymentMethod: String? = null,
    @SerializedName("error") val error: String? = null
)

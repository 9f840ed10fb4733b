/*
 * Holds the account record that Gson builds from the user-info response, mapping each snake_case
 * JSON key to a Kotlin property through @SerializedName.
 */
package com.quanerex.vpn.models

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("email")
    val email: String,
    
    @SerializedName("unique_id")
    val uniqueId: String,
    
    @SerializedName("referral_code")
    val referralCode: String,
    
    @SerializedName("referral_count")
    val referralCount: Int = 0,
    
    @SerializedName("active_referral_count")
    val activeReferralCount: Int = 0,
    
    @SerializedName("subscription")
    val subscription: Subscription,
    
    @SerializedName("vpn_subscription_link")
    val subscriptionLink: String? = null
)

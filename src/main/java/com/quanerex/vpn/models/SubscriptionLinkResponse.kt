/*
 * Gson model holding the link returned under subscription_link.
 */
package com.quanerex.vpn.models

import com.google.gson.annotations.SerializedName

data class SubscriptionLinkResponse(
    @SerializedName("subscription_link")
    val subscriptionLink: String
)

/*
 * Gson model of a subscription's type, active flag, days left, and start and end dates, with the
 * dates kept as raw strings.
 */
package com.quanerex.vpn.models

import com.google.gson.annotations.SerializedName

data class Subscription(
    @SerializedName("subscription_type")
    val subscriptionType: String,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("days_left")
    val daysLeft: Int,
    @SerializedName("start_date")
    val startDate: String,
    @SerializedName("end_date")
    val endDate: String
)

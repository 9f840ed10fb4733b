/*
 * Gson model of one server: name, country, address, hostname, and speed, load and ping figures.
 */
package com.quanerex.vpn.models

import com.google.gson.annotations.SerializedName

data class Server(
    @SerializedName("name")
    val name: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("ip_address")
    val ipAddress: String,
    @SerializedName("hostname")
    val hostname: String,
    @SerializedName("connection_speed")
    val connectionSpeed: Int = 1000,
    @SerializedName("server_load")
    val serverLoad: Int = 0,
    val ping: Int = 45
)

/*
 * Checks that ConfigFormatConverter turns a vless link into a JSON config whose first outbound
 * holds the link's fields. The converter must also reject links missing a user id, host or port,
 * and pass other content through untouched. The last test covers updateVlessLinkWithServerIp,
 * which puts the server's IP in place of a link's host.
 */
package com.quanerex.vpn

import com.google.gson.JsonParser
import com.quanerex.vpn.common.configFormat.ConfigFormatConverter
import com.quanerex.vpn.models.Server
import com.quanerex.vpn.ui.screens.updateVlessLinkWithServerIp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigFormatTest {
    private val server = Server("Польша", "PL", "127.0.0.2", "pl.localhost")

    @Test
    fun vlessLinkBecomesOutboundNamedAfterFragment() {
        // The user part becomes the user id, and host and port go to vnext. type, serviceName and
        // the reality fields go to streamSettings. The fragment is URL-decoded into the name, so
        // "My%20Server" becomes "My Server".
        val link = "vless://id-1@host.example:443?type=grpc&security=reality&sni=sni.example&fp=chrome" +
            "&pbk=key&sid=ab&flow=xtls-rprx-vision&serviceName=grpc-svc#My%20Server"
        val (name, config) = ConfigFormatConverter.convert(TestApp.app, link).getOrThrow()
        assertEquals("My Server", name)
        val outbound = JsonParser.parseString(config).asJsonObject.getAsJsonArray("outbounds")[0].asJsonObject
        assertEquals("vless", outbound["protocol"].asString)
        val vnext = outbound["settings"].asJsonObject.getAsJsonArray("vnext")[0].asJsonObject
        assertEquals("host.example", vnext["address"].asString)
        assertEquals(443, vnext["port"].asInt)
        val user = vnext.getAsJsonArray("users")[0].asJsonObject
        assertEquals("id-1", user["id"].asString)
        assertEquals("xtls-rprx-vision", user["flow"].asString)
        val stream = outbound["streamSettings"].asJsonObject
        assertEquals("grpc", stream["network"].asString)
        assertEquals("grpc-svc", stream["grpcSettings"].asJsonObject["serviceName"].asString)
        // Only the chosen transport's settings are written, so no ws block appears for a grpc
        // link.
        assertEquals(null, stream["wsSettings"])
        val reality = stream["realitySettings"].asJsonObject
        assertEquals(listOf("sni.example", "chrome", "key", "ab"),
            listOf("serverName", "fingerprint", "publicKey", "shortId").map { reality[it].asString })
    }

    @Test
    fun wsLinkKeepsItsPathAndHost() {
        // The path is percent-decoded: "%2Fws%3Fed%3D2048" becomes "/ws?ed=2048". The host
        // parameter becomes the Host header.
        val link = "vless://id-1@host.example:443?type=ws&security=tls&path=%2Fws%3Fed%3D2048&host=cdn.example#Ws"
        val (_, config) = ConfigFormatConverter.convert(TestApp.app, link).getOrThrow()
        val outbound = JsonParser.parseString(config).asJsonObject.getAsJsonArray("outbounds")[0].asJsonObject
        val stream = outbound["streamSettings"].asJsonObject
        val ws = stream["wsSettings"].asJsonObject
        assertEquals("/ws?ed=2048", ws["path"].asString)
        assertEquals("cdn.example", ws["headers"].asJsonObject["Host"].asString)
        assertEquals(null, stream["grpcSettings"])
    }

    @Test
    fun linksWithoutUuidHostOrPortFail() {
        // In order, the links lack the user id, the host and the port. Each must come back as a
        // failure rather than throw.
        for (link in listOf("vless://host.example:443?type=tcp", "vless://id-1@:443", "vless://id-1@host.example?type=tcp")) {
            assertTrue(link, ConfigFormatConverter.convert(TestApp.app, link).isFailure)
        }
    }

    @Test
    fun otherContentPassesThroughUnchanged() {
        // Content that is not a vless link is returned as the config text, byte for byte.
        val (_, config) = ConfigFormatConverter.convert(TestApp.app, """{"outbounds":[]}""").getOrThrow()
        assertEquals("""{"outbounds":[]}""", config)
    }

    @Test
    fun serverIpReplacesTheHostAndKeepsPortQueryAndFragment() {
        // The host is replaced only when the link has both a user part and a port; the query and
        // fragment are kept. A link without a port, or without a user part, comes back unchanged.
        val cases = mapOf(
            "vless://id@host.example:443?sni=a#Name" to "vless://id@127.0.0.2:443?sni=a#Name",
            "vless://id@host.example:443#Name" to "vless://id@127.0.0.2:443#Name",
            "vless://id@host.example:443" to "vless://id@127.0.0.2:443",
            "vless://id@host.example?sni=a" to "vless://id@host.example?sni=a",
            "vless://host.example:443" to "vless://host.example:443"
        )
        for ((link, expected) in cases) {
            assertEquals(link, expected, updateVlessLinkWithServerIp(link, server))
        }
    }
}

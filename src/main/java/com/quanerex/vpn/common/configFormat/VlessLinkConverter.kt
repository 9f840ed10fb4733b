/*
 * detect chooses this converter by the link's prefix alone. convert parses the link with
 * java.net.URI and builds the config with Gson. Any missing UUID, host or port, or any parse
 * error, is thrown inside runCatching and comes back as Result.failure. On success the pair holds
 * the display name first and the pretty-printed JSON second.
 */
package com.quanerex.vpn.common.configFormat

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URI
import java.net.URLDecoder

/**
 * Turns a vless:// link into a core config: a SOCKS inbound that the tunnel feeds and a vless
 * outbound built from the link, named after the link's #fragment.
 */
class VlessLinkConverter : ConfigFormatConverter {

    override fun detect(content: String): Boolean = content.trim().startsWith("vless://")

    override fun convert(context: Context, content: String): Result<Pair<String, String>> = runCatching {
        val uri = URI(content.trim())
        // userInfo is the decoded part before '@'. An empty one is rejected the same way as a
        // missing one.
        val uuid = uri.userInfo?.takeIf { it.isNotEmpty() } ?: throw IllegalArgumentException("No UUID in the link")
        // URI keeps the brackets around an IPv6 host, so they are stripped: "[::1]" becomes "::1".
        val host = uri.host?.removeSurrounding("[", "]") ?: throw IllegalArgumentException("No host in the link")
        // URI reports -1 when the link has no port, and no default port is used.
        if (uri.port == -1) throw IllegalArgumentException("No port in the link")
        // Pieces without '=' are dropped. Keys stay raw while values are URL-decoded, and a
        // repeated key keeps its last value. For example, "type=ws&path=%2Fws" gives type "ws" and
        // path "/ws".
        val query = uri.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

        val user = JsonObject().apply {
            addProperty("id", uuid)
            // encryption falls back to "none", and flow is written only when the link has it.
            addProperty("encryption", query["encryption"] ?: "none")
            query["flow"]?.let { addProperty("flow", it) }
        }
        val server = JsonObject().apply {
            addProperty("address", host)
            addProperty("port", uri.port)
            add("users", JsonArray().apply { add(user) })
        }
        // With no security parameter the value is "none", and the when below adds no TLS or
        // REALITY block.
        val security = query["security"] ?: "none"
        val streamSettings = JsonObject().apply {
            addProperty("network", query["type"] ?: "tcp")
            addProperty("security", security)
            // wsSettings is added whenever path or host is present, whatever the network type
            // says.
            if ("path" in query || "host" in query) add("wsSettings", JsonObject().apply {
                query["path"]?.let { addProperty("path", it) }
                query["host"]?.let { add("headers", JsonObject().apply { addProperty("Host", it) }) }
            })
            // grpcSettings appears only when the link carries serviceName.
            query["serviceName"]?.let { name ->
                add("grpcSettings", JsonObject().apply { addProperty("serviceName", name) })
            }
            // Any security value other than "reality" or "tls" adds no settings block.
            when (security) {
                "reality" -> add("realitySettings", JsonObject().apply {
                    query["sni"]?.let { addProperty("serverName", it) }
                    query["fp"]?.let { addProperty("fingerprint", it) }
                    query["pbk"]?.let { addProperty("publicKey", it) }
                    query["sid"]?.let { addProperty("shortId", it) }
                })
                "tls" -> add("tlsSettings", JsonObject().apply {
                    query["sni"]?.let { addProperty("serverName", it) }
                    query["fp"]?.let { addProperty("fingerprint", it) }
                })
            }
        }
        val outbound = JsonObject().apply {
            addProperty("tag", "proxy")
            addProperty("protocol", "vless")
            add("settings", JsonObject().apply { add("vnext", JsonArray().apply { add(server) }) })
            add("streamSettings", streamSettings)
        }
        // A fixed SOCKS inbound on loopback port 10808 with UDP enabled.
        val inbound = JsonObject().apply {
            addProperty("tag", "socks-in")
            addProperty("listen", "127.0.0.1")
            addProperty("port", 10808)
            addProperty("protocol", "socks")
            add("settings", JsonObject().apply { addProperty("udp", true) })
        }
        val config = JsonObject().apply {
            add("log", JsonObject().apply { addProperty("loglevel", "warning") })
            add("inbounds", JsonArray().apply { add(inbound) })
            add("outbounds", JsonArray().apply {
                add(outbound)
                // A second outbound, tagged "direct", uses the freedom protocol.
                add(JsonObject().apply {
                    addProperty("tag", "direct")
                    addProperty("protocol", "freedom")
                })
            })
        }
        // URI.getFragment is already decoded. A missing or blank fragment falls back to the host.
        val name = uri.fragment?.takeIf { it.isNotBlank() } ?: host
        name to GsonBuilder().setPrettyPrinting().create().toJson(config)
    }
}

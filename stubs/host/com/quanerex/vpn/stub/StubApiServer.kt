// Stand-in for the service's HTTP API (and its version endpoint), for the tests and the run example:
// a small in-process server on a free loopback port. It keeps accounts in memory and never takes a
// payment; only activate(), called by a test, gives an account a subscription. google-signin stands
// in for Google's token check: it reads the email from the id_token's JWT payload, unsigned.
package com.quanerex.vpn.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object StubApiServer {
    private class Account(val email: String, val password: String?) {
        val uniqueId: String = UUID.randomUUID().toString()
        val referralCode: String = uniqueId.take(8).uppercase()
        var startDate = Date()
        var endDate = Date()
        var active = false
    }

    private val gson = Gson()
    private val accounts = ConcurrentHashMap<String, Account>()
    private val tokens = ConcurrentHashMap<String, Account>()
    private var server: HttpServer? = null

    /** The version that /api/version/android answers. */
    @Volatile
    var version = "2.3.0"

    val port: Int get() = server!!.address.port

    /** Starts once per JVM and points the app's two URL settings at this server. */
    @Synchronized
    fun start(): StubApiServer {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                createContext("/") { exchange ->
                    try { handle(exchange) } finally { exchange.close() }
                }
                start()
            }
            System.setProperty("quanerex.api.url", "http://127.0.0.1:$port/api/")
            System.setProperty("quanerex.version.url", "http://127.0.0.1:$port/api/version/android")
        }
        return this
    }

    /** Gives the account a subscription that ends in the given time from now. */
    fun activate(email: String, millis: Long) {
        val account = accounts.getValue(email)
        account.startDate = Date()
        account.endDate = Date(System.currentTimeMillis() + millis)
        account.active = true
    }

    fun activateDays(email: String, days: Int) = activate(email, days * 24L * 60 * 60 * 1000)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/").trimEnd('/')
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = runCatching { gson.fromJson(body, JsonObject::class.java) }.getOrNull() ?: JsonObject()
        val account = exchange.requestHeaders.getFirst("Authorization")
            ?.removePrefix("Token ")?.let { tokens[it] }
        when (path) {
            "app/signup" -> {
                val email = json.get("email")?.asString.orEmpty()
                val password = json.get("password")?.asString.orEmpty()
                when {
                    !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) || password.isEmpty() ->
                        send(exchange, 400, mapOf("error" to "Invalid email or password"))
                    accounts.containsKey(email) -> send(exchange, 409, mapOf("error" to "Email already registered"))
                    else -> {
                        val created = Account(email, password)
                        accounts[email] = created
                        send(exchange, 201, auth(created))
                    }
                }
            }
            "app/login" -> {
                val found = accounts[json.get("email")?.asString.orEmpty()]
                if (found != null && found.password == json.get("password")?.asString) {
                    send(exchange, 200, auth(found))
                } else {
                    send(exchange, 400, mapOf("error" to "Invalid credentials"))
                }
            }
            "google-signin" -> {
                val email = runCatching {
                    val payload = json.get("id_token").asString.split('.')[1]
                    gson.fromJson(String(Base64.getUrlDecoder().decode(payload)), JsonObject::class.java)
                        .get("email").asString
                }.getOrNull()
                if (email == null) {
                    send(exchange, 400, mapOf("error" to "Invalid id_token"))
                } else {
                    send(exchange, 200, auth(accounts.getOrPut(email) { Account(email, null) }))
                }
            }
            "user-info" -> if (account == null) unauthorized(exchange) else send(exchange, 200, user(account))
            "app/subscription-link" -> if (account == null) unauthorized(exchange)
                else send(exchange, 200, mapOf("subscription_link" to link(account)))
            "app/logout" -> {
                if (account == null) {
                    unauthorized(exchange)
                } else {
                    tokens.values.removeAll { it === account }
                    send(exchange, 200, mapOf("message" to "Logged out"))
                }
            }
            "vpn-servers" -> if (account == null) unauthorized(exchange) else send(exchange, 200, servers())
            "version/android" -> send(exchange, 200, mapOf("version" to version, "platform" to "android", "timestamp" to iso(Date())))
            "platega/create-payment" -> {
                val query = exchange.requestURI.rawQuery.orEmpty().split('&').associate {
                    it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
                }
                if (accounts.values.none { it.uniqueId == query["userid"] }) {
                    send(exchange, 404, mapOf("success" to false, "error" to "Пользователь не найден"))
                } else {
                    val transactionId = UUID.randomUUID().toString()
                    // The link leads back to this server, which has no /pay/ route and answers it
                    // with 404 rather than a payment page.
                    send(exchange, 200, mapOf(
                        "success" to true,
                        "transaction_id" to transactionId,
                        "payment_link" to "http://127.0.0.1:$port/pay/$transactionId",
                        "status" to "pending",
                        "amount" to query["amount"]?.toIntOrNull(),
                        "currency" to "RUB",
                        "payment_method" to query["method"]
                    ))
                }
            }
            else -> send(exchange, 404, mapOf("error" to "Not found"))
        }
    }

    private fun auth(account: Account): Map<String, Any> {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = account
        return mapOf("token" to token, "user" to user(account))
    }

    private fun user(account: Account): Map<String, Any?> {
        val left = account.endDate.time - System.currentTimeMillis()
        // The referral counts are always 0 here, whatever the account has done.
        return mapOf(
            "email" to account.email,
            "unique_id" to account.uniqueId,
            "referral_code" to account.referralCode,
            "referral_count" to 0,
            "active_referral_count" to 0,
            "subscription" to mapOf(
                "subscription_type" to if (account.active) "premium" else "none",
                "is_active" to (account.active && left > 0),
                "days_left" to maxOf(0L, left / (24L * 60 * 60 * 1000)),
                "start_date" to iso(account.startDate),
                "end_date" to iso(account.endDate)
            ),
            "vpn_subscription_link" to link(account)
        )
    }

    private fun link(account: Account) =
        "vless://${account.uniqueId}@localhost:443?type=tcp&security=reality&sni=localhost&fp=chrome" +
            "&pbk=stubPublicKey&sid=0a1b&flow=xtls-rprx-vision#QuaneRex"

    /**
     * A fixed list of five servers on loopback addresses, the same for every account.
     */
    private fun servers() = listOf(
        mapOf("name" to "Польша", "country" to "PL", "ip_address" to "127.0.0.2", "hostname" to "pl.localhost"),
        mapOf("name" to "США", "country" to "US", "ip_address" to "127.0.0.3", "hostname" to "us.localhost"),
        mapOf("name" to "Япония", "country" to "JP", "ip_address" to "127.0.0.4", "hostname" to "jp.localhost"),
        mapOf("name" to "Бразилия", "country" to "BR", "ip_address" to "127.0.0.5", "hostname" to "br.localhost"),
        mapOf("name" to "Казахстан", "country" to "KZ", "ip_address" to "127.0.0.6", "hostname" to "kz.localhost")
    )

    private fun iso(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    private fun unauthorized(exchange: HttpExchange) = send(exchange, 401, mapOf("detail" to "Invalid token"))

    private fun send(exchange: HttpExchange, code: Int, payload: Any) {
        val bytes = gson.toJson(payload).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

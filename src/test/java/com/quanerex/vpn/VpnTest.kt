/*
 * Follows the connect button, the servers tab, shared links and server list loading from the UI
 * down to TProxyService and ProxyCore. Robolectric records the service intents the app sends
 * without running the service. The tests therefore pop those intents with nextServiceIntent, build
 * TProxyService with them and call startCommand themselves, then check the written config and the
 * screen. Before each test, ShadowVpnService reports that VPN consent exists, and a
 * ServiceController is reused so later intents reach the same running service.
 */
package com.quanerex.vpn

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quanerex.vpn.TestApp.waitFor
import com.quanerex.vpn.TestApp.waitForText
import com.quanerex.vpn.activity.MainActivity
import com.quanerex.vpn.core.ProxyCore
import com.quanerex.vpn.service.TProxyService
import com.quanerex.vpn.utils.ServerManager
import com.quanerex.vpn.utils.SessionManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService

class VpnTest : AppTest() {
    @Before
    fun consentGiven() {
        // The user already consented to the VPN once.
        ShadowVpnService.setPrepareResult(null)
    }

    /**
     * Removes the next recorded service start and checks that it targets TProxyService with the
     * given action; callers first wait until one has been recorded.
     */
    private fun nextServiceIntent(action: String): Intent {
        val intent = shadowOf(TestApp.app).nextStartedService
        assertEquals(TProxyService::class.java.name, intent.component?.className)
        assertEquals(action, intent.action)
        return intent
    }

    /**
     * The app writes this file before the service starts, as the servers-tab test shows.
     */
    private fun currentConfig(): String = File(TProxyService.getConfigPath(TestApp.app)!!).readText()

    @Test
    fun unpaidUserGetsExpiredDialogWhoseButtonOpensTariffs() {
        TestApp.loggedIn()
        val scenario = TestApp.launch()
        compose.waitForText("Польша")
        // The expiry warning comes first; the user goes back to the connection tab.
        compose.waitForText("Предупреждение")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithContentDescription("Turn on").performClick()
        compose.waitForText("Подписка истекла")
        // An expired subscription means the tunnel service is never asked for.
        assertEquals(null, shadowOf(TestApp.app).nextStartedService)
        compose.onNodeWithText("ПРОДЛИТЬ").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForText("Способ оплаты")
    }

    @Test
    fun powerButtonConnectsToFastestServerAndDisconnects() {
        val uuid = TestApp.paidUser().user.uniqueId
        TestApp.launch()
        compose.waitForText("Казахстан")
        // The three fastest of the stub's servers; the fastest is selected.
        compose.onNodeWithText("США").assertExists()
        // Each listed server shows its latency in ms, so three matches mean three rows.
        assertEquals(3, compose.onAllNodesWithText("мс", substring = true).fetchSemanticsNodes().size)
        assertEquals("PL", SessionManager(TestApp.app).getSelectedServer()?.country)

        compose.onNodeWithContentDescription("Turn on").performClick()
        // The service start comes after the click returns, so the test waits for the intent to be
        // recorded.
        compose.waitFor { shadowOf(TestApp.app).peekNextStartedService() != null }
        val service: ServiceController<TProxyService> =
            Robolectric.buildService(TProxyService::class.java, nextServiceIntent(TProxyService.ACTION_CONNECT)).create()
        service.startCommand(0, 1)
        assertTrue(ProxyCore.isRunning())
        assertTrue(currentConfig().contains("\"address\": \"127.0.0.2\""))
        assertTrue(currentConfig().contains(uuid))
        compose.waitForText("Подключен")
        // The timer reaches 00:00:01 only after both a real second and a second of the compose
        // clock have passed.
        Thread.sleep(1_100)
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForText("00:00:01")

        compose.onNodeWithContentDescription("Turn off").performClick()
        compose.waitForIdle()
        // The same controller gets the disconnect intent as start id 2, as a second start of the
        // running service would.
        service.withIntent(nextServiceIntent(TProxyService.ACTION_DISCONNECT)).startCommand(0, 2)
        assertFalse(ProxyCore.isRunning())
        compose.waitForText("Отключен")
    }

    /**
     * Waits for all four region headings so the list is loaded before a server is picked; picking
     * returns to the connection screen and connects at once.
     */
    private fun pickOnServersTab(name: String): Intent {
        compose.onNodeWithContentDescription("Серверы").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        for (region in listOf("Северная Америка", "Европа", "Азия и Океания", "Южная Америка")) {
            compose.waitForText(region)
        }
        compose.onNodeWithText(name, substring = true).performClick()
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForText("Самые быстрые серверы")
        compose.waitFor { shadowOf(TestApp.app).peekNextStartedService() != null }
        return nextServiceIntent(TProxyService.ACTION_CONNECT)
    }

    @Test
    fun serversTabConnectsAndSwitchesServerAfterReopen() {
        TestApp.paidUser()
        val first = TestApp.launch()
        compose.waitForText("Польша")
        val service: ServiceController<TProxyService> =
            Robolectric.buildService(TProxyService::class.java, pickOnServersTab("Япония")).create()
        assertEquals("JP", SessionManager(TestApp.app).getSelectedServer()?.country)
        assertTrue(currentConfig().contains("\"address\": \"127.0.0.4\""))
        service.startCommand(0, 1)

        // Reopened during the session, the app shows the tunnel that is up.
        first.close()
        // Closing the scenario leaves the service controller alive, so its core is still running
        // when the new activity looks.
        TestApp.launch()
        compose.waitForText("Самые быстрые серверы")
        compose.onNodeWithText("Подключен").assertExists()
        compose.onNodeWithContentDescription("Turn off").assertExists()

        // Another server while connected: the running core gets its config.
        service.withIntent(pickOnServersTab("США")).startCommand(0, 2)
        // No new service is built: the running core takes the new server's config, 127.0.0.3.
        assertTrue(ProxyCore.config!!.contains("\"address\": \"127.0.0.3\""))
        service.destroy()
    }

    @Test
    fun sharedVlessLinkStartingTheAppBecomesConfigAndMalformedOneFails() {
        TestApp.paidUser()
        // The fragment names the config; its encoded space comes out as the underscore in
        // Shared_Link.
        val link = "vless://2f1e3c4d-0000-4000-8000-000000000001@127.0.0.9:8443?type=tcp&security=tls&sni=example.org#Shared%20Link"
        // A controller rather than a scenario, so that a second link can be delivered with
        // newIntent.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        compose.waitForText("Конфигурация Shared_Link импортирована")
        assertTrue(File(TestApp.app.filesDir, "Shared_Link.json").readText().contains("127.0.0.9"))

        val before = TestApp.app.filesDir.list()!!.toSet()
        // A link with no user part before the host; it fails and adds no file.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("vless://127.0.0.9")))
        compose.waitForText("Не удалось создать конфигурацию")
        assertEquals(before, TestApp.app.filesDir.list()!!.toSet())
        // Closed here because it is not in TestApp's scenario list.
        controller.pause().stop().destroy()
    }

    @Test
    fun serverListThatFailedToLoadIsLoadedOnTheNextTry() {
        fun load(token: String): Boolean {
            var loaded: Boolean? = null
            ServerManager.initialize(TestApp.app, token) { loaded = it }
            val deadline = System.currentTimeMillis() + 5_000
            while (loaded == null && System.currentTimeMillis() < deadline) {
                // Idles the main looper between checks so posted work can run and reach the
                // callback; if there is no answer within 5 s, the !! below throws.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            return loaded!!
        }
        // Refused, the app shows its built-in list; the next try gets the server's.
        assertFalse(load("unknown"))
        assertEquals("DE", ServerManager.getServers().first().country)
        assertTrue(load(TestApp.signUp().token))
        // With a valid token, the server's five servers come in the server's order.
        assertEquals(listOf("PL", "US", "JP", "BR", "KZ"), ServerManager.getServers().map { it.country })
    }
}

/*
 * Checks what a fresh launch shows: sign-up when logged out, and the main screen with working tabs
 * when logged in. It also covers the version check against the version that StubApiServer reports,
 * whether that leads to the update screen, and how versions are compared. The last test runs the
 * expiry warning on a moved clock, from the warning to the exit option to the payment screen.
 */
package com.quanerex.vpn

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quanerex.vpn.TestApp.waitFor
import com.quanerex.vpn.TestApp.waitForText
import com.quanerex.vpn.stub.StubApiServer
import com.quanerex.vpn.utils.VersionChecker
import com.quanerex.vpn.utils.VersionChecker.VersionCheckResult
import io.appmetrica.analytics.AppMetrica
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppTest() {
    @Test
    fun loggedOutStartShowsSignup() {
        TestApp.launch()
        compose.waitForText("Регистрация")
        compose.onNodeWithText("Уже есть аккаунт? ").assertExists()
    }

    @Test
    fun loggedInStartShowsMainScreenAndEachTabOpens() {
        TestApp.paidUser()
        val scenario = TestApp.launch()
        compose.waitForText("Самые быстрые серверы")
        // Each pair is a tab's content description and the heading its screen shows. Servers and
        // payment are opened twice, so returning to a tab already visited is covered too.
        for ((tab, title) in listOf("Серверы" to "Сервера", "Оплата" to "Тарифы", "Skyline" to "Личный кабинет", "Подключение" to "Самые быстрые серверы", "Серверы" to "Сервера", "Оплата" to "Тарифы")) {
            compose.onNodeWithContentDescription(tab).performClick()
            compose.waitForText(title)
        }
        // Back from a tab goes to the connection tab, not through the tabs visited before.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForText("Самые быстрые серверы")
    }

    @Test
    fun newerServerVersionShowsUpdateScreenWhoseButtonOpensDownloadPage() {
        // A server version above the app's own must bring up the update screen.
        StubApiServer.version = "2.4.0"
        TestApp.launch()
        compose.waitForText("Требуется обновление")
        // Called once to drop the activities started so far, so that the call after the click
        // returns only the page it opened.
        TestApp.startedActivities()
        compose.onNodeWithText("ОБНОВИТЬ").performClick()
        val opened = TestApp.startedActivities().single()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://updates.example/download/android", opened.dataString)
    }

    @Test
    fun sameServerVersionKeepsTheMainContent() {
        TestApp.launch()
        // Waiting for this analytics event proves the version check has finished before the
        // absence of the update screen is asserted.
        compose.waitFor { "Version Check Ok" in AppMetrica.events }
        compose.waitForText("Регистрация")
        assertTrue(compose.onAllNodesWithText("Требуется обновление").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun versionsCompareByNumericParts() = runBlocking {
        // The cases fix the app's version at 2.3. "2.10.0" needs an update because 10 > 3 is
        // compared as a number, not as text. "3" wins on its first part. "2.3.0-beta" and "2.3"
        // count as equal, and "2.2.9" is older.
        val expected = mapOf(
            "2.10.0" to VersionCheckResult.UpdateRequired("2.10.0"),
            "3" to VersionCheckResult.UpdateRequired("3"),
            "2.3" to VersionCheckResult.UpToDate,
            "2.3.0-beta" to VersionCheckResult.UpToDate,
            "2.2.9" to VersionCheckResult.UpToDate
        )
        for ((server, result) in expected) {
            StubApiServer.version = server
            // The server version is the assertion message, so a failure names the case.
            assertEquals(server, result, VersionChecker.checkVersion(TestApp.app))
        }
    }

    @Test
    fun expiringSubscriptionShowsWarningThatLeadsToTariffs() {
        TestApp.loggedIn()
        TestApp.launch()
        compose.waitForText("Самые быстрые серверы")
        // The warning is not shown at once. Only after 2.5 seconds of moved time does it appear.
        compose.mainClock.advanceTimeBy(2_500)
        compose.waitForText("Предупреждение")
        // At first the warning offers no exit. ВЫЙТИ appears only after a further 5 seconds.
        assertTrue(compose.onAllNodesWithText("ВЫЙТИ").fetchSemanticsNodes().isEmpty())
        compose.mainClock.advanceTimeBy(5_000)
        compose.waitForText("ВЫЙТИ")
        compose.onNodeWithText("ВЕРНУТЬ ДОСТУП").performClick()
        compose.mainClock.advanceTimeBy(2_000)
        compose.waitForText("Способ оплаты")
    }
}

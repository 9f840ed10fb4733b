/*
 * Checks the account view of MainActivity against what StubApiServer holds, using TestApp's
 * account and launch helpers and the inherited compose rule. The first test sets an unpaid user
 * aside from the warning, opens the account view through the control described as Skyline, then
 * gives the account ten days on the server and comes back to see them. The second logs a paid user
 * out and launches, by hand, the activity start that the logout records.
 */
package com.quanerex.vpn

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.quanerex.vpn.TestApp.waitFor
import com.quanerex.vpn.TestApp.waitForText
import com.quanerex.vpn.activity.MainActivity
import com.quanerex.vpn.network.RetrofitInstance
import com.quanerex.vpn.stub.StubApiServer
import com.quanerex.vpn.utils.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class DashboardTest : AppTest() {
    @Test
    fun dashboardShowsTheAccountAndItsSubscriptionAsTheServerHoldsThem() {
        val auth = TestApp.loggedIn()
        val scenario = TestApp.launch()
        compose.waitForText("Предупреждение")
        // Back leaves the warning; a second on the compose clock lets the screen change play out
        // before the next click.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithContentDescription("Skyline").performClick()
        compose.waitForText(auth.user.email)
        compose.waitForText("Неактивна")

        // Leaving for the other tab and coming back makes the view show the server's new state;
        // just under 240 hours remain by then, shown as 9 days 23 hours.
        StubApiServer.activateDays(auth.user.email, 10)
        compose.onNodeWithContentDescription("Подключение").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithContentDescription("Skyline").performClick()
        compose.waitForText("Активна")
        compose.waitForText("9 дн. 23 ч.")
    }

    @Test
    fun logoutClearsTheSessionAndRestartsOnSignup() {
        val auth = TestApp.paidUser()
        TestApp.launch()
        compose.waitForText("Самые быстрые серверы")
        compose.onNodeWithContentDescription("Skyline").performClick()
        compose.waitForText("ВЫЙТИ ИЗ АККАУНТА")
        compose.onNodeWithText("ВЫЙТИ ИЗ АККАУНТА").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitFor { !SessionManager(TestApp.app).isLoggedIn() }
        val session = SessionManager(TestApp.app)
        assertNull(session.fetchAuthToken())
        assertNull(session.getSubscriptionLink())
        // The old token now gets 401, so the logout reached the server as well as local storage.
        assertEquals(401, runBlocking { RetrofitInstance.api.getUserInfo("Token ${auth.token}").code() })
        // Robolectric only records the restart intent; the test takes it, closes the open
        // scenarios and launches it itself.
        val restart = TestApp.startedActivities().single { it.component?.className == MainActivity::class.java.name }
        TestApp.tearDown()
        TestApp.launch(restart)
        compose.waitForText("Регистрация")
        assertFalse(session.isLoggedIn())
    }
}

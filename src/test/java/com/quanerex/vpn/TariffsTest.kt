/*
 * Drives the payment screen of MainActivity through pay(), which picks the 12-month plan and USDT
 * and presses the 1499 ₽ button. The first test reaches that screen from the warning shown to an
 * unpaid user, then checks that the payment link from StubApiServer is opened and that the account
 * stays unpaid. The second uses a stored user the server cannot find, then checks that the
 * server's error is shown and that nothing is opened.
 */
package com.quanerex.vpn

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.quanerex.vpn.TestApp.waitForText
import com.quanerex.vpn.network.RetrofitInstance
import com.quanerex.vpn.stub.StubApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TariffsTest : AppTest() {
    private fun pay() {
        compose.onNodeWithText("12 месяцев", substring = true).performClick()
        compose.onNodeWithText("USDT").performClick()
        // Drains the recorded activity starts, so later reads see only the starts the payment
        // makes.
        TestApp.startedActivities()
        compose.onNodeWithText("ОПЛАТИТЬ 1499 ₽").performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun paymentOpensTheStubsLinkAndLeavesTheAccountUnpaid() {
        val auth = TestApp.loggedIn()
        // An unpaid user meets the expiry warning, whose button leads here.
        TestApp.launch()
        compose.waitForText("Предупреждение")
        compose.onNodeWithText("ВЕРНУТЬ ДОСТУП").performClick()
        compose.waitForText("Способ оплаты")
        pay()
        compose.waitForText("ОПЛАТИТЬ 1499 ₽")
        val opened = TestApp.startedActivities().single()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The link points back at StubApiServer's port.
        assertTrue(opened.dataString!!.startsWith("http://127.0.0.1:${StubApiServer.port}/pay/"))
        val user = runBlocking { RetrofitInstance.api.getUserInfo("Token ${auth.token}").body()!! }
        assertFalse(user.subscription.isActive)
    }

    @Test
    fun refusedPaymentShowsTheErrorAndOpensNothing() {
        // A stored user whose id the server does not know; its token no longer refreshes it.
        val paid = TestApp.paidUser()
        // create-payment goes by the user id alone, so the unknown id draws the server's 404 and
        // its message.
        TestApp.loggedIn(paid.copy(token = "expired", user = paid.user.copy(uniqueId = "unknown-id")))
        TestApp.launch()
        compose.waitForText("Самые быстрые серверы")
        compose.onNodeWithContentDescription("Оплата").performClick()
        compose.waitForText("Способ оплаты")
        pay()
        compose.waitForText("Пользователь не найден")
        assertTrue(TestApp.startedActivities().isEmpty())
    }
}

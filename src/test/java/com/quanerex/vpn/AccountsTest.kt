/*
 * Drives sign-up, email login and Google sign-in through the real screens against the stub server
 * set up by TestApp. Each test finds elements by their visible Russian labels and waits for the
 * main screen's heading. The session that SessionManager then holds must belong to the user that
 * was entered. Users already needed by a test are created beforehand with TestApp.signUp.
 */
package com.quanerex.vpn

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.quanerex.vpn.TestApp.waitFor
import com.quanerex.vpn.TestApp.waitForText
import com.quanerex.vpn.utils.SessionManager
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountsTest : AppTest() {
    /**
     * Types each value into the editable field at the same index, in screen order: email,
     * password, then confirmation. It fails if the screen has fewer fields than values.
     */
    private fun fill(vararg values: String) {
        val fields = compose.onAllNodes(hasSetTextAction())
        values.forEachIndexed { index, value -> fields[index].performTextInput(value) }
    }

    @Test
    fun signupWithNewEmailSavesSessionAndShowsMainScreen() {
        val email = TestApp.newEmail()
        TestApp.launch()
        compose.waitForText("Регистрация")
        fill(email, "secret1", "secret1")
        compose.onNodeWithText("ЗАРЕГИСТРИРОВАТЬСЯ").performClick()
        compose.waitForText("Самые быстрые серверы")
        val session = SessionManager(TestApp.app)
        assertEquals(email, session.getUserData()?.email)
        assertNotNull(session.fetchAuthToken())
    }

    @Test
    fun signupShowsTakenEmailAndEmptyFieldErrors() {
        val email = TestApp.signUp().user.email
        TestApp.launch()
        compose.waitForText("Регистрация")
        compose.onNodeWithText("ЗАРЕГИСТРИРОВАТЬСЯ").performClick()
        compose.waitForText("Пожалуйста, заполните все поля")
        fill(email, "secret1", "secret1")
        compose.onNodeWithText("ЗАРЕГИСТРИРОВАТЬСЯ").performClick()
        compose.waitForText("Пользователь с таким email уже существует")
    }

    @Test
    fun loginChecksPasswordAndLinksSwitchScreens() {
        val email = TestApp.signUp(password = "right-one").user.email
        TestApp.launch()
        compose.waitForText("Регистрация")
        compose.onNodeWithText("Войти").performClick()
        // The clock only moves when the test moves it (see AppTest), so the switch to the login
        // screen needs this advance before its content shows.
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForText("Забыли пароль?")
        fill(email, "wrong-one")
        compose.onNodeWithText("ВОЙТИ").performClick()
        compose.waitForText("Неверный email или пароль")
        // Text is added to the password field before leaving the screen. The later login with
        // "right-one" succeeds only if the fields start empty again after the round trip through
        // sign-up, because fill adds to whatever text a field already holds.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("-fixed")
        compose.onNodeWithText("Зарегистрироваться").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForText("ЗАРЕГИСТРИРОВАТЬСЯ")
        compose.onNodeWithText("Войти").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForText("Забыли пароль?")
        fill(email, "right-one")
        compose.onNodeWithText("ВОЙТИ").performClick()
        compose.waitForText("Самые быстрые серверы")
        assertEquals(email, SessionManager(TestApp.app).getUserData()?.email)
    }

    @Test
    fun googleSignInResultSignsTheTokensUserIn() {
        val email = TestApp.newEmail()
        val scenario = TestApp.launch()
        compose.waitForText("Регистрация")
        compose.onNodeWithText("ВОЙТИ ЧЕРЕЗ GOOGLE").performClick()
        // The account picker starts once the sign-out of a cached account has finished.
        lateinit var activity: Activity
        scenario.onActivity { activity = it }
        compose.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            // The token's middle part is a base64url JSON object holding the email. That part is
            // where the user's email is carried.
            val payload = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"email":"$email"}""".toByteArray())
            val account = GoogleSignInAccount.zaa(null, "e30.$payload.sig", email, null, null, null, null, 0L, "id", emptySet())
            val result = Intent()
                .putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status(0))
            // Returns the result to the activity as if the account picker had finished with
            // RESULT_OK.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        }
        compose.waitForText("Самые быстрые серверы")
        // The stored user must be the one whose email was in the token.
        assertEquals(email, SessionManager(TestApp.app).getUserData()?.email)
    }
}

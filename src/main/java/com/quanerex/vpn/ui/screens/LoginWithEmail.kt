/*
 * Signs the user in by email against the backend and reports the outcome through Compose states
 * owned by the caller. It turns loading on, clears any old error and posts the credentials. On a
 * successful response with a body, it stores the token and user in the session before calling the
 * success callback. Otherwise it maps the HTTP code to a Russian message. The finally block resets
 * loading on every exit, including cancellation.
 */
package com.quanerex.vpn.ui.screens

import android.util.Log

import androidx.compose.runtime.MutableState

import com.quanerex.vpn.models.LoginRequest
import com.quanerex.vpn.network.RetrofitInstance
import com.quanerex.vpn.utils.SessionManager

import io.appmetrica.analytics.AppMetrica

import kotlinx.coroutines.CancellationException

suspend fun loginWithEmail(
    sessionManager: SessionManager,
    onLoginSuccess: () -> Unit,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    email: MutableState<String>,
    password: MutableState<String>
) {
    isLoading.value = true
    errorMessage.value = null

    try {
        Log.d("LoginScreen", "Attempting login with email: ${email.value}")
        val response = RetrofitInstance.api.login(
            LoginRequest(email.value, password.value)
        )

        val authResponse = response.body()
        // A 2xx reply with a null body counts as a failure; its code matches no case, so the
        // generic message is shown.
        if (response.isSuccessful && authResponse != null) {
            Log.d("LoginScreen", "Login successful")
            AppMetrica.reportEvent("Email Login Ok")
            // The session is filled before onLoginSuccess runs, so code started by the callback
            // can already read the token and user.
            sessionManager.saveAuthToken(authResponse.token)
            sessionManager.saveUserData(authResponse.user)
            sessionManager.setLoggedIn(true)
            onLoginSuccess()
        } else {
            AppMetrica.reportEvent("Email Login Fail")
            val errorMsg = when (response.code()) {
                400 -> "Неверный email или пароль"
                401 -> "Ошибка аутентификации"
                500 -> "Ошибка сервера. Пожалуйста, попробуйте позже."
                else -> "Ошибка входа. Пожалуйста, попробуйте снова."
            }
            errorMessage.value = errorMsg
            Log.e("LoginScreen", "Login failed: ${response.code()} - $errorMsg")
        }
    } catch (e: CancellationException) {
        // A cancelled caller (the screen left) stops here, with no error shown or reported.
        throw e
    } catch (e: Exception) {
        // Any other exception, not only a timeout, is reported here as a network error.
        AppMetrica.reportEvent("Email Login Timeout")
        errorMessage.value = "Ошибка сети. Пожалуйста, проверьте подключение."
        Log.e("LoginScreen", "Login exception: ${e.message}", e)
    } finally {
        isLoading.value = false
    }
}

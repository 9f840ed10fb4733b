/*
 * Registers a user by email and reports progress through Compose state holders owned by the
 * caller. It turns on loading and clears the error, then sends the signup request. On success it
 * stores the token, the user and the logged-in flag in the session, then calls onSignupSuccess. On
 * failure it shows a message chosen by HTTP code. Loading is switched off in finally, whatever the
 * outcome.
 */
package com.quanerex.vpn.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.quanerex.vpn.models.SignupRequest
import com.quanerex.vpn.network.RetrofitInstance
import com.quanerex.vpn.utils.SessionManager
import io.appmetrica.analytics.AppMetrica
import kotlinx.coroutines.CancellationException

/**
 * Регистрация по email
 */
suspend fun signupWithEmail(
    sessionManager: SessionManager,
    onSignupSuccess: () -> Unit,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    email: MutableState<String>,
    password: MutableState<String>
) {

        isLoading.value = true
        // Clearing the old error first means a retry does not show a stale message while the
        // request runs.
        errorMessage.value = null

        try {
            Log.d("SignupScreen", "Attempting signup with email: ${email.value}")

            val request = SignupRequest(
                email.value,
                password.value,
                null
            )

            val response = RetrofitInstance.api.signup(request)

            // A success code with an empty body also lands in the error branch, where a code such
            // as 200 maps to the generic message.
            if (response.isSuccessful && response.body() != null) {
                val authResponse = response.body()!!
                Log.d("SignupScreen", "Signup successful")
                AppMetrica.reportEvent("Email SignUp Ok")

                // The session is filled before onSignupSuccess, so whatever the callback opens
                // already sees a logged-in user.
                sessionManager.saveAuthToken(authResponse.token)
                sessionManager.saveUserData(authResponse.user)
                sessionManager.setLoggedIn(true)

                onSignupSuccess()
            } else {
                AppMetrica.reportEvent("Email Signup Fail")
                val errorMsg = when (response.code()) {
                    400 -> "Неверные данные для регистрации"
                    409 -> "Пользователь с таким email уже существует"
                    500 -> "Ошибка сервера. Пожалуйста, попробуйте позже."
                    else -> "Ошибка регистрации. Пожалуйста, попробуйте снова."
                }
                errorMessage.value = errorMsg
                Log.e("SignupScreen", "Signup failed: ${response.code()} - $errorMsg")
            }
        } catch (e: CancellationException) {
            // A cancelled caller (the screen left) stops here, with no error shown or reported.
            throw e
        } catch (e: Exception) {
            // Every other exception gets the same event name and network message, not only
            // timeouts.
            AppMetrica.reportEvent("Email Signup Timeout")

            errorMessage.value = "Ошибка сети. Пожалуйста, проверьте подключение."
            Log.e("SignupScreen", "Signup exception: ${e.message}", e)
        } finally {
            // This also runs when the call is cancelled, so loading is switched off even when the
            // screen is left.
            isLoading.value = false
        }

    }

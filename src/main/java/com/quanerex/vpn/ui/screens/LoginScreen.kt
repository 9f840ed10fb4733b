/*
 * A Compose login form that holds the email, password, loading and error state, checks that both
 * fields are filled, and starts the email login in a coroutine. An optional Google button hands
 * off to a caller-supplied callback. A "forgot password" link opens a web page in the browser, and
 * a register link navigates to the "signup" route. The email, password, loading and error holders
 * are passed as MutableState objects to loginWithEmail, so that call gets the live holders rather
 * than copied values. Each tap is reported to AppMetrica before its action runs.
 */
package com.quanerex.vpn.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.quanerex.vpn.R
import com.quanerex.vpn.utils.SessionManager
import io.appmetrica.analytics.AppMetrica
import kotlinx.coroutines.launch

/**
 * Pass null for onGoogleSignIn to hide the Google button and the spacer after it. onLoginSuccess
 * is not called here directly; it is only forwarded to loginWithEmail.
 */
@Composable
fun LoginScreen(
    navController: NavController,
    sessionManager: SessionManager,
    onLoginSuccess: () -> Unit,
    onGoogleSignIn: (() -> Unit)? = null
) {
    // Each field keeps its raw MutableState in a val alongside the delegated var, because the raw
    // holders are what loginWithEmail receives. remember keeps the values across recompositions
    // but not across a configuration change such as rotation.
    val emailState = remember { mutableStateOf("") }
    var email by emailState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    val isLoadingState = remember { mutableStateOf(false) }
    var isLoading by isLoadingState
    // googleLoading is never handed to another function, so it only needs the delegated form.
    var googleLoading by remember { mutableStateOf(false) }
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    // Coroutines launched from this scope are cancelled when LoginScreen leaves the composition,
    // including a login still in progress.
    val scope = rememberCoroutineScope()
    // Used only to start the browser activity for the password reset link.
    val context = LocalContext.current

    // verticalScroll lets the form scroll when its content is taller than the available height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.bg)
            .verticalScroll(rememberScrollState())
            .padding(start = AppSpacing.md, top = AppSpacing.xl, end = AppSpacing.md, bottom = AppSpacing.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Вход",
            modifier = Modifier.fillMaxWidth().padding(bottom = AppSpacing.xl),
            color = AppColors.text,
            fontSize = AppTypography.title,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(AppSpacing.lg),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The error text appears only while errorMessage is non-null. Typing in either
                // field or tapping the Google button sets it back to null.
                errorMessage?.let { error ->
                    Text(
                        text = error,
                        modifier = Modifier.fillMaxWidth().padding(bottom = AppSpacing.md),
                        color = AppColors.danger,
                        fontSize = AppTypography.caption,
                        textAlign = TextAlign.Center
                    )
                }

                Text(
                    text = "Email", modifier = Modifier.fillMaxWidth(),
                    color = AppColors.textMuted, fontSize = AppTypography.caption
                )
                Spacer(modifier = Modifier.height(AppSpacing.xs))
                // Every change replaces the email and clears any error, so an old message
                // disappears on the next keystroke. The field has a fixed 56dp height, and its
                // rounded border is drawn by the modifier chain because the indicator colours
                // below are transparent.
                OutlinedTextField(
                    value = email, onValueChange = { email = it; errorMessage = null },
                    modifier = Modifier.fillMaxWidth().height(56.dp)
                        .clip(RoundedCornerShape(AppSpacing.borderRadius))
                        .border(1.dp, AppColors.border, RoundedCornerShape(AppSpacing.borderRadius)),
                    textStyle = TextStyle(fontSize = AppTypography.body),
                    placeholder = { Text("email@example.com", color = AppColors.textMuted) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = AppColors.text, unfocusedTextColor = AppColors.text,
                        focusedContainerColor = AppColors.bgLight, unfocusedContainerColor = AppColors.bgLight,
                        focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent
                    )
                )
                Spacer(modifier = Modifier.height(AppSpacing.md))

                Text(
                    text = "Пароль", modifier = Modifier.fillMaxWidth(),
                    color = AppColors.textMuted, fontSize = AppTypography.caption
                )
                Spacer(modifier = Modifier.height(AppSpacing.xs))
                // PasswordVisualTransformation only masks what is drawn. The password state still
                // holds the plain text that is sent to loginWithEmail.
                OutlinedTextField(
                    value = password, onValueChange = { password = it; errorMessage = null },
                    modifier = Modifier.fillMaxWidth().height(56.dp)
                        .clip(RoundedCornerShape(AppSpacing.borderRadius))
                        .border(1.dp, AppColors.border, RoundedCornerShape(AppSpacing.borderRadius)),
                    textStyle = TextStyle(fontSize = AppTypography.body),
                    placeholder = { Text("••••••••", color = AppColors.textMuted) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = AppColors.text, unfocusedTextColor = AppColors.text,
                        focusedContainerColor = AppColors.bgLight, unfocusedContainerColor = AppColors.bgLight,
                        focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent
                    )
                )
                Spacer(modifier = Modifier.height(AppSpacing.sm))

                // align(Alignment.End) pushes this link to the right edge of the card's column,
                // while the other texts fill the width.
                Text(
                    text = "Забыли пароль?",
                    modifier = Modifier.align(Alignment.End).clickable {
                        // The event is reported before the intent starts, so it is logged even if
                        // the browser never opens.
                        AppMetrica.reportEvent("Password Reset")
                        // ACTION_VIEW with an https Uri lets the system choose a handler, normally
                        // a browser.
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/password-reset/"))
                        context.startActivity(browserIntent)
                    },
                    color = AppColors.textMuted, fontSize = AppTypography.caption,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(AppSpacing.lg))

                // ВОЙТИ button
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .background(AppColors.bgLight, RoundedCornerShape(AppSpacing.borderRadius))
                        .border(2.dp, AppColors.primary, RoundedCornerShape(AppSpacing.borderRadius))
                        .clip(RoundedCornerShape(AppSpacing.borderRadius))
                        .clickable(enabled = !isLoading) {
                            if (email.isNotEmpty() && password.isNotEmpty() && !isLoading) {
                                scope.launch {
                                    // This function never assigns isLoading itself, so the spinner
                                    // below switches only through isLoadingState inside this call.
                                    loginWithEmail(sessionManager, onLoginSuccess, isLoadingState, errorMessageState, emailState, passwordState)
                                }
                            } else if (email.isEmpty() || password.isEmpty()) {
                                // Only empty strings are rejected here. A blank value such as " "
                                // counts as filled and goes on to loginWithEmail.
                                errorMessage = "Пожалуйста, введите email и пароль"
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // While isLoading is true, a 24dp spinner replaces the label and the clickable
                    // is disabled.
                    if (isLoading) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AppColors.primary, strokeWidth = 2.dp)
                    } else {
                        Text(
                            text = "ВОЙТИ", color = AppColors.text,
                            fontSize = AppTypography.body, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp)
                    }
                }
                Spacer(modifier = Modifier.height(AppSpacing.lg))

                // OR separator
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    // Both divider lines take weight(1f), so the width left after the "ИЛИ" text
                    // and its padding is split equally between them.
                    Box(modifier = Modifier.weight(1f).height(1.dp).background(AppColors.border))
                    Text(text = "ИЛИ", modifier = Modifier.padding(horizontal = AppSpacing.md), color = AppColors.textMuted, fontSize = AppTypography.caption)
                    Box(modifier = Modifier.weight(1f).height(1.dp).background(AppColors.border))
                }
                Spacer(modifier = Modifier.height(AppSpacing.lg))

                // Google Sign-In button
                if (onGoogleSignIn != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .background(
                                brush = Brush.linearGradient(
                                    colors = listOf(Color(0x26DB4437), Color(0x40B71C1C))
                                ),
                                shape = RoundedCornerShape(AppSpacing.borderRadius)
                            )
                            .border(2.dp, Color(0xFFDB4437), RoundedCornerShape(AppSpacing.borderRadius))
                            .clip(RoundedCornerShape(AppSpacing.borderRadius))
                            .clickable(enabled = !googleLoading) {
                                // The callback runs synchronously in the click handler.
                                // googleLoading is set to true before it and back to false as soon
                                // as it returns. The error is cleared before the callback so that
                                // it can set a new message.
                                if (!googleLoading) {
                                    // The analytics event is sent before onGoogleSignIn is
                                    // invoked.
                                    AppMetrica.reportEvent("Google Login Button")
                                    googleLoading = true
                                    errorMessage = null
                                    onGoogleSignIn()
                                    googleLoading = false
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        if (googleLoading) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
                        } else {
                            Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                                // The 36dp size includes the end padding, so the drawn icon is
                                // smaller by AppSpacing.sm horizontally.
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_google),
                                    contentDescription = "Google",
                                    modifier = Modifier.size(36.dp).padding(end = AppSpacing.sm),
                                    tint = Color(0xFFDB4437)
                                )
                                // The label is white and does not use the AppColors palette that
                                // the email button uses.
                                Text(text = "ВОЙТИ ЧЕРЕЗ GOOGLE", color = Color.White, fontSize = AppTypography.body, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp)
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(AppSpacing.lg))
                }

                // Register link
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(text = "Нет аккаунта? ", color = AppColors.textMuted, fontSize = AppTypography.caption)
                    Text(
                        text = "Зарегистрироваться",
                        modifier = Modifier.clickable {
                            AppMetrica.reportEvent("Dont Have account Yet")
                            // "signup" must match a route in the NavHost that owns navController,
                            // otherwise navigate throws. The login screen stays on the back stack
                            // beneath it.
                            navController.navigate("signup")
                        },
                        color = AppColors.primary, fontSize = AppTypography.caption, fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }

}

/*
 * Renders the account sign-up form: an email field, two password fields, a button that validates
 * them and launches signupWithEmail, an optional Google button, and a link to the "login" route.
 * The email, password, loading and error values live in MutableState holders that are created once
 * with remember. The sign-up coroutine receives those holders themselves, so whatever it writes to
 * the loading or error holder shows up on the next recomposition. Every text field clears the
 * error as the user types. A lock flag checked before any work stops both buttons from starting a
 * second request while one is running.
 */
package com.quanerex.vpn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.quanerex.vpn.R
import com.quanerex.vpn.utils.SessionManager
import io.appmetrica.analytics.AppMetrica
import kotlinx.coroutines.launch

/**
 * The Google button and its trailing spacer appear only when onGoogleSignIn is non-null. The "ИЛИ"
 * divider is drawn either way. navController serves only the login link, and sessionManager and
 * onSignupSuccess are passed straight to signupWithEmail.
 */
@Composable
fun SignupScreen(
    navController: NavController,
    sessionManager: SessionManager,
    onSignupSuccess: () -> Unit,
    onGoogleSignIn: (() -> Unit)? = null
) {
    // The holder is kept in its own val, and the delegated var reads it. The sign-up coroutine
    // needs the holder itself, while the UI code uses the plain-value syntax.
    val emailState = remember { mutableStateOf("") }
    var email by emailState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    // The confirmation value goes to no other function, so it needs no named holder. It is
    // compared only with password inside handleSignup.
    var confirmPassword by remember { mutableStateOf("") }
    // The sign-up coroutine receives this holder, so that coroutine decides when the spinner
    // shows. While it is true, handleSignup does nothing and the button's clickable is disabled.
    val isLoadingState = remember { mutableStateOf(false) }
    var isLoading by isLoadingState
    var googleLoading by remember { mutableStateOf(false) }
    // A null value hides the error Text. A non-null value is shown above the fields. It is set by
    // local validation, is also passed to signupWithEmail, and is reset by every field edit.
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    // The scope is bound to this composition, so a sign-up coroutine started here is cancelled
    // when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    
    // The lambda is keyed only on onGoogleSignIn, so it is rebuilt when the caller passes a
    // different callback. It still sees current flag values because it reads them through the
    // remembered state holders, not through copies.
    val handleGoogleSignIn = remember(onGoogleSignIn) {
        {
            // This check drops taps that arrive while the flag is set. The clickable below also
            // uses enabled = !googleLoading.
            if (!googleLoading) {
                AppMetrica.reportEvent("Google SignUp Button")
                googleLoading = true
                errorMessage = null
                // The callback runs synchronously on the click. The flag is set before it and
                // cleared right after it within this same lambda.
                onGoogleSignIn?.invoke()
                // Reset loading after callback is triggered
                googleLoading = false
            }
        }
    }

    // verticalScroll keeps the whole form reachable on short screens or when the keyboard is open.
    // It is applied before padding, so the padding scrolls along with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.bg)
            .verticalScroll(rememberScrollState())
            .padding(start = AppSpacing.md, top = AppSpacing.xl, end = AppSpacing.md, bottom = AppSpacing.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This heading sits outside the card and is centered across the full width, while the
        // card's content is start-aligned.
        Text(
            "Регистрация",
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = AppSpacing.xl),
            color = AppColors.text,
            fontSize = AppTypography.title,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        // GlassCard's slot receives the whole form. The inner Column supplies the padding and the
        // vertical order of the controls.
        GlassCard(
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(AppSpacing.lg),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Error message
                if (errorMessage != null) {
                    // errorMessage is a delegated property, so Kotlin cannot smart-cast it after
                    // the null check. The !! asserts the value the if just tested.
                    Text(
                        text = errorMessage!!,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = AppSpacing.md),
                        color = AppColors.danger,
                        fontSize = AppTypography.caption,
                        textAlign = TextAlign.Center
                    )
                }

                // Email Input
                Text(
                    "Email",
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.textMuted,
                    fontSize = AppTypography.caption
                )
                Spacer(modifier = Modifier.height(AppSpacing.xs))
                // A single shape instance is passed to both clip and border, so the field's
                // content and its 1dp outline share the same rounded corners.
                val emailShape = RoundedCornerShape(AppSpacing.borderRadius)
                // The indicator colors are transparent, so the outline comes only from the border
                // modifier. Editing clears any shown error, so the error never sticks to input the
                // user has already changed.
                OutlinedTextField(
                    value = email,
                    onValueChange = {
                        email = it
                        errorMessage = null
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .clip(emailShape)
                        .border(
                            width = 1.dp,
                            color = AppColors.border,
                            shape = emailShape
                        ),
                    textStyle = androidx.compose.ui.text.TextStyle(
                        fontSize = AppTypography.body
                    ),
                    placeholder = {
                        Text("email@example.com", color = AppColors.textMuted)
                    },
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                        keyboardType = androidx.compose.ui.text.input.KeyboardType.Email
                    ),
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = AppColors.text,
                        unfocusedTextColor = AppColors.text,
                        focusedContainerColor = AppColors.bgLight,
                        unfocusedContainerColor = AppColors.bgLight,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )

                Spacer(modifier = Modifier.height(AppSpacing.md))

                // Password Input
                Text(
                    "Пароль",
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.textMuted,
                    fontSize = AppTypography.caption
                )
                Spacer(modifier = Modifier.height(AppSpacing.xs))
                val passwordShape = RoundedCornerShape(AppSpacing.borderRadius)
                // PasswordVisualTransformation masks only the displayed text. The password
                // variable still holds the plain input that is compared and sent.
                OutlinedTextField(
                    value = password,
                    onValueChange = {
                        password = it
                        errorMessage = null
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .clip(passwordShape)
                        .border(
                            width = 1.dp,
                            color = AppColors.border,
                            shape = passwordShape
                        ),
                    textStyle = androidx.compose.ui.text.TextStyle(
                        fontSize = AppTypography.body
                    ),
                    placeholder = {
                        Text("Введите пароль", color = AppColors.textMuted)
                    },
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                        keyboardType = androidx.compose.ui.text.input.KeyboardType.Password
                    ),
                    visualTransformation = androidx.compose.ui.text.input.PasswordVisualTransformation(),
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = AppColors.text,
                        unfocusedTextColor = AppColors.text,
                        focusedContainerColor = AppColors.bgLight,
                        unfocusedContainerColor = AppColors.bgLight,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )

                Spacer(modifier = Modifier.height(AppSpacing.md))

                // Confirm Password Input
                Text(
                    "Подтвердите пароль",
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.textMuted,
                    fontSize = AppTypography.caption
                )
                Spacer(modifier = Modifier.height(AppSpacing.xs))
                val confirmPasswordShape = RoundedCornerShape(AppSpacing.borderRadius)
                // Typing here clears a "Пароли не совпадают" message at once. The new value is not
                // checked against password until the button is pressed again.
                OutlinedTextField(
                    value = confirmPassword,
                    onValueChange = {
                        confirmPassword = it
                        errorMessage = null
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .clip(confirmPasswordShape)
                        .border(
                            width = 1.dp,
                            color = AppColors.border,
                            shape = confirmPasswordShape
                        ),
                    textStyle = androidx.compose.ui.text.TextStyle(
                        fontSize = AppTypography.body
                    ),
                    placeholder = {
                        Text("Повторите пароль", color = AppColors.textMuted)
                    },
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                        keyboardType = androidx.compose.ui.text.input.KeyboardType.Password
                    ),
                    visualTransformation = androidx.compose.ui.text.input.PasswordVisualTransformation(),
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = AppColors.text,
                        unfocusedTextColor = AppColors.text,
                        focusedContainerColor = AppColors.bgLight,
                        unfocusedContainerColor = AppColors.bgLight,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )

                Spacer(modifier = Modifier.height(AppSpacing.lg))

                // Signup Button
                val handleSignup: () -> Unit = remember(coroutineScope, sessionManager, onSignupSuccess) {
                    {
                        if (email.isNotEmpty() && password.isNotEmpty() && confirmPassword.isNotEmpty() && !isLoading) {
                            if (password != confirmPassword) {
                                errorMessage = "Пароли не совпадают"
                            } else {
                                // The emptiness check is done on isEmpty only. A value of just
                                // spaces counts as filled and is passed on.
                                coroutineScope.launch {
                                    // The holders are passed instead of their values. The
                                    // coroutine can therefore update the loading and error states,
                                    // and it reads the email and password current at the time it
                                    // reads them.
                                    signupWithEmail(sessionManager, onSignupSuccess, isLoadingState, errorMessageState, emailState, passwordState)
                                }
                            }
                        } else if (email.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
                            // This branch runs only when at least one field is empty. It covers
                            // the case where isLoading is true as well, so an empty field still
                            // shows the prompt during a request.
                            errorMessage = "Пожалуйста, заполните все поля"
                        }
                    }
                }
                
                // The modifier order matters here. background and border draw with the shape, and
                // clip comes before clickable, so the press ripple stays inside the rounded
                // corners.
                val signupButtonShape = RoundedCornerShape(AppSpacing.borderRadius)
                // clickable is disabled while isLoading, in addition to the lock inside
                // handleSignup. This keeps a running request from being launched again by a second
                // tap.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .background(
                            color = AppColors.bgLight,
                            shape = signupButtonShape
                        )
                        .border(
                            width = 2.dp,
                            color = AppColors.primary,
                            shape = signupButtonShape
                        )
                        .clip(signupButtonShape)
                        .clickable(
                            enabled = !isLoading,
                            onClick = handleSignup
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner replaces the label for exactly as long as the shared loading
                    // holder is true. The Box keeps its fixed 56dp height, so the layout does not
                    // jump.
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = AppColors.primary,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text(
                            "ЗАРЕГИСТРИРОВАТЬСЯ",
                            color = AppColors.text,
                            fontSize = AppTypography.body,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 0.5.sp
                        )
                    }
                }

                Spacer(modifier = Modifier.height(AppSpacing.lg))

                // Divider
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both rules have weight(1f) and split the space left over after the padded
                    // "ИЛИ" label. This keeps the label centered whatever the card width.
                    Box(
                        modifier = Modifier
                            .height(1.dp)
                            .weight(1f)
                            .background(AppColors.border)
                    )
                    Text(
                        "ИЛИ",
                        modifier = Modifier.padding(horizontal = AppSpacing.md),
                        color = AppColors.textMuted,
                        fontSize = AppTypography.caption
                    )
                    Box(
                        modifier = Modifier
                            .height(1.dp)
                            .weight(1f)
                            .background(AppColors.border)
                    )
                }

                Spacer(modifier = Modifier.height(AppSpacing.lg))

                // Google Sign-Up Button (if callback provided)
                if (onGoogleSignIn != null) {
                    // The shape, button and spacer sit inside the null check. When no Google
                    // callback is given, the divider is followed straight by the login link.
                    val googleSignupButtonShape = RoundedCornerShape(AppSpacing.borderRadius)
                    // The gradient, border and clickable use the same clip-before-clickable order
                    // as the email button. It is enabled by googleLoading, not isLoading, so it
                    // stays tappable during an email sign-up.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .background(
                                brush = androidx.compose.ui.graphics.Brush.linearGradient(
                                    colors = listOf(
                                        Color(0x26DB4437),
                                        Color(0x40B71C1C)
                                    )
                                ),
                                shape = googleSignupButtonShape
                            )
                            .border(
                                width = 2.dp,
                                color = Color(0xFFDB4437),
                                shape = googleSignupButtonShape
                            )
                            .clip(googleSignupButtonShape)
                            .clickable(
                                enabled = !googleLoading,
                                onClick = handleGoogleSignIn
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // This branch depends only on googleLoading. handleGoogleSignIn clears
                        // that flag in the same click handler that sets it.
                        if (googleLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                color = Color.White,
                                strokeWidth = 2.dp
                            )
                        } else {
                            Row(
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The 36dp size includes the end padding, so the drawn icon is
                                // smaller by AppSpacing.sm. That padding also serves as the gap
                                // before the label.
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_google),
                                    contentDescription = "Google",
                                    modifier = Modifier
                                        .size(36.dp)
                                        .padding(end = AppSpacing.sm),
                                    tint = Color(0xFFDB4437)
                                )
                                Text(
                                    "ВОЙТИ ЧЕРЕЗ GOOGLE",
                                    color = Color.White,
                                    fontSize = AppTypography.body,
                                    fontWeight = FontWeight.SemiBold,
                                    letterSpacing = 0.5.sp
                                )
                            }
                        }
                    }

                    // This spacer is inside the null check as well, so the gap above the login
                    // link matches the gap below the divider only when the Google button is shown.
                    Spacer(modifier = Modifier.height(AppSpacing.lg))
                }

                // Login Link
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        "Уже есть аккаунт? ",
                        color = AppColors.textMuted,
                        fontSize = AppTypography.caption
                    )
                    // The lambda is remembered per navController, so it is not rebuilt on every
                    // keystroke recomposition. The analytics event is sent before the navigation
                    // call.
                    val handleLoginClick = remember(navController) {
                        {
                            AppMetrica.reportEvent("Already Have Account")
                            // navigate pushes "login" onto the back stack without popping this
                            // screen, so back navigation from the login screen returns here.
                            navController.navigate("login")
                        }
                    }
                    // Only this word is clickable. The leading "Уже есть аккаунт? " Text has no
                    // click handler.
                    Text(
                        "Войти",
                        modifier = Modifier.clickable(onClick = handleLoginClick),
                        color = AppColors.primary,
                        fontSize = AppTypography.caption,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/*
 * Builds the app's Compose navigation graph, chooses the first screen from the stored login state,
 * and may show a subscription warning after a short delay. When the composable first enters
 * composition, a one-time effect checks the cached user and then refreshes that user from the API.
 * Either check can set shouldShowWarning. That flag starts a two-second delay, which sets
 * showWarningWithDelay, and a third effect reacts to that by navigating. A loginSuccess flag from
 * MainViewModel separately sends the user to the main screen. The private transition helpers at
 * the end supply the animations shared by most destinations.
 */
package com.quanerex.vpn.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.quanerex.vpn.models.User
import com.quanerex.vpn.network.RetrofitInstance
import com.quanerex.vpn.ui.screens.AppListScreen
import com.quanerex.vpn.ui.screens.LoginScreen
import com.quanerex.vpn.ui.screens.MainScreen
import com.quanerex.vpn.ui.screens.SignupScreen
import com.quanerex.vpn.ui.screens.SubscriptionWarningScreen
import com.quanerex.vpn.ui.screens.UpdateRequiredScreen
import com.quanerex.vpn.ui.screens.calculateRealTimeLeft
import com.quanerex.vpn.utils.SessionManager
import com.quanerex.vpn.viewmodel.MainViewModel
import io.appmetrica.analytics.AppMetrica
import kotlinx.coroutines.delay

@Composable
fun AppNavHost(
    mainViewModel: MainViewModel,
    sessionManager: SessionManager,
    onGoogleSignIn: () -> Unit = {}
) {
    val navController = rememberNavController()
    val loginSuccess by mainViewModel.loginSuccess.collectAsState()
    var shouldShowWarning by remember { mutableStateOf(false) }
    var showWarningWithDelay by remember { mutableStateOf(false) }
    
    // Evaluated in the composable body, so it reads SessionManager on each recomposition of
    // AppNavHost, not only on the first one.
    val startDestination = if (sessionManager.isLoggedIn()) {
        AppMetrica.reportEvent("Main Tab")
        "main"
    } else {
        AppMetrica.reportEvent("Signup Tab")
        "signup"
    }

    // Keyed on Unit, so it runs once while AppNavHost stays in composition. The cached check comes
    // first so a warning can be decided without waiting for the network.
    LaunchedEffect(Unit) {
        if (sessionManager.isLoggedIn()) {
            // First check the subscription using the cached user data
            val cachedUser = sessionManager.getUserData()
            if (cachedUser != null) {
                shouldShowWarning = checkShouldShowWarning(sessionManager, cachedUser)
            }

            // Then refresh the user data from the API
            val token = sessionManager.fetchAuthToken()
            if (token != null) {
                try {
                    // The API expects the auth token with a "Token " prefix in the header value.
                    val response = RetrofitInstance.api.getUserInfo("Token $token")
                    // User data is saved only on a successful response with a body. Other status
                    // codes leave the cached user and the earlier warning decision as they were.
                    if (response.isSuccessful && response.body() != null) {
                        val freshUser = response.body()!!
                        sessionManager.saveUserData(freshUser)
                        // A null link leaves any previously saved subscription link in place.
                        freshUser.subscriptionLink?.let {
                            sessionManager.saveSubscriptionLink(it)
                        }
                        // Check with fresh API data
                        shouldShowWarning = checkShouldShowWarning(sessionManager, freshUser)
                    }
                } catch (e: Exception) {
                    // Silently fail - keep the cached data
                }
            }
        }
    }

    // Handle delayed navigation to subscription warning
    LaunchedEffect(shouldShowWarning) {
        // Changing the key cancels the running effect. If the refresh flips shouldShowWarning from
        // true to false within the two seconds, the delay is cancelled and no navigation happens.
        // After two seconds, showWarningWithDelay is already true.
        if (shouldShowWarning) {
            // Wait before showing the warning
            delay(2000)
            showWarningWithDelay = true
        }
    }

    // In this file showWarningWithDelay is only ever set to true, so this navigation fires at most
    // once per AppNavHost lifetime. launchSingleTop avoids stacking a second warning entry if it
    // is already on top.
    LaunchedEffect(showWarningWithDelay) {
        if (showWarningWithDelay) {
            // Navigate to subscription warning screen
            navController.navigate("subscription_warning") {
                // Don't pop up to main, keep main screen in backstack
                launchSingleTop = true
            }
        }
    }


    // Resetting the flag after navigating lets a later true value re-trigger this effect, because
    // the key must change for the effect to restart.
    LaunchedEffect(loginSuccess) {
        if (loginSuccess) {
            AppMetrica.reportEvent("User Logged In Redirect Main(Maybe Google)")
            navController.navigate("main") {
                popUpTo("login") { inclusive = true }
                popUpTo("signup") { inclusive = true }
            }
            mainViewModel.setLoginSuccess(false)
        }
    }

    // Memoize navigation graph to prevent recreation on every recomposition
    val navGraph: NavGraphBuilder.() -> Unit = remember(navController, sessionManager, onGoogleSignIn, mainViewModel) {
        {
            // With no enter animation, the screen just appears. Returning to it uses
            // popEnterTransition, which grows it back from 0.9 scale.
            composable(
                "login",
                enterTransition = { EnterTransition.None }, // No enter animation
                exitTransition = { exitTransition() },
                popEnterTransition = { popEnterTransition() },
                popExitTransition = { ExitTransition.None }
            ) {
                LoginScreen(
                    navController = navController,
                    sessionManager = sessionManager,
                    onLoginSuccess = {
                        navController.navigate("main") {
                            // Removing login from the back stack stops the back button from
                            // returning to it after login.
                            popUpTo("login") { inclusive = true }
                        }
                    },
                    onGoogleSignIn = onGoogleSignIn
                )
            }

            composable(
                "signup",
                enterTransition = { enterTransition() }, // Only animate when navigating forward to signup
                exitTransition = { exitTransition() },
                popEnterTransition = { EnterTransition.None }, // No animation when coming back
                popExitTransition = { popExitTransition() }
            ) {
                SignupScreen(
                    navController = navController,
                    sessionManager = sessionManager,
                    onSignupSuccess = {
                        AppMetrica.reportEvent("Signup Success redirect Main")
                        navController.navigate("main") {
                            // Removes signup from the back stack so back from main does not reopen
                            // it.
                            popUpTo("signup") { inclusive = true }
                        }
                    },
                    onGoogleSignIn = onGoogleSignIn
                )
            }

            // selectedTab is an optional query argument. When a route omits it, the argument is
            // null and passed to MainScreen as is.
            composable(
                "main?selectedTab={selectedTab}",
                arguments = listOf(navArgument("selectedTab") {
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                }),
                enterTransition = { enterTransition() },
                exitTransition = { exitTransition() },
                popEnterTransition = { popEnterTransition() },
                popExitTransition = { popExitTransition() }
            ) { backStackEntry ->
                val selectedTab = backStackEntry.arguments?.getString("selectedTab")
                // Remembered inside this destination's content, so the snackbar state survives
                // recomposition of this entry but not its removal from the back stack.
                val snackbarHostState = remember { SnackbarHostState() }
                MainScreen(mainViewModel, navController, snackbarHostState, sessionManager, selectedTab)
            }

            // Only fades are given here. The navigation library reuses them for the pop directions
            // when popEnterTransition and popExitTransition are not passed.
            composable(
                "subscription_warning",
                enterTransition = { fadeIn() },
                exitTransition = { fadeOut() }
            ) {
                SubscriptionWarningScreen(
                    mainViewModel = mainViewModel,
                    navController = navController,
                    sessionManager = sessionManager,
                    onClose = {
                        navController.popBackStack()
                    }
                )
            }

            composable(
                "app_list",
                enterTransition = { enterTransition() },
                exitTransition = { exitTransition() },
                popEnterTransition = { EnterTransition.None }, // No animation when coming back
                popExitTransition = { popExitTransition() } // Custom slide right animation
            ) {
                // The app list screen uses the view model held by mainViewModel, so its state
                // lives as long as that view model, not this back stack entry.
                AppListScreen(
                    appListViewModel = mainViewModel.appListViewModel,
                    onNavigateBack = {
                        navController.popBackStack()
                    }
                )
            }

            composable(
                "update_required?latestVersion={latestVersion}",
                arguments = listOf(navArgument("latestVersion") {
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                }),
                enterTransition = { enterTransition() },
                exitTransition = { exitTransition() },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { popExitTransition() }
            ) { backStackEntry ->
                val latestVersion = backStackEntry.arguments?.getString("latestVersion") ?: "1.0.0"
                UpdateRequiredScreen(
                    latestVersion = latestVersion,
                    onNavigateBack = {
                        navController.popBackStack()
                    }
                )
            }
        }
    }

    NavHost(
        navController = navController,
        startDestination = startDestination,
        builder = navGraph
    )
}

/**
 * Helper function to check if the subscription warning should be shown
 * for the given user's subscription
 */
private fun checkShouldShowWarning(sessionManager: SessionManager, user: User): Boolean {
    // Worked cases: an inactive subscription gives true at once. An active one with 7200 s left
    // fails the first time check but passes 0 < 7200 < 259200, giving true. With 345600 s (four
    // days) left, it gives false. A zero or negative time left is caught by the <= 3600 branch.
    val timeLeft = calculateRealTimeLeft(user.subscription.endDate)
    
    return when {
        // Expired subscription
        !user.subscription.isActive -> true
        // At most 1 hour left
        timeLeft.totalSeconds <= 3600L -> true
        // Less than 3 days left
        user.subscription.isActive && 
        timeLeft.totalSeconds > 0 && 
        timeLeft.totalSeconds < (3 * 24 * 60 * 60) -> true
        else -> false
    }
}

/**
 * This is an extension on the transition scope because slideIntoContainer needs it. The scale (300
 * ms), slide and fade (400 ms each) run together, so the whole enter takes 400 ms.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.enterTransition(): EnterTransition {
    return scaleIn(
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ),
        initialScale = 0.8f
    ) + slideIntoContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Start,
        animationSpec = tween(
            durationMillis = 400,
            easing = FastOutSlowInEasing
        )
    ) + fadeIn(
        animationSpec = tween(
            durationMillis = 400,
            delayMillis = 0
        )
    )
}

/**
 * Fades out over 300 ms while shrinking to 0.9 over 400 ms, so the page stays faintly visible
 * under the entering one.
 */
private fun exitTransition(): ExitTransition {
    return fadeOut(
        animationSpec = tween(
            durationMillis = 300,
            delayMillis = 0
        )
    ) + scaleOut(
        animationSpec = tween(
            durationMillis = 400,
            easing = FastOutSlowInEasing
        ),
        targetScale = 0.9f
    )
}

/**
 * Mirrors exitTransition: the page revealed by a back navigation grows from 0.9 to full size while
 * fading in over 400 ms.
 */
private fun popEnterTransition(): EnterTransition {
    return fadeIn(
        animationSpec = tween(
            durationMillis = 400,
            delayMillis = 0
        )
    ) + scaleIn(
        animationSpec = tween(
            durationMillis = 400,
            easing = FastOutSlowInEasing
        ),
        initialScale = 0.9f
    )
}

/**
 * Reverses enterTransition: the page shrinks to 0.8 and slides toward the end edge over 300 ms.
 * The 400 ms fade makes the exit last that long.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.popExitTransition(): ExitTransition {
    return scaleOut(
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ),
        targetScale = 0.8f
    ) + slideOutOfContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.End,
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        )
    ) + fadeOut(
        animationSpec = tween(
            durationMillis = 400,
            delayMillis = 0
        )
    )
}

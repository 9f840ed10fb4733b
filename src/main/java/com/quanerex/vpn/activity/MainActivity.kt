/*
 * Hosts the app's Compose UI and wires analytics, theme-aware system bars, Google sign-in and
 * incoming shared content into MainViewModel. onCreate activates AppMetrica, registers initView as
 * the view model's reload callback, handles a cold-start intent, draws the main content and starts
 * a delayed version check. If that check requires an update, showUpdateRequiredScreen replaces the
 * content and sets showUpdateScreen, after which initView returns early, so later reloads cannot
 * restore the main UI. Sign-in results come through onActivityResult and are exchanged for a
 * session on an IO coroutine. Shared files and vless links, from onCreate or onNewIntent, go
 * through processShareIntent to the view model.
 */
package com.quanerex.vpn.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.quanerex.vpn.utils.SessionManager
import com.quanerex.vpn.utils.VersionChecker
import com.quanerex.vpn.viewmodel.MainViewModel
import com.quanerex.vpn.viewmodel.MainViewModelFactory
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {

    /**
     * Set only by showUpdateRequiredScreen and never cleared in this class, so once true every
     * later initView call is a no-op.
     */
    private var showUpdateScreen = false
    /**
     * Assigned first thing in onCreate, so any access before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sessionManager: SessionManager
    /**
     * Created on first access through the factory; the viewModels delegate keeps the same instance
     * across activity recreation.
     */
    private val mainViewModel: MainViewModel by viewModels {
        MainViewModelFactory(application)
    }

    /**
     * Companion state lives as long as the process, so lastProcessedIntentHash also outlasts
     * activity recreation.
     */
    companion object {
        /**
         * Matched in onActivityResult to pick out the Google sign-in result.
         */
        private const val GOOGLE_SIGN_IN_REQUEST_CODE = 1001
        const val TAG = "MainActivity"
        // Хэш последнего обработанного intent, чтобы не обрабатывать его повторно
        private var lastProcessedIntentHash: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before anything else because handleGoogleSignInToken and composables given this
        // activity may read it.
        sessionManager = SessionManager(this@MainActivity)

        val config = AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
            .withLogs()
            .build()
        // Activation must come before any reportEvent call, including the start event two lines
        // below.
        AppMetrica.activate(this, config)
        AppMetrica.enableActivityAutoTracking(application)
        AppMetrica.reportEvent("App started")

        enableEdgeToEdge()
        // Turns off the system contrast scrim so edge-to-edge content behind the navigation bar is
        // not tinted.
        window.isNavigationBarContrastEnforced = false

        // Lets the view model redraw the screen by calling initView, which still respects the
        // showUpdateScreen guard.
        mainViewModel.setReloadView {
            initView()
        }

        // Skipped after recreation, when the launching intent has already been handled once.
        if (savedInstanceState == null) {
            // The expiry notification opens the app on the tariffs tab.
            if (intent?.getStringExtra("open_tab") == "tariffs") mainViewModel.setNavigateToTariffs(true)
            // A vless link or shared file can start the app from cold as well.
            intent?.let { processShareIntent(it) }
        }
        // The main content is shown first; the version check started next may replace it about one
        // second later.
        initView()
        startBackgroundVersionCheck()

        // Запрос разрешения на уведомления для Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The request is made only while the permission is missing.
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 1001)
            }
        }

        Log.d(TAG, "MainActivity onCreate called.")
    }

    /**
     * Runs on IO after a one-second delay in lifecycleScope, so it is cancelled if the activity is
     * destroyed first. Only UpdateRequired changes the UI; any other result counts as OK, and
     * exceptions are only reported and logged.
     */
    private fun startBackgroundVersionCheck() {
        lifecycleScope.launch(Dispatchers.IO) {
            delay(1000L)
            AppMetrica.reportEvent("Start Version Check")
            try {
                val checkResult = VersionChecker.checkVersion(this@MainActivity)

                when (checkResult) {
                    is VersionChecker.VersionCheckResult.UpdateRequired -> {
                        AppMetrica.reportEvent("Update Required")
                        Log.w(TAG, "Update required to version: ${checkResult.latestVersion}")
                        // setContent must run on the main thread, so the switch happens before
                        // drawing the update screen.
                        withContext(Dispatchers.Main) {
                            showUpdateRequiredScreen(checkResult.latestVersion)
                        }
                    }
                    else -> {
                        AppMetrica.reportEvent("Version Check Ok")
                        Log.d(TAG, "Version check completed: ${checkResult::class.simpleName}")
                    }
                }
            } catch (e: Exception) {
                AppMetrica.reportEvent("Version Check Crashed")
                Log.e(TAG, "Version check crashed: ${e.message}", e)
            }
        }
    }

    /**
     * Показывает экран обязательного обновления
     */
    private fun showUpdateRequiredScreen(latestVersion: String) {
        // The flag is set before setContent, so a reload arriving afterwards through initView
        // cannot overwrite the update screen.
        showUpdateScreen = true
        setContent { // Эта отрисовка БЕЗ .observeAsState() и ViewModel — она локальная
            val currentContext = LocalContext.current
            // Dynamic colours need Android 12 (S). For example, API 33 in night mode gets
            // dynamicDarkColorScheme, while API 30 in night mode gets darkColorScheme.
            val dynamicColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            val currentNightMode = this@MainActivity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            val isDarkMode = when (currentNightMode) {
                Configuration.UI_MODE_NIGHT_YES -> true
                else -> false
            }
            val colorScheme = when {
                dynamicColor && isDarkMode -> dynamicDarkColorScheme(currentContext)
                dynamicColor && !isDarkMode -> dynamicLightColorScheme(currentContext)
                isDarkMode -> darkColorScheme()
                else -> lightColorScheme()
            }
            MaterialTheme(colorScheme = colorScheme) {
                // Вызываем ТОЛЬКО контент обновления, БЕЗ лишних оберток
                MainActivityUpdateRequiredContent(
                    latestVersion = latestVersion,
                    activity = this@MainActivity
                )
            }
        }
    }

    /**
     * Recomputes status bar icon colour and replaces the whole content; it does nothing once the
     * update screen has been shown.
     */
    private fun initView() {
        if (showUpdateScreen) {
            return
        }

        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val isDarkTheme = when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> false
            Configuration.UI_MODE_NIGHT_YES -> true
            else -> false
        }
        // Dark status bar icons for a light theme; an undefined night mode is treated as light.
        insetsController.isAppearanceLightStatusBars = !isDarkTheme

        setContent {
            MainActivityInitViewContent(
                isDarkTheme = isDarkTheme,
                activity = this@MainActivity
            )
        }
    }

    /**
     * Signs out of the cached Google account first, so the account picker opens each time; the
     * sign-in intent is launched only after signOut completes.
     */
    fun launchGoogleSignIn() {
        AppMetrica.reportEvent("Launch Google Sign In")
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
            .requestEmail()
            .build()

        val client = GoogleSignIn.getClient(this, gso)

        client.signOut().addOnCompleteListener {
            val signInIntent = client.signInIntent
            startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in fails or is cancelled, which the
                // catch below reports.
                val account = task.getResult(ApiException::class.java)
                // An account without an ID token is ignored without any report.
                account.idToken?.let { idToken ->
                    handleGoogleSignInToken(idToken)
                }
            } catch (e: ApiException) {
                AppMetrica.reportEvent("Google Sign In Api Fail")
                Log.e(TAG, "Google sign in failed", e)
            }
        }
    }

    /**
     * Sends the ID token to the backend on IO. On success the token, user data and logged-in flag
     * are saved before setLoginSuccess, so observers of that flag find a complete session. A
     * non-2xx or empty response is only reported and logged.
     */
    private fun handleGoogleSignInToken(idToken: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = mainViewModel.googleSignIn(idToken)
                // The body is checked for null here, so the !! on the next line cannot throw.
                if (response.isSuccessful && response.body() != null) {
                    val authResponse = response.body()!!
                    sessionManager.saveAuthToken(authResponse.token)
                    sessionManager.saveUserData(authResponse.user)
                    sessionManager.setLoggedIn(true)
                    AppMetrica.reportEvent("Google Sign In Ok")
                    Log.d(TAG, "Google Sign-In SUCCESS: ${authResponse.user.email}")
                    mainViewModel.setLoginSuccess(true)
                } else {
                    AppMetrica.reportEvent("Google Sign In Fail")
                    Log.e(TAG, "Google Sign-In failed: ${response.code()}")
                }
            } catch (e: Exception) {
                AppMetrica.reportEvent("Google Sign In Exception")
                Log.e(TAG, "Google Sign-In exception: ${e.message}", e)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent return this newest one.
        setIntent(intent)
        processShareIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the view model's subscription checks each time this activity instance is
        // destroyed; lifecycleScope coroutines are cancelled by the framework at this point.
        mainViewModel.stopSubscriptionChecks()
        Log.d(TAG, "Activity Coroutine Scope cancelled.")
    }

    /**
     * Receives only the configuration changes the activity handles itself, and updates the status
     * bar icon colour for the new night mode.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentNightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val isDarkTheme = when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> false
            Configuration.UI_MODE_NIGHT_YES -> true
            else -> false
        }
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = !isDarkTheme
        Log.d(TAG, "MainActivity onConfigurationChanged called.")
    }

    /**
     * Routes a SEND or VIEW intent to handleSharedContent; other actions do nothing.
     */
    private fun processShareIntent(intent: Intent) {
        // Проверяем, не обрабатывали ли мы уже этот intent
        val currentIntentHash = intent.hashCode()
        if (lastProcessedIntentHash == currentIntentHash) {
            return // Уже обработан - выходим
        }
        // The hash is stored before handling, so an intent whose reading fails is not tried again.
        lastProcessedIntentHash = currentIntentHash

        when {
            // Only the first clipData item is used. The whole file is read into memory as text on
            // IO. A missing clipData or stream does nothing, and read errors are only logged.
            intent.action == Intent.ACTION_SEND -> {
                // Обрабатываем файл
                intent.clipData?.getItemAt(0)?.uri?.let { uri ->
                    lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            val inputStream = contentResolver.openInputStream(uri)
                            val fileContent = inputStream?.bufferedReader()?.use { it.readText() }

                            if (fileContent != null) {
                                mainViewModel.handleSharedContent(fileContent)
                            }
                        } catch (e: Exception) {
                            Log.e("Share", "Error reading shared file", e)
                        }
                    }
                }
            }

            intent.action == Intent.ACTION_VIEW -> {
                // Обрабатываем VLESS ссылки
                intent.data?.toString()?.let { uriString ->
                    if (uriString.startsWith("vless://")) {
                        lifecycleScope.launch {
                            mainViewModel.handleSharedContent(uriString)
                        }
                    }
                }
            }
        }
    }
}

/*
 * Holds the main screen's state and turns user actions into work for the VPN service. StateFlows
 * carry the login and navigation flags, whether the VPN is on, and whether the connect control may
 * be pressed. One-off actions go through a buffered channel that MainScreen collects: snackbars,
 * list refreshes and the service intents it must start. Imported links or shared files become JSON
 * files in filesDir. The chosen file is recorded with TProxyService.setConfigPath, which is also
 * where refreshConfigFile reads it back. Once registerTProxyServiceReceivers has been called, the
 * service's STARTED and STOPPED broadcasts set the VPN flag and unlock the control.
 */
package com.quanerex.vpn.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quanerex.vpn.common.configFormat.ConfigFormatConverter
import com.quanerex.vpn.models.AuthResponse
import com.quanerex.vpn.models.GoogleSignInRequest
import com.quanerex.vpn.network.RetrofitInstance
import com.quanerex.vpn.service.JobSchedulerUtil
import com.quanerex.vpn.service.TProxyService
import com.quanerex.vpn.utils.SessionManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Built through MainViewModelFactory, which supplies the Application.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "MainViewModel"
    }

    private val sessionManager = SessionManager(application)
    private var reloadView: (() -> Unit)? = null
    /**
     * Held only so stopSubscriptionChecks can cancel the launch. It is null when the user was
     * logged out at creation.
     */
    private var subscriptionCheckJob: Job? = null
    /**
     * Non-null exactly while a receiver is registered. That lets registering guard against a
     * second registration and lets unregistering know what to remove.
     */
    private var tProxyServiceReceiver: BroadcastReceiver? = null

    val appListViewModel = AppListViewModel(application)

    // A channel keeps events sent before MainScreen starts collecting.
    private val _uiEvent = Channel<MainViewUiEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to just one collector, so an event is carried out once even
     * if several collectors run.
     */
    val uiEvent: Flow<MainViewUiEvent> = _uiEvent.receiveAsFlow()

    private val _loginSuccess = MutableStateFlow(false)
    val loginSuccess: StateFlow<Boolean> = _loginSuccess.asStateFlow()

    private val _shouldNavigateToTariffs = MutableStateFlow(false)
    val shouldNavigateToTariffs: StateFlow<Boolean> = _shouldNavigateToTariffs.asStateFlow()

    // A view model made during a session (the app reopened while connected) starts connected.
    private val _isServiceEnabled = MutableStateFlow(TProxyService.isConnected)
    private val serviceEnabled: StateFlow<Boolean> = _isServiceEnabled.asStateFlow()

    /**
     * Set to false between a disconnect request and the service's broadcast, so a second press
     * cannot race the first.
     */
    private val _controlMenuClickable = MutableStateFlow(true)
    val controlMenuClickable: StateFlow<Boolean> = _controlMenuClickable.asStateFlow()

    /**
     * Kept private: callers read the value through getCurrentConfigFile, and changes go through
     * setCurrentConfig so the service's stored path stays in step.
     */
    private val _currentConfigFile = MutableStateFlow<File?>(null)

    /**
     * Runs once per view model. The current config is resolved before anything can be imported.
     */
    init {
        refreshConfigFile()
        startSubscriptionChecks()
    }

    fun setReloadView(callback: () -> Unit) {
        reloadView = callback
    }

    fun setLoginSuccess(success: Boolean) {
        _loginSuccess.value = success
    }

    fun setNavigateToTariffs(navigate: Boolean) {
        _shouldNavigateToTariffs.value = navigate
    }

    // One read-only view: a new one per call would restart ConnectionScreen's collector on each
    // recomposition.
    fun isServiceEnabled(): StateFlow<Boolean> = serviceEnabled

    fun setServiceEnabled(enabled: Boolean) {
        _isServiceEnabled.value = enabled
    }

    fun setControlMenuClickable(clickable: Boolean) {
        _controlMenuClickable.value = clickable
    }

    /**
     * Passes the token straight to the API. An HTTP error comes back in the Response, while a
     * network failure is thrown to the caller.
     */
    suspend fun googleSignIn(idToken: String): Response<AuthResponse> {
        return RetrofitInstance.api.googleSignIn(GoogleSignInRequest(idToken))
    }

    /**
     * The first scheduling of the background expiry check, for a logged-in user.
     */
    private fun startSubscriptionChecks() {
        // Nothing is scheduled for a logged-out user, and subscriptionCheckJob then stays null.
        if (!sessionManager.isLoggedIn()) return
        subscriptionCheckJob = viewModelScope.launch {
            // A delay of 0 asks for the check to be scheduled right away rather than after a wait.
            JobSchedulerUtil.scheduleSubscriptionCheckWithDelay(getApplication(), 0L)
        }
    }

    /**
     * Stops what this view model runs for the checks; the scheduled job itself keeps running.
     */
    fun stopSubscriptionChecks() {
        subscriptionCheckJob?.cancel()
        subscriptionCheckJob = null
    }

    /**
     * Builds a config from a vless link, writes it to the files dir and makes it the current one.
     */
    suspend fun createConfigFromVless(link: String): File? = importConfig(link)

    /**
     * Converts the content on the IO dispatcher and writes it as "<name>.json" in filesDir. The
     * name is cleaned so that only letters, digits, '.', '_' and '-' remain, so "My Server"
     * becomes "My_Server.json". An existing file with that name is overwritten. mapCatching turns
     * an exception from the write into a failure, the same as a conversion failure.
     */
    private suspend fun importConfig(content: String): File? {
        val context: Context = getApplication()
        val file = withContext(Dispatchers.IO) {
            ConfigFormatConverter.convert(context, content).mapCatching { (name, config) ->
                val safeName = name.replace(Regex("[^\\p{L}\\p{N}._-]"), "_")
                File(context.filesDir, "$safeName.json").apply { writeText(config) }
            }
        }
        // On success the file becomes current. On failure the error is logged and reported in a
        // snackbar, and null is returned, so callers only need to check for null.
        return file.onSuccess { setCurrentConfig(it) }
            .onFailure {
                Log.e(TAG, "Config import failed", it)
                _uiEvent.send(MainViewUiEvent.ShowSnackbar("Не удалось создать конфигурацию: ${it.message}"))
            }
            .getOrNull()
    }

    /**
     * A shared link or file becomes the current config.
     */
    suspend fun handleSharedContent(content: String) {
        // A null result has already been reported by importConfig, so nothing more is sent.
        val file = importConfig(content) ?: return
        // The snackbar goes last: MainScreen's collectLatest would cut it short otherwise.
        _uiEvent.send(MainViewUiEvent.RefreshConfigList)
        _uiEvent.send(MainViewUiEvent.ShowSnackbar("Конфигурация ${file.nameWithoutExtension} импортирована"))
    }

    fun getCurrentConfigFile(): File? = _currentConfigFile.value

    /**
     * Updates both the in-memory value and the path stored through TProxyService. Passing null
     * clears both.
     */
    private fun setCurrentConfig(file: File?) {
        _currentConfigFile.value = file
        TProxyService.setConfigPath(getApplication(), file?.absolutePath)
    }

    /**
     * The current config follows the files on disk: a deleted one gives way to the newest left.
     */
    fun refreshConfigFile() {
        val context: Context = getApplication()
        // The stored path is kept only while its file still exists. Otherwise the newest file
        // takes its place.
        val current = TProxyService.getConfigPath(context)?.let { File(it) }
        if (current != null && current.exists()) {
            _currentConfigFile.value = current
        } else {
            // The JSON file with the latest lastModified wins: if a.json has time 100 and b.json
            // has 200, b.json is chosen. With no JSON files, or an unreadable dir, listFiles gives
            // null or an empty array, and the current config is cleared.
            setCurrentConfig(
                context.filesDir.listFiles { file -> file.extension == "json" }?.maxByOrNull { it.lastModified() }
            )
        }
    }

    /**
     * Copies the files that the core reads from the app's assets, once.
     */
    suspend fun extractAssetsIfNeeded() = withContext(Dispatchers.IO) {
        val context: Context = getApplication()
        // list("") gives only the top-level asset names. A null result is treated as no assets.
        for (name in context.assets.list("").orEmpty()) {
            val target = File(context.filesDir, name)
            if (target.exists()) continue
            // Folders cannot be opened as files and are passed over.
            runCatching {
                // Any failure, including the failure to open a folder, is swallowed by runCatching
                // and that asset is skipped.
                context.assets.open(name).use { input -> target.outputStream().use { input.copyTo(it) } }
            }
        }
    }

    /**
     * Asks for the VPN permission when the system needs it; otherwise starts at once, as the
     * launcher's callback does on consent.
     */
    fun prepareAndStartVpn(launcher: ActivityResultLauncher<Intent>) {
        // prepare returns null when the user has already agreed to this app acting as the VPN. The
        // launcher's result handler then continues the start.
        val prepareIntent = VpnService.prepare(getApplication())
        if (prepareIntent != null) {
            launcher.launch(prepareIntent)
        } else {
            // The flag is set optimistically before the service confirms. The STARTED or STOPPED
            // broadcast corrects it later.
            setControlMenuClickable(true)
            setServiceEnabled(true)
            startTProxyService(TProxyService.ACTION_CONNECT)
        }
    }

    /**
     * Nothing is started from here. The intent goes to MainScreen as a StartService event, and the
     * send is launched because it suspends.
     */
    fun startTProxyService(action: String) {
        val intent = Intent(getApplication(), TProxyService::class.java).setAction(action)
        viewModelScope.launch { _uiEvent.send(MainViewUiEvent.StartService(intent)) }
    }

    fun stopTProxyService() {
        // The control stays locked until the receiver sees the service's next broadcast.
        setControlMenuClickable(false)
        startTProxyService(TProxyService.ACTION_DISCONNECT)
    }

    /**
     * The service's start and stop broadcasts set the VPN state and free the control again.
     */
    fun registerTProxyServiceReceivers() {
        if (tProxyServiceReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Any broadcast other than ACTION_STARTED, which means ACTION_STOPPED, counts as
                // stopped.
                setServiceEnabled(intent?.action == TProxyService.ACTION_STARTED)
                setControlMenuClickable(true)
            }
        }
        val filter = IntentFilter().apply {
            addAction(TProxyService.ACTION_STARTED)
            addAction(TProxyService.ACTION_STOPPED)
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getApplication(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        tProxyServiceReceiver = receiver
    }

    fun unregisterTProxyServiceReceivers() {
        // Clearing the field afterwards makes repeat calls harmless and allows a later
        // registration.
        tProxyServiceReceiver?.let { getApplication<Application>().unregisterReceiver(it) }
        tProxyServiceReceiver = null
    }
}

/*
 * Renders the VPN connection tab and the shared card, tab and button helpers that other screens
 * use. On first composition it reads the cached auth token, subscription link and selected server
 * from SessionManager. If there is a token, it then refreshes user data and ServerManager and
 * picks the fastest server when none is saved. The power button and the fastest-server rows both
 * go through startVpnConnection. That function points the subscription's vless link at the chosen
 * server's IP, builds a config through MainViewModel and asks for VPN permission through the
 * activity-result launcher. The launcher's result marks the service enabled and starts
 * TProxyService. MainViewModel's controlMenuClickable flag is cleared while a start is in progress
 * and set again by the launcher callback or by the branches where the start cannot go on.
 */
package com.quanerex.vpn.ui.screens

import android.app.Activity.RESULT_OK
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import com.quanerex.vpn.R
import com.quanerex.vpn.models.Server
import com.quanerex.vpn.service.TProxyService
import com.quanerex.vpn.utils.FlagDownloader
import com.quanerex.vpn.utils.ServerManager
import com.quanerex.vpn.utils.SessionManager
import com.quanerex.vpn.viewmodel.MainViewModel
import io.appmetrica.analytics.AppMetrica
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun updateVlessLinkWithServerIp(vlessLink: String, server: Server): String {
    return try {
        val firstAtIndex = vlessLink.indexOf('@')
        // A link with no '@' has no host part to find, so it is returned unchanged.
        if (firstAtIndex == -1) return vlessLink
        
        // Находим конец части хоста: либо ?, либо #, либо конец строки
        val questionIndex = vlessLink.indexOf('?', firstAtIndex)
        val hashIndex = vlessLink.indexOf('#', firstAtIndex)
        
        // When a '?' is present it ends the host even if a '#' also follows the '@'. The '#' only
        // counts when there is no query.
        val hostEndIndex = when {
            questionIndex != -1 -> questionIndex
            hashIndex != -1 -> hashIndex
            else -> vlessLink.length
        }
        
        // Извлекаем текущую hostPort часть
        val currentHostPort = vlessLink.substring(firstAtIndex + 1, hostEndIndex)
        
        // Находим позицию двоеточия, которое отделяет IP от порта
        val colonIndex = currentHostPort.indexOf(':')
        // Without a colon there is no port to keep, so the link is returned as is rather than
        // losing the port.
        if (colonIndex == -1) return vlessLink
        
        // The slice starts at the colon itself, so the colon is kept when the new host is joined
        // to it.
        val portPart = currentHostPort.substring(colonIndex) // включает :port
        val newHostPort = "${server.ipAddress}$portPart"
        
        // Заменяем hostPort часть на IP сервера с прежним портом
        vlessLink.replace(currentHostPort, newHostPort)
    } catch (_: Exception) {
        // Any exception while slicing falls back to the original link, so the caller always gets a
        // usable string.
        vlessLink
    }
}

/**
 * Composable screen that holds its own UI state in remember blocks and reads service state from
 * MainViewModel flows. It starts the per-second timer and the one-time data load as separate
 * effects.
 */
@Composable
fun ConnectionScreen(
    navController: NavController,
    sessionManager: SessionManager,
    mainViewModel: MainViewModel
) {
    val coroutineScope = rememberCoroutineScope()
    var servers by remember { mutableStateOf<List<Server>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var showExpiredMessage by remember { mutableStateOf(false) }
    // Starts from the session's elapsed time, so coming back to this screen while connected shows
    // the running total instead of zero.
    var connectionTime by remember { mutableStateOf(sessionManager.getConnectionElapsedSeconds()) }
    var selectedServer by remember { mutableStateOf<Server?>(null) }
    // Kept as a MutableState object so that startVpnConnection can read the link's current value
    // through it. The delegate on the next line is only for use inside this composable.
    val userSubscriptionLinkState = remember { mutableStateOf<String?>(null) }
    var userSubscriptionLink by userSubscriptionLinkState
    val context = LocalContext.current

    // 🔥 Состояния из ViewModel
    val isServiceEnabled by mainViewModel.isServiceEnabled().collectAsState()
    val controlMenuClickable by mainViewModel.controlMenuClickable.collectAsState()

    // 🔥 Таймер подключения VPN
    LaunchedEffect(isServiceEnabled) {
        if (isServiceEnabled) {
            // Only starts the session timer if it is not already running. Without this guard,
            // returning to the screen while connected would reset the start time.
            if (!sessionManager.isVpnTimerRunning()) {
                sessionManager.onVpnConnected()
            }

            // Polls the session for elapsed seconds once per second. The loop only ends when this
            // effect is cancelled.
            while (true) {
                connectionTime = sessionManager.getConnectionElapsedSeconds()
                delay(1000)
            }
        } else {
            if (sessionManager.isVpnTimerRunning()) {
                sessionManager.onVpnDisconnected()
            }
            // Once disconnected, the display drops to zero no matter what the session still holds.
            connectionTime = 0
        }
    }


    // Gets the result of the system VPN-permission activity that MainViewModel.prepareAndStartVpn
    // starts. If it is granted, the button becomes clickable again, the service is marked enabled
    // and TProxyService gets ACTION_CONNECT. If it is denied, only the button is enabled again.
    val vpnPrepareLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            mainViewModel.setControlMenuClickable(true)
            mainViewModel.setServiceEnabled(true)
            mainViewModel.startTProxyService(TProxyService.ACTION_CONNECT)
        } else {
            mainViewModel.setControlMenuClickable(true)
        }
    }

    // 🔥 Инициализация при запуске
    LaunchedEffect(Unit) {
        // Runs once per composition of the screen. The cached link and server are set before any
        // network work, so the UI and canToggleConnection can use them at once.
        val token = sessionManager.fetchAuthToken()
        userSubscriptionLink = sessionManager.getSubscriptionLink()
        selectedServer = sessionManager.getSelectedServer()

        if (token != null) {
            // Инициализируем данные пользователя
            sessionManager.initializeUserData { success ->
                // Обновляем userSubscriptionLink после инициализации
                val newLink = sessionManager.getSubscriptionLink()
                // A refreshed link replaces the cached one only when it is not null or empty.
                // Otherwise the value loaded earlier stays.
                if (!newLink.isNullOrEmpty()) {
                    userSubscriptionLink = newLink
                }

                // Используем единый менеджер серверов
                ServerManager.initialize(context, token) { serverSuccess ->
                    servers = ServerManager.getServersWithPings()
                    // Clearing isLoading swaps the spinner in the fastest-servers card for the
                    // list.
                    isLoading = false

                    // Если нет выбранного сервера, выбираем самый быстрый
                    if (selectedServer == null) {
                        ServerManager.getFastestServer()?.let { fastestServer ->
                            selectedServer = fastestServer
                            sessionManager.saveSelectedServer(fastestServer)
                        }
                    }

                    // Обновляем информацию в sessionManager
                    sessionManager.refreshUserDataSilently(token)
                }
            }
        } else {
            // With no token, loading ends at once with an empty list and the view model's
            // subscription checks are stopped.
            isLoading = false
            mainViewModel.stopSubscriptionChecks()
        }
    }

    // The expired-subscription dialog is shown only after the power button finds no active
    // subscription or no time left. Dismissing it, tapping "Закрыть" or tapping the renew button
    // all clear the flag.
    if (showExpiredMessage) {
        Dialog(onDismissRequest = { showExpiredMessage = false }) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.bgLight, RoundedCornerShape(AppSpacing.borderRadius))
                    .border(2.dp, AppColors.danger, RoundedCornerShape(AppSpacing.borderRadius))
                    .padding(AppSpacing.lg)
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Подписка истекла",
                        color = AppColors.danger,
                        fontSize = AppTypography.heading,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(AppSpacing.md))
                    Text(
                        text = "Продлите подписку, чтобы пользоваться VPN.",
                        color = AppColors.text,
                        fontSize = AppTypography.body,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(AppSpacing.lg))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .background(
                                AppColors.bgLight,
                                RoundedCornerShape(AppSpacing.borderRadius)
                            )
                            .border(
                                2.dp,
                                AppColors.primary,
                                RoundedCornerShape(AppSpacing.borderRadius)
                            )
                            .clip(RoundedCornerShape(AppSpacing.borderRadius))
                            .clickable {
                                // Closes the dialog first, then raises the view model flag that
                                // asks for navigation to the tariffs screen.
                                showExpiredMessage = false
                                // Переходим на экран тарифов
                                mainViewModel.setNavigateToTariffs(true)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "ПРОДЛИТЬ",
                            color = AppColors.text,
                            fontSize = AppTypography.body,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    Spacer(modifier = Modifier.height(AppSpacing.sm))
                    Text(
                        text = "Закрыть",
                        color = AppColors.textMuted,
                        fontSize = AppTypography.caption,
                        modifier = Modifier
                            .clickable { showExpiredMessage = false }
                    )
                }
            }
        }
    }

    // Because verticalScroll comes before padding in the modifier chain, the padding scrolls along
    // with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .fillMaxWidth()
            .background(
                AppColors.bg
            ).verticalScroll(rememberScrollState())
            .padding(start = AppSpacing.md, top = AppSpacing.xl, end = AppSpacing.md),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Подключение",
            color = AppColors.text,
            fontSize = AppTypography.title,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth().padding(bottom = AppSpacing.xl),
            textAlign = TextAlign.Center
        )
        GlassCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = AppSpacing.lg)
        ) {
            Column(
                modifier = Modifier
                    .padding(AppSpacing.cardPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The outer halo is five times AppSpacing.xxl in size. Its radial glow uses the
                // danger colour while connected and the primary colour otherwise, drawn with
                // BlendMode.Screen behind the button.
                Box(
                    modifier = Modifier
                        .size(AppSpacing.xxl * 5)
                        .drawBehind {
                            val shadowColor =
                                if (isServiceEnabled) AppColors.dangerGlow else AppColors.primaryGlow
                            drawCircle(
                                brush = Brush.radialGradient(
                                    colors = listOf(shadowColor, Color.Transparent),
                                    center = Offset(size.width / 2, size.height / 2),
                                    radius = size.width * 0.5f
                                ),
                                radius = size.width * 0.5f,
                                center = Offset(size.width / 2, size.height / 2),
                                blendMode = BlendMode.Screen
                            )
                        },
                    contentAlignment = Alignment.Center
                ) {

                    // The button is disabled while a start is in progress, when no server is
                    // chosen, or before any subscription link has loaded. An empty link still
                    // enables it, and the click path then does nothing.
                    val canToggleConnection =
                        controlMenuClickable && selectedServer != null && userSubscriptionLink != null

                    Box(
                        modifier = Modifier
                            .size(AppSpacing.buttonSize)
                            .background(AppColors.bgLight, CircleShape)
                            .drawBehind {
                                val shadowColor =
                                    if (isServiceEnabled) AppColors.danger.copy(alpha = 0.2f) else AppColors.primary.copy(
                                        alpha = 0.2f
                                    )
                                drawCircle(
                                    brush = Brush.radialGradient(
                                        colors = listOf(shadowColor, Color.Transparent),
                                        center = Offset(size.width / 2, size.height / 2),
                                        radius = size.width * 0.4f
                                    ),
                                    radius = size.width * 0.4f,
                                    center = Offset(size.width / 2, size.height / 2),
                                    blendMode = BlendMode.Screen
                                )
                            }
                            .border(
                                AppSpacing.buttonBorder,
                                if (isServiceEnabled) AppColors.danger else AppColors.primary,
                                CircleShape
                            )
                            .clickable(
                                enabled = canToggleConnection
                            ) {

                                // The analytics event is sent on every enabled tap, whether it
                                // connects or disconnects.
                                AppMetrica.reportEvent("Start Clicked")

                                // While connected, a tap only stops the service. The timer effect
                                // then reacts when isServiceEnabled changes.
                                if (isServiceEnabled) {
                                    mainViewModel.stopTProxyService()
                                } else {
                                    // The subscription counts as expired when there is no user,
                                    // isActive is not true, or the time left computed from endDate
                                    // is zero or less. Any of these shows the dialog instead of
                                    // connecting.
                                    val user = sessionManager.getUserData()
                                    val timeLeft =
                                        calculateRealTimeLeft(user?.subscription?.endDate)
                                    val isSubscriptionExpired =
                                        user?.subscription?.isActive != true || timeLeft.totalSeconds <= 0

                                    if (isSubscriptionExpired) {
                                        showExpiredMessage = true
                                    } else if (selectedServer != null &&
                                        !userSubscriptionLink.isNullOrEmpty()
                                    ) {
                                        // selectedServer is a delegated var, so it cannot be
                                        // smart-cast, and it is asserted non-null right after the
                                        // null check above.
                                        startVpnConnection(
                                            mainViewModel,
                                            coroutineScope,
                                            userSubscriptionLinkState,
                                            vpnPrepareLauncher,
                                            selectedServer!!
                                        )
                                    }
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon colour and content description follow the connection state, so
                        // the same button reads as turn on or turn off.
                        Icon(
                            painter = painterResource(id = R.mipmap.power),
                            contentDescription = if (isServiceEnabled) "Turn off" else "Turn on",
                            tint = if (isServiceEnabled) AppColors.danger else AppColors.primary,
                            modifier = Modifier.size(AppSpacing.iconSize)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(AppSpacing.lg))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = AppSpacing.sm),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "Подключенный сервер:",
                            color = AppColors.textMuted,
                            fontSize = AppTypography.caption,
                            fontWeight = FontWeight.Medium
                        )
                        // Shows a localized country name when the code is known, the raw code when
                        // it is not, and "Не выбран" when no server is chosen.
                        Text(
                            selectedServer?.let { getCountryName(it.country) } ?: "Не выбран",
                            color = AppColors.text,
                            fontSize = AppTypography.body,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = AppSpacing.sm),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "Время подключения:",
                            color = AppColors.textMuted,
                            fontSize = AppTypography.caption,
                            fontWeight = FontWeight.Medium
                        )
                        // connectionTime is updated each second by the timer effect, which
                        // recomposes this text.
                        Text(
                            formatTime(connectionTime),
                            color = AppColors.text,
                            fontSize = AppTypography.body,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = AppSpacing.sm),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "Статус VPN:",
                            color = AppColors.textMuted,
                            fontSize = AppTypography.caption,
                            fontWeight = FontWeight.Medium
                        )
                        // The status text and its colour both come from the view model's
                        // isServiceEnabled flow.
                        Text(
                            if (isServiceEnabled) "Подключен" else "Отключен",
                            color = if (isServiceEnabled) AppColors.success else AppColors.danger,
                            fontSize = AppTypography.body,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start
        ) {
            // Под-секция: Быстрое подключение к самым быстрым серверам
            GlassCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = AppSpacing.md)
            ) {
                Column(
                    modifier = Modifier.padding(AppSpacing.cardPadding),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Заголовок быстрого подключения
                    Text(
                        text = "Самые быстрые серверы",
                        color = AppColors.text,
                        fontSize = AppTypography.heading,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(bottom = AppSpacing.md)
                    )

                    // The spinner stays until the ServerManager callback sets isLoading to false.
                    // If there is no token, it goes away at once.
                    if (isLoading) {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                color = AppColors.primary,
                                strokeWidth = 2.dp
                            )
                        }
                    } else {
                        // Показываем 3 самых быстрых сервера
                        val fastestServers = ServerManager.getFastestServers(3)
                        // Reads the top three straight from ServerManager on each recomposition,
                        // not from the servers state. Fewer servers give fewer rows.
                        fastestServers.forEachIndexed { index, server ->
                            QuickServerItem(
                                server = server,
                                onClick = {

                                    AppMetrica.reportEvent("Quick Server Selected")
                                    selectedServer = server
                                    sessionManager.saveSelectedServer(server)

                                    // Если VPN не включен, подключаемся к выбранному серверу
                                    if (!isServiceEnabled) {
                                        if (!userSubscriptionLink.isNullOrEmpty()) {
                                            startVpnConnection(
                                                mainViewModel,
                                                coroutineScope,
                                                userSubscriptionLinkState,
                                                vpnPrepareLauncher,
                                                server
                                            )
                                        }
                                    }
                                }
                            )
                            // Adds a gap between rows but not after the last one. With three
                            // servers that is two spacers.
                            if (index < fastestServers.size - 1) {
                                Spacer(modifier = Modifier.height(AppSpacing.sm))
                            }
                        }
                    }
                }
            }
        }
    }
}

// Single-row server card: flag, server name and its ping; the whole card is clickable.
@Composable
private fun QuickServerItem(server: Server, onClick: () -> Unit) {
    // Clipping after background and border keeps the ripple from clickable inside the rounded
    // corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(AppSpacing.serverItemHeight)
            .background(AppColors.bgLighter, RoundedCornerShape(AppSpacing.serverItemRadius))
            .border(1.dp, AppColors.border, RoundedCornerShape(AppSpacing.serverItemRadius))
            .clip(RoundedCornerShape(AppSpacing.serverItemRadius))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = AppSpacing.md, vertical = AppSpacing.sm),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Flag
            Box(
                modifier = Modifier
                    .width(AppSpacing.flagWidth)
                    .height(AppSpacing.flagHeight)
                    .clip(RoundedCornerShape(AppSpacing.flagRadius)),
                contentAlignment = Alignment.TopStart
            ) {
                // The flag fills a box of fixed width and height and is clipped to the flag
                // radius, so images of any size show in the same slot.
                FlagDownloader.FlagImage(
                    countryCode = server.country,
                    modifier = Modifier.fillMaxSize()
                )
            }
            
            Spacer(modifier = Modifier.width(AppSpacing.md))
            
            // Info
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = server.name,
                    color = AppColors.text,
                    fontSize = AppTypography.body,
                    fontWeight = FontWeight.Medium
                )
            }
            
            // The ping is shown in milliseconds with the "мс" suffix, and its colour comes from
            // getPingColor's thresholds.
            Text(
                text = "${server.ping}мс",
                color = getPingColor(server.ping),
                fontSize = AppTypography.body,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Rounded surface for the screen's sections. The background, border and clip all use
 * AppSpacing.borderRadius, and callers can change the border colour and width.
 */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    borderColor: Color = AppColors.border,
    borderWidth: Dp = 1.dp,
    content: @Composable () -> Unit
) {
    // The caller's modifier comes first, so its size and padding apply outside the background and
    // border drawn here.
    Box(
        modifier = modifier
            .background(AppColors.bgLight, RoundedCornerShape(AppSpacing.borderRadius))
            .border(borderWidth, borderColor, RoundedCornerShape(AppSpacing.borderRadius))
            .clip(RoundedCornerShape(AppSpacing.borderRadius)),
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}

/**
 * A tab with its centred title above scrolling content, as the tariffs and dashboard tabs show.
 */
@Composable
internal fun TabScreen(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Same layout as ConnectionScreen's outer column, plus bottom padding. verticalScroll comes
    // before padding, so the title scrolls away with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.bg)
            .verticalScroll(rememberScrollState())
            .padding(start = AppSpacing.md, top = AppSpacing.xl, end = AppSpacing.md, bottom = AppSpacing.md)
    ) {
        Text(
            text = title,
            color = AppColors.text,
            fontSize = AppTypography.title,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(bottom = AppSpacing.xl)
        )
        // The content runs in ColumnScope, so callers can use column modifiers such as weight or
        // align.
        content()
    }
}

/**
 * A full-width button in the screens' outlined style.
 */
@Composable
internal fun OutlinedActionButton(
    borderColor: Color,
    enabled: Boolean = true,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // The height is fixed at 56dp with a 2dp border. When enabled is false, only the click is
    // turned off and the look stays the same.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(AppColors.bgLight, RoundedCornerShape(AppSpacing.borderRadius))
            .border(2.dp, borderColor, RoundedCornerShape(AppSpacing.borderRadius))
            .clip(RoundedCornerShape(AppSpacing.borderRadius))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

/**
 * The code is upper-cased before matching, so "de" and "DE" both give Германия, and both "UK" and
 * "GB" map to Великобритания. Unknown codes are returned exactly as passed, in their original
 * case.
 */
private fun getCountryName(countryCode: String): String {
    return when (countryCode.uppercase()) {
        "US" -> "США"
        "UK", "GB" -> "Великобритания"
        "DE" -> "Германия"
        "NL" -> "Нидерланды"
        "FR" -> "Франция"
        "JP" -> "Япония"
        "SG" -> "Сингапур"
        "CA" -> "Канада"
        "AU" -> "Австралия"
        "BR" -> "Бразилия"
        "SE" -> "Швеция"
        "FI" -> "Финляндия"
        "PL" -> "Польша"
        "AT" -> "Австрия"
        else -> countryCode
    }
}

/**
 * Both bounds are inclusive. A ping of 60 is success, 61 to 100 is warning, and 101 or more is
 * danger. For example, 45 is success, 80 is warning and 150 is danger.
 */
private fun getPingColor(ping: Int): Color {
    return when {
        ping <= 60 -> AppColors.success
        ping <= 100 -> AppColors.warning
        else -> AppColors.danger
    }
}

/**
 * Splits total seconds into hours, minutes and seconds, each padded to two digits. Example: 3725
 * gives 1 hour, 3725 % 3600 = 125 so 2 minutes, and 125 % 60 = 5 seconds, which formats as
 * "01:02:05". Hours do not wrap at 24, so 90000 gives "25:00:00".
 */
private fun formatTime(seconds: Int): String {
    val hours = seconds / 3600
    val minutes = (seconds % 3600) / 60
    val secs = seconds % 60
    return String.format("%02d:%02d:%02d", hours, minutes, secs)
}

/**
 * Thin read and write helpers that work on a MutableState holder passed in. Code outside the
 * composable can then see the current value, not a copy taken at call time.
 */
private fun getServers(servers: androidx.compose.runtime.MutableState<List<Server>>): List<Server> = servers.value

private fun setServers(servers: androidx.compose.runtime.MutableState<List<Server>>, value: List<Server>) {
    servers.value = value
}

private fun getIsLoading(isLoading: androidx.compose.runtime.MutableState<Boolean>): Boolean = isLoading.value

private fun setIsLoading(isLoading: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    isLoading.value = value
}

private fun getShowExpiredMessage(showExpiredMessage: androidx.compose.runtime.MutableState<Boolean>): Boolean = showExpiredMessage.value

private fun setShowExpiredMessage(showExpiredMessage: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    showExpiredMessage.value = value
}

private fun getConnectionTime(connectionTime: androidx.compose.runtime.MutableState<Int>): Int = connectionTime.value

private fun setConnectionTime(connectionTime: androidx.compose.runtime.MutableState<Int>, value: Int) {
    connectionTime.value = value
}

private fun getSelectedServer(selectedServer: androidx.compose.runtime.MutableState<Server?>): Server? = selectedServer.value

private fun setSelectedServer(selectedServer: androidx.compose.runtime.MutableState<Server?>, value: Server?) {
    selectedServer.value = value
}

private fun getUserSubscriptionLink(userSubscriptionLink: androidx.compose.runtime.MutableState<String?>): String? = userSubscriptionLink.value

private fun setUserSubscriptionLink(userSubscriptionLink: androidx.compose.runtime.MutableState<String?>, value: String?) {
    userSubscriptionLink.value = value
}

/**
 * Read-only counterparts for the view model's flow states. They only return the current value.
 */
private fun isServiceEnabled(isServiceEnabled: androidx.compose.runtime.State<Boolean>): Boolean = isServiceEnabled.value

private fun isControlMenuClickable(controlMenuClickable: androidx.compose.runtime.State<Boolean>): Boolean = controlMenuClickable.value


// VPN Functions
private fun startVpnConnection(
    mainViewModel: MainViewModel,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    userSubscriptionLink: androidx.compose.runtime.MutableState<String?>,
    vpnPrepareLauncher: androidx.activity.compose.ManagedActivityResultLauncher<android.content.Intent, androidx.activity.result.ActivityResult>,
    server: Server
) {
    // This analytics event is sent on every attempt, before the link is checked.
    AppMetrica.reportEvent("Start VPN")
    val currentSub = getUserSubscriptionLink(userSubscriptionLink)
    // Nothing is started without a link. The button is enabled again at once so the user can
    // retry.
    if (!currentSub.isNullOrEmpty()) {
        // The button is disabled before the coroutine starts, which blocks a second tap while the
        // config is being built.
        mainViewModel.setControlMenuClickable(false)
        coroutineScope.launch {
            // Reads the state again when the coroutine runs, so a link that changed after the
            // check above is the one used.
            val subLink = getUserSubscriptionLink(userSubscriptionLink)!!
            val vlessWithServerIp = updateVlessLinkWithServerIp(subLink, server)
            // The config only decides whether to go on. prepareAndStartVpn receives the launcher,
            // and the launcher's callback starts the service once permission is granted.
            val config = mainViewModel.createConfigFromVless(vlessWithServerIp)
            
            if (config != null) {
                AppMetrica.reportEvent("VPN started")
                mainViewModel.prepareAndStartVpn(vpnPrepareLauncher)
            } else {
                // If no config could be made from the rewritten link, the button is enabled again
                // and the VPN stays off.
                mainViewModel.setControlMenuClickable(true)
            }
        }
    } else {
        mainViewModel.setControlMenuClickable(true)
    }
}

/*
 * Renders a list of VPN servers grouped by region and starts a VPN connection when the user taps
 * one. ServersScreen loads servers once through ServerManager after an auth token is found, keeps
 * them in Compose state and buckets them by country code into region cards. Each card is drawn by
 * ServerRegionSection, whose rows (ServerItem) show a flag, a localized country name and a
 * color-coded ping. A tap goes to handleServerSelection, which saves the server, navigates to the
 * connection route and, if the subscription is active and a subscription link exists, builds a
 * config and asks MainViewModel to start the VPN. The VPN permission result comes back through the
 * launcher created in ServersScreen.
 */
package com.quanerex.vpn.ui.screens

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.quanerex.vpn.models.Server
import com.quanerex.vpn.service.TProxyService
import com.quanerex.vpn.utils.FlagDownloader
import com.quanerex.vpn.utils.ServerManager
import com.quanerex.vpn.utils.SessionManager
import com.quanerex.vpn.viewmodel.MainViewModel
import io.appmetrica.analytics.AppMetrica
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Owns the screen's loading state and the permission launcher, and passes the launcher and
 * coroutine scope down to every server row so selection can start the VPN from outside this
 * composable.
 */
@Composable
fun ServersScreen(
    navController: NavController,
    sessionManager: SessionManager,
    mainViewModel: MainViewModel
) {
    // Starts empty and is only filled by the ServerManager callback, so an empty list with
    // isLoading false means no token or no servers were returned.
    var servers by remember { mutableStateOf<List<Server>>(emptyList()) }
    // Starts true so the spinner shows until the LaunchedEffect either gets servers or finds no
    // auth token.
    var isLoading by remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // VPN permission launcher
    val vpnPrepareLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Both branches make the control menu clickable again, undoing the
            // setControlMenuClickable(false) done in handleServerSelection before config creation;
            // only an approved permission also enables the service and sends ACTION_CONNECT.
            mainViewModel.setControlMenuClickable(true)
            mainViewModel.setServiceEnabled(true)
            mainViewModel.startTProxyService(TProxyService.ACTION_CONNECT)
        } else {
            // A denied or cancelled permission dialog only re-enables the menu, so no service
            // start is attempted.
            mainViewModel.setControlMenuClickable(true)
        }
    }

    // Load servers when screen is first displayed
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the screen enters composition and is not repeated
        // on recomposition.
        val authToken = sessionManager.fetchAuthToken()
        if (authToken != null) {
            // The list and the loading flag are set only inside the callback passed to initialize;
            // if that callback is never invoked, the spinner stays up.
            ServerManager.initialize(context, authToken) {
                servers = ServerManager.getServersWithPings()
                isLoading = false
            }
        } else {
            // Without a token, loading ends with an empty list, which falls through to the
            // "servers unavailable" branch below.
            isLoading = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.bg)
            .padding(start = AppSpacing.md, top = AppSpacing.xl, end = AppSpacing.md)
    ) {
        // Title
        Text(
            text = "Сервера",
            color = AppColors.text,
            fontSize = AppTypography.title,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = AppSpacing.xl)
        )
        
        // Three mutually exclusive states: loading spinner, empty-list message, or the grouped
        // list.
        if (isLoading) {
            // Loading indicator
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    color = AppColors.primary,
                    strokeWidth = 2.dp
                )
            }
        } else if (servers.isEmpty()) {
            // No servers available
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Серверы недоступны",
                    color = AppColors.text,
                    fontSize = AppTypography.body
                )
            }
        } else {
            // Group servers by regions
            val regionGroups = mapOf(
                "Северная Америка" to listOf("US", "CA"),
                "Европа" to listOf("UK", "GB", "DE", "FR", "NL", "PL", "SE", "FI", "AT"),
                "Азия и Океания" to listOf("JP", "AU", "SG"),
                "Южная Америка" to listOf("BR")
            )
            
            // Matching is exact and case-sensitive on server.country, so a code such as "us" lands
            // in the other-countries section even though getCountryName and the flag lookup
            // uppercase it. The region lists share no codes, so each server lands in at most one
            // named region.
            val northAmericaServers = servers.filter { regionGroups["Северная Америка"]!!.contains(it.country) }
            val europeServers = servers.filter { regionGroups["Европа"]!!.contains(it.country) }
            val asiaPacificServers = servers.filter { regionGroups["Азия и Океания"]!!.contains(it.country) }
            val southAmericaServers = servers.filter { regionGroups["Южная Америка"]!!.contains(it.country) }
            
            // Flattens every listed code (15 in total, including both "UK" and "GB") so any server
            // whose code is in none of the regions goes to the catch-all section.
            val allKnownCountries = regionGroups.values.flatten()
            val otherServers = servers.filter { it.country !in allKnownCountries }
            
            // Each region is a single lazy item holding a whole card, so all servers of a region
            // are composed together rather than one by one.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.sm)
            ) {
                // North America Section
                if (northAmericaServers.isNotEmpty()) {
                    // Every section passes the same selection handler; only the title and filtered
                    // list differ between the five blocks.
                    item {
                        ServerRegionSection("Северная Америка", northAmericaServers) { server ->
                            handleServerSelection(server, sessionManager, navController, mainViewModel, vpnPrepareLauncher, scope)
                        }
                    }
                }
                
                // Europe Section
                if (europeServers.isNotEmpty()) {
                    item {
                        ServerRegionSection("Европа", europeServers) { server ->
                            handleServerSelection(server, sessionManager, navController, mainViewModel, vpnPrepareLauncher, scope)
                        }
                    }
                }
                
                // Asia and Oceania Section
                if (asiaPacificServers.isNotEmpty()) {
                    item {
                        ServerRegionSection("Азия и Океания", asiaPacificServers) { server ->
                            handleServerSelection(server, sessionManager, navController, mainViewModel, vpnPrepareLauncher, scope)
                        }
                    }
                }
                
                // South America Section
                if (southAmericaServers.isNotEmpty()) {
                    item {
                        ServerRegionSection("Южная Америка", southAmericaServers) { server ->
                            handleServerSelection(server, sessionManager, navController, mainViewModel, vpnPrepareLauncher, scope)
                        }
                    }
                }
                
                // Other Countries Section
                if (otherServers.isNotEmpty()) {
                    item {
                        ServerRegionSection("Другие страны", otherServers) { server ->
                            handleServerSelection(server, sessionManager, navController, mainViewModel, vpnPrepareLauncher, scope)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Handles server selection:
 * 1. Save selected server
 * 2. Navigate to Connection screen
 * 3. Check expiration
 * 4. Update VLESS with selected server
 * 5. Create config and start VPN
 */
internal fun handleServerSelection(
    server: Server,
    sessionManager: SessionManager,
    navController: NavController,
    mainViewModel: MainViewModel,
    vpnPrepareLauncher: ActivityResultLauncher<Intent>,
    scope: CoroutineScope
) {
    // Save selected server
    sessionManager.saveSelectedServer(server)

    // Navigate to Connection screen
    navController.navigate("connection")

    // Get subscription link and check expiration
    val subscriptionLink = sessionManager.getSubscriptionLink()
    // Saving the server and navigating above happen before this check, so an expired user still
    // reaches the connection screen with the server saved; the check only decides whether the VPN
    // is started.
    val userData = sessionManager.getUserData()
    val endDate = userData?.subscription?.endDate
    val timeLeft = calculateRealTimeLeft(endDate)

    // Counts as expired when there is no user data, when isActive is false or null, or when the
    // computed time left is zero or negative; for example, an active subscription with
    // totalSeconds of 0 still returns early.
    val isExpired = userData == null || userData.subscription?.isActive != true || timeLeft.totalSeconds <= 0

    if (isExpired) {
        return
    }

    // With a null or empty subscription link nothing is launched and the control menu is left
    // unchanged.
    if (!subscriptionLink.isNullOrEmpty()) {
        scope.launch {
            // Disables the control menu for the duration of config creation; every outcome
            // re-enables it, either here on failure or in the permission launcher's callback.
            mainViewModel.setControlMenuClickable(false)
            // Update VLESS with the selected server
            val updatedVlessLink = updateVlessLinkWithServerIp(subscriptionLink, server)
            // A null result is treated as failure and stops the start sequence.
            val result = mainViewModel.createConfigFromVless(updatedVlessLink)
            if (result != null) {
                AppMetrica.reportEvent("Vpn Started From servers")
                // The launcher passed in is the one created in ServersScreen, so the permission
                // result is handled by its callback, which sends ACTION_CONNECT on approval.
                mainViewModel.prepareAndStartVpn(vpnPrepareLauncher)
            } else {
                // Config creation failed, so the menu disabled above is made clickable again and
                // no analytics event is sent.
                mainViewModel.setControlMenuClickable(true)
            }
        }
    }
}

/**
 * Reusable server region section with GlassCard styling
 */
@Composable
internal fun ServerRegionSection(
    title: String,
    servers: List<Server>,
    onServerSelected: (Server) -> Unit
) {
    // Draws a titled card: region name, a 1 dp separator line between two small spacers, then one
    // row per server.
    GlassCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppSpacing.md)
        ) {
            // Region title
            Text(
                text = title,
                color = AppColors.text,
                fontSize = AppTypography.heading,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
            
            Spacer(modifier = Modifier.height(AppSpacing.sm))
            
            // Separator line
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(AppColors.border)
            )
            
            Spacer(modifier = Modifier.height(AppSpacing.sm))
            
            // Server list
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.sm)
            ) {
                // The row's click first runs the selection handler, which navigates synchronously,
                // and only then reports the analytics event.
                servers.forEach { server ->
                    ServerItem(
                        server = server,
                        onClick = { 
                            onServerSelected(server)
                            AppMetrica.reportEvent("Servers Tab Server Selected")
                        }
                    )
                }
            }
        }
    }
}

/**
 * Server item component with ping
 */
@Composable
private fun ServerItem(
    server: Server,
    onClick: () -> Unit
) {
    // The same shape is used for background, border and clip, so the fill, outline and click
    // ripple all follow the rounded corners.
    val shape = RoundedCornerShape(AppSpacing.serverItemRadius)
    
    // clip comes before clickable so the ripple is bounded by the rounded shape; background and
    // border are drawn with the shape themselves, so they do not depend on the clip.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(AppSpacing.serverItemHeight)
            .background(AppColors.bgLighter, shape)
            .border(1.dp, AppColors.border, shape)
            .clip(shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(AppSpacing.md),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Flag image - high resolution for better quality
            Box(
                modifier = Modifier
                    .width(AppSpacing.flagWidth)
                    .height(AppSpacing.flagHeight)
                    .clip(RoundedCornerShape(AppSpacing.flagRadius)),
                contentAlignment = Alignment.TopStart
            ) {
                // Use high-resolution flag from flagcdn.com
                HighResFlagImage(
                    countryCode = server.country,
                    modifier = Modifier.fillMaxSize()
                )
            }
            
            Spacer(modifier = Modifier.width(AppSpacing.md))
            
            // Country name
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // Shows the localized name for known codes and the raw code otherwise.
                Text(
                    text = getCountryName(server.country),
                    color = AppColors.text,
                    fontSize = AppTypography.body,
                    fontWeight = FontWeight.Medium
                )
            }
            
            // Ping display with color coding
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
 * Get country name from country code
 */
private fun getCountryName(countryCode: String): String {
    // Uppercases first, so "gb" and "GB" both map, and "UK" and "GB" share one name; an unknown
    // code such as "IT" is returned unchanged with its original casing.
    return when (countryCode.uppercase()) {
        "US" -> "США"
        "CA" -> "Канада"
        "UK", "GB" -> "Великобритания"
        "DE" -> "Германия"
        "FR" -> "Франция"
        "NL" -> "Нидерланды"
        "AT" -> "Австрия"
        "JP" -> "Япония"
        "AU" -> "Австралия"
        "SG" -> "Сингапур"
        "BR" -> "Бразилия"
        "PL" -> "Польша"
        "SE" -> "Швеция"
        "FI" -> "Финляндия"
        else -> countryCode
    }
}

/**
 * High-resolution flag image using flagcdn.com
 */
@Composable
private fun HighResFlagImage(
    countryCode: String,
    modifier: Modifier = Modifier
) {
    // High-resolution flag URLs from flagcdn.com
    val highResFlagUrls = mapOf(
        "US" to "https://flagcdn.com/w160/us.png",
        "UK" to "https://flagcdn.com/w160/gb.png",
        "GB" to "https://flagcdn.com/w160/gb.png",
        "DE" to "https://flagcdn.com/w160/de.png",
        "FR" to "https://flagcdn.com/w160/fr.png",
        "NL" to "https://flagcdn.com/w160/nl.png",
        "CA" to "https://flagcdn.com/w160/ca.png",
        "JP" to "https://flagcdn.com/w160/jp.png",
        "AU" to "https://flagcdn.com/w160/au.png",
        "SG" to "https://flagcdn.com/w160/sg.png",
        "BR" to "https://flagcdn.com/w160/br.png",
        "PL" to "https://flagcdn.com/w160/pl.png",
        "SE" to "https://flagcdn.com/w160/se.png",
        "FI" to "https://flagcdn.com/w160/fi.png",
        "AT" to "https://flagcdn.com/w160/at.png"
    )

    // Lookup is by the uppercased code against a fixed map of 15 countries that is rebuilt on
    // every composition; codes outside it get no URL.
    val highResUrl = highResFlagUrls[countryCode.uppercase()]
    val context = LocalContext.current

    if (highResUrl != null) {
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(context)
                    .data(highResUrl)
                    .crossfade(true)
                    .build()
            ),
            contentDescription = "Flag of ${getCountryName(countryCode)}",
            modifier = modifier,
            contentScale = ContentScale.Crop
        )
    } else {
        // Codes without a fixed URL fall back to FlagDownloader.FlagImage, with the original code
        // and the same modifier.
        FlagDownloader.FlagImage(countryCode, modifier)
    }
}

/**
 * Get color based on ping latency
 */
private fun getPingColor(ping: Int): Color {
    // Thresholds are inclusive: 60 gives the success color, 61 through 100 the warning color, 101
    // and above the danger color; zero or negative values also get the success color.
    return when {
        ping <= 60 -> AppColors.success
        ping <= 100 -> AppColors.warning
        else -> AppColors.danger
    }
}

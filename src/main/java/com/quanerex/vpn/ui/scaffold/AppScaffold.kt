/*
 * Builds the app's outer screen frame: AppScaffold hosts a Material3 Scaffold whose bottom bar is
 * AppBottomNavigationBar and whose body is the caller's content lambda, which receives the
 * Scaffold's inner padding. The bar reads the current route from the NavHostController's back
 * stack and marks the tab whose route matches as selected. On a tap it reports an AppMetrica event
 * and navigates to that tab's route, unless that route is already shown. BottomNavItem draws one
 * tab as an icon over a one-line label, coloured by whether it is selected. The routes compared
 * here are connection, servers, tariffs and dashboard.
 */
package com.quanerex.vpn.ui.scaffold

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

import com.quanerex.vpn.R
import com.quanerex.vpn.viewmodel.MainViewModel

import io.appmetrica.analytics.AppMetrica

@Composable
fun AppScaffold(
    navController: NavHostController,
    snackbarHostState: SnackbarHostState,
    mainViewModel: MainViewModel,
    onPerformBackup: () -> Unit,
    onPerformRestore: () -> Unit,
    onSwitchVpnService: () -> Unit,
    content: @Composable (PaddingValues) -> Unit
) {
    // Zero insets are passed as contentWindowInsets, so innerPadding adds no status-bar or
    // navigation-bar space and holds only what the Scaffold reserves for the bottom bar.
    val insets = WindowInsets(0, 0, 0, 0)

    // Content that ignores innerPadding draws under the 110 dp bottom bar, because the bar
    // overlays the bottom of the Scaffold body.
    Scaffold(
        modifier = Modifier,
        bottomBar = {
            AppBottomNavigationBar(
                navController = navController
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        contentWindowInsets = insets
    ) { innerPadding ->
        content(innerPadding)
    }
}

// Composable для нижней навигационной панели
@Composable
fun AppBottomNavigationBar(
    navController: NavHostController // Передаем контроллер для навигации
) {
    // currentBackStackEntryAsState is observed as State, so every navigation, including Back,
    // recomposes the bar and the highlighted tab follows the top destination.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // The route is null before the graph has a destination; then no tab is selected, and every
    // tab's inequality check passes, so any tap navigates.
    val currentRoute = navBackStackEntry?.destination?.route

    // Основная обертка нижней панели
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(110.dp)
            .background(Color(0xFF0F0F0F))
            .padding(bottom = 0.dp),

        contentAlignment = Alignment.TopStart
    ) {
        // The Row is 75 dp high inside a 110 dp Box aligned TopStart, which leaves 35 dp of dark
        // background below the tabs; SpaceEvenly spreads the four 85 dp wide items across the
        // width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(75.dp)
                .padding(horizontal = 0.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The currentRoute check skips navigate when this tab is already on top, so a repeated
            // tap still reports the event but leaves the back stack unchanged.
            BottomNavItem(
                icon = painterResource(R.mipmap.logo),
                label = "Подключение",
                isSelected = currentRoute == "connection",
                onClick = {
                    AppMetrica.reportEvent("Connection Tab")
                    if (currentRoute != "connection") {
                        navController.navigate("connection") {
                            // Each tab pops back to the start tab (connection) before opening,
                            // so the stack stays at the start tab plus at most one tab, and Back
                            // from a tab lands there. saveState = true saves the state of the
                            // popped screens.
                            popUpTo(navController.graph.startDestinationId) { saveState = true }
                            // launchSingleTop stops a second copy of the route from being pushed
                            // when it is already the top entry.
                            launchSingleTop = true
                        }
                    }
                }
            )
            BottomNavItem(
                icon = painterResource(R.drawable.servers),
                label = "Серверы",
                isSelected = currentRoute == "servers",
                onClick = {
                    AppMetrica.reportEvent("Servers Tab")
                    if (currentRoute != "servers") {
                        // This uses the same options as the connection tab, and each tab repeats
                        // them, so a change to stack behaviour has to be made in all four lambdas.
                        navController.navigate("servers") {
                            popUpTo(navController.graph.startDestinationId) { saveState = true }
                            launchSingleTop = true
                        }
                    }
                }
            )
            // This wrapper has the same 70 by 85 dp size as a BottomNavItem, so the Row spaces it
            // like the other tabs, and it lets the red dot sit over the item's top end.
            Box(  modifier = Modifier
                .height(70.dp)
                .width(85.dp),
                contentAlignment = Alignment.TopStart) {
                BottomNavItem(
                    icon = painterResource(R.mipmap.sbp),
                    label = "Оплата",
                    isSelected = currentRoute == "tariffs",
                    isSbpIcon = true,
                    onClick = {
                        AppMetrica.reportEvent("Tariffs Tab")
                        if (currentRoute != "tariffs") {
                            navController.navigate("tariffs") {
                                popUpTo(navController.graph.startDestinationId) { saveState = true }
                                launchSingleTop = true
                            }
                        }
                    }
                )
                // Красный кружок
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd) // Выравниваем справа вверху этого маленького Box
                        .padding(top = 10.dp, end = 14.dp) // Отступы кружка от угла
                ) {
                    // The dot is declared after the item, so it draws on top of it, 10 dp down and
                    // 14 dp in from the wrapper's top-right corner; it is shown whatever the route
                    // or selection.
                    Box(
                        modifier = Modifier
                            .size(8.dp) // Размер кружка
                            .background(Color.Red, CircleShape) // Красный цвет и форма круга
                    )
                }
            } // Конец Box для BottomNavItem

            // The label and the route differ here: the tab shows Skyline but matches and opens
            // dashboard.
            BottomNavItem(
                icon = painterResource(R.drawable.dashboard),
                label = "Skyline",
                isSelected = currentRoute == "dashboard",
                onClick = {
                    AppMetrica.reportEvent("Dashboard Tab")
                    if (currentRoute != "dashboard") {
                        // Возвращаемся к основному экрану "dashboard"
                        navController.navigate("dashboard") {
                            // The stack is popped back to the start tab and dashboard is then
                            // opened on top of it, like the other tabs.
                            popUpTo(navController.graph.startDestinationId) { saveState = true }
                            launchSingleTop = true
                        }
                    }
                }
            )
        }
    }
}

// Вспомогательный Composable для одного элемента навигационной панели
@Composable
private fun BottomNavItem(
    icon: Painter,
    label: String,
    isSelected: Boolean,
    isSbpIcon: Boolean = false, // указывает, является ли это СБП
    onClick: () -> Unit
) {
    val backgroundColor = if (isSelected) Color.Transparent else Color.Transparent
    // Selected tabs use white for both the icon tint and the text, and the rest use grey; the
    // label is also bold when selected.
    val contentColor = if (isSelected) Color.White else Color(0xFFA0A0A0)

    // The padding comes after clickable, so the whole 70 by 85 dp box is the touch target. The
    // content area shrinks to 81 by 50 dp, which holds the 26 dp icon, the 4 dp spacer and the
    // label.
    Box(
        modifier = Modifier
            .height(70.dp)
            .width(85.dp)
            .background(backgroundColor)
            .border(1.dp, Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 2.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center // ✅ Центрируем содержимое Box'а
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Center, // ✅ Центрируем содержимое Column'а по вертикали
            horizontalAlignment = Alignment.CenterHorizontally // ✅ Центрируем содержимое Column'а по горизонтали
        ) {
            // The untinted branch runs only when the label is exactly Оплата; renaming that tab's
            // label would make its icon take contentColor like the other icons.
            if (label == "Оплата") { // Проверяем, является ли это иконка СБП
                Icon(
                    painter = icon, // Передаем Painter
                    contentDescription = label,
                    modifier = Modifier.size(26.dp),
                    tint = Color.Unspecified // ✅ Используем оригинальные цвета из PNG, игнорируей tint
                )
            } else { // Для всех остальных иконок
                // The tint recolours the image with contentColor, so these icons appear as
                // single-colour shapes in white or grey.
                Icon(
                    painter = icon, // Передаем Painter
                    contentDescription = label,
                    modifier = Modifier.size(26.dp),
                    tint = contentColor // Используем цвет tint
                )
            }
            Spacer(Modifier.height(4.dp))
            // maxLines = 1 keeps each label on one line within the 81 dp content width, so a
            // longer label is cut off rather than wrapped.
            Text(
                text = label,
                color = contentColor, // Текст всегда использует contentColor
                fontSize = 11.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1
            )
        }
    }
}

/*
 * Installs two apps in Robolectric's package manager and marks one as bypassed in AppListScreen.
 * It checks that the choice is written to preferences and that Back reaches the callback. It then
 * imports a config and runs TProxyService's connect command, where the shadowed VPN builder
 * records the disallowed apps. Only the chosen package should appear there.
 */
package com.quanerex.vpn

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quanerex.vpn.TestApp.waitForText
import com.quanerex.vpn.service.TProxyService
import com.quanerex.vpn.stub.ShadowVpnServiceBuilder
import com.quanerex.vpn.ui.screens.AppListScreen
import com.quanerex.vpn.viewmodel.AppListViewModel
import com.quanerex.vpn.viewmodel.MainViewModel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AppListTest {
    /**
     * The lower order makes this the outer rule, wrapping the compose rule.
     */
    @get:Rule(order = 0)
    val drained = TestApp.DrainMainLooper()

    // Effects resume on the test's main thread, as on a device, not on the IO thread that loaded the apps.
    @get:Rule(order = 1)
    val compose = createComposeRule(StandardTestDispatcher())

    /**
     * The ApplicationInfo flags stay 0, so FLAG_SYSTEM is clear and AppListViewModel keeps the
     * app. nonLocalizedLabel is the label loadLabel returns.
     */
    private fun install(packageName: String, label: String) {
        val info = PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
            }
        }
        shadowOf(TestApp.app.packageManager).installPackage(info)
    }

    @Test
    fun chosenAppIsKeptAndLeftOutOfTheTunnel() {
        TestApp.setUp()
        // As in the other tests, the clock moves only when the test moves it.
        compose.mainClock.autoAdvance = false
        install("com.example.maps", "Maps")
        install("com.example.mail", "Mail")
        val mainViewModel = MainViewModel(TestApp.app)
        var back = false
        // As AppNavGraph's "app_list" route composes it.
        compose.setContent { AppListScreen(mainViewModel.appListViewModel, onNavigateBack = { back = true }) }
        compose.waitForText("com.example.mail")
        // Rows are sorted by name: Mail, then Maps.
        val mapsToggle = compose.onAllNodes(isToggleable())[1]
        mapsToggle.performClick()
        // One frame lets the list recompose with the toggled row before its state is checked.
        compose.mainClock.advanceTimeByFrame()
        mapsToggle.assertIsOn()
        // The preference set, which the service reads, must hold exactly the chosen package.
        assertEquals(setOf("com.example.maps"), AppListViewModel.getBypassedPackages(TestApp.app))
        compose.onNodeWithText("Назад").performClick()
        assertTrue(back)

        runBlocking {
            // Makes this config current, which stores its path through TProxyService for the
            // connect below.
            mainViewModel.createConfigFromVless("vless://id@127.0.0.2:443?type=tcp#Test")
        }
        val service = Robolectric.buildService(TProxyService::class.java, Intent(TProxyService.ACTION_CONNECT)).create()
        // Runs the connect command with flags 0 and start id 1, the way the system would.
        service.startCommand(0, 1)
        // The shadow keeps the disallowed packages from the last VPN build. Mail is missing
        // because it was never toggled.
        assertEquals(listOf("com.example.maps"), ShadowVpnServiceBuilder.lastDisallowedApplications)
        service.destroy()
    }
}

/*
 * The base class for tests that run the whole app under Robolectric. Its rules drain the main
 * looper and provide an empty compose rule. Before each test it sets the app up and stops the
 * compose clock from moving by itself. After each test it tears the app down.
 */
package com.quanerex.vpn

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app under Robolectric with the stub server behind it; each test launches MainActivity itself. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * The lower order makes this the outer rule, wrapping the compose rule.
     */
    @get:Rule(order = 0)
    val drained = TestApp.DrainMainLooper()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Before
    fun startApp() {
        TestApp.setUp()
        // The connection timer and the expiry warning's countdown never end: the tests drive the clock.
        compose.mainClock.autoAdvance = false
    }

    @After
    fun closeActivities() {
        TestApp.tearDown()
    }
}

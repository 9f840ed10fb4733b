/*
 * A manual run that asserts nothing: its results are the console listing and the PNG file. The
 * steps must stay in this order, because the text dump and the screenshot need the composition
 * that the waits bring up.
 */
package com.quanerex.vpn.example

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.core.view.drawToBitmap
import com.quanerex.vpn.AppTest
import com.quanerex.vpn.TestApp
import com.quanerex.vpn.TestApp.waitFor
import com.quanerex.vpn.stub.StubApiServer
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Runs the app on its host here, Robolectric: starts the stub API server, launches MainActivity as
 * a user's tap does, lets the screen settle, prints the texts on it and writes a screenshot to
 * target/run-app.png. Not one of the tests: `mvn -B test -Dtest=RunApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp : AppTest() {
    @Test
    fun run() {
        println("Stub API server: http://127.0.0.1:${StubApiServer.port}/api/")
        val scenario = TestApp.launch()
        // Blocks until Compose reports a root node, which means the launched activity has set its
        // content; before that, the queries below find nothing.
        compose.waitFor { compose.onAllNodes(isRoot()).fetchSemanticsNodes().isNotEmpty() }
        // Moves the test's Compose clock forward 3000 ms so that delayed effects and animations
        // finish before the screen is read.
        compose.mainClock.advanceTimeBy(3_000)
        compose.waitForIdle()

        println("On screen:")
        // An empty substring matches every node that carries text, and the unmerged tree keeps
        // each Text separate instead of folding it into its parent.
        compose.onAllNodesWithText("", substring = true, useUnmergedTree = true).fetchSemanticsNodes()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
            .forEach { println("  $it") }

        val png = File("target/run-app.png")
        scenario.onActivity { activity ->
            png.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: ${png.absolutePath}")
    }
}

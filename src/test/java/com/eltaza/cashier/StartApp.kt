/*
 * Runs MainActivity once against a fresh TerminalStub under Robolectric with native graphics, so
 * drawing the window yields real pixels, and saves them as a PNG. It waits up to 20 s for the
 * menu's 牛肉面, lets the UI settle, draws the decor view into a bitmap and writes the file. It then
 * stops the stub and prints where the image went. Unlike CashierTestBase, it leaves the compose
 * clock advancing by itself.
 */
package com.eltaza.cashier

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.eltaza.cashier.stubs.TerminalStub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not a test): the terminal stand-in, then MainActivity on a tablet
 * screen with test_server and auto_test, as Android would start it; what it shows goes to
 * target/cashier.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val stub = TerminalStub().start()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("test_server", stub.url)
            .putExtra("auto_test", true)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            rule.waitUntil(20_000) { rule.onAllNodesWithText("牛肉面").fetchSemanticsNodes().isNotEmpty() }
            // Lets pending composition and layout finish so the bitmap holds the settled screen.
            rule.waitForIdle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // At mdpi one dp is one pixel, so on this 1280×800 dp landscape screen the bitmap
                // comes out at about 1280×800 pixels.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the working directory, and the target folder must
                // already exist because outputStream does not create it.
                File("target/cashier.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        stub.stop()
        println("Saved target/cashier.png (terminal stand-in at ${stub.url})")
    }
}

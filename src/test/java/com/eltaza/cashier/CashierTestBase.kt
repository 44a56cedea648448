package com.eltaza.cashier

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.eltaza.cashier.stubs.TerminalStub
import org.junit.After
import org.junit.Before
import org.junit.Rule

/** Starts the terminal stand-in for each test and MainActivity as Android would, with its extras. */
abstract class CashierTestBase {
    @get:Rule
    val rule = createEmptyComposeRule()
    val stub = TerminalStub()
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val prefs get() = context.getSharedPreferences("cashier", Context.MODE_PRIVATE)
    var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startTerminal() {
        CashierUiLang.set("zh")
        rule.mainClock.autoAdvance = false
        stub.start()
    }

    @After
    fun stopTerminal() {
        scenario?.close()
        stub.stop()
    }

    fun launch(server: String = stub.url, autoTest: Boolean = false) {
        scenario?.close()
        val intent = Intent(context, MainActivity::class.java).putExtra("test_server", server).putExtra("auto_test", autoTest)
        scenario = ActivityScenario.launch(intent)
    }

    fun has(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    /** Steps the clock a frame at a time while waiting, so no snackbar passes unseen. */
    fun until(condition: () -> Boolean) = rule.waitUntil(15_000) { rule.mainClock.advanceTimeByFrame(); condition() }

    fun waitFor(text: String) = until { has(text) }

    fun waitGone(text: String) = until { !has(text) }

    fun click(text: String) = clickNth(text, 0)

    /** Clicks the text's node with that index (in the order the screen lists them) once it shows. */
    fun clickNth(text: String, index: Int) {
        until { count(text) > index }
        rule.onAllNodesWithText(text)[index].performClick()
    }

    /** Types into the field with that label (by index, as for clickNth) once it shows. */
    fun type(label: String, text: String, index: Int = 0) {
        until { count(label) > index }
        rule.onAllNodesWithText(label)[index].performTextInput(text)
    }

    /** Signs in through auto_test; with openShift the shift prompt opens the shift. */
    fun signIn(openShift: Boolean = true) {
        launch(autoTest = true)
        waitFor("确认开班")
        if (openShift) {
            click("确认开班")
            waitFor("开班成功")
            // Lets the snackbar go, so that it neither covers the screen nor holds back the next one.
            rule.mainClock.advanceTimeBy(5_000)
        }
    }
}

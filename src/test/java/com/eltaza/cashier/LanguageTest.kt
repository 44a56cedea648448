/*
 * Drives the app under each language the stub reports in its state reply and checks the visible
 * text. English comes straight from the UI table and other languages from I18n's packs. A language
 * change on the stub's side brings a new restart token, after which the app restarts into that
 * language, with Arabic laid out right to left. The last test calls CashierUiLang.localize
 * directly.
 */
package com.eltaza.cashier

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The terminal's language on every text, and the restart that lays Arabic out right to left. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1000dp")
class LanguageTest : CashierTestBase() {
    /**
     * Left edge, in root coordinates, of the first node with that text; used to compare horizontal
     * positions.
     */
    private fun left(text: String) = rule.onAllNodesWithText(text)[0].fetchSemanticsNode().boundsInRoot.left

    @Test
    fun englishComesFromTheUiTable() {
        // Set before launch so the first state reply already carries en-US.
        stub.lang = "en-US"
        launch(autoTest = true)
        waitFor("Confirm Open Shift")
        click("Confirm Open Shift")
        waitFor("Shift opened")
        waitFor("Sign Out")
        waitFor("Printers")
    }

    @Test
    fun packLanguageTranslatesTheScreen() {
        stub.lang = "ja"
        launch(autoTest = true)
        // The expected texts are read from the ja pack rather than written out.
        waitFor(I18n.jaPack().getValue("确认开班"))
        waitFor(I18n.jaPack().getValue("退出"))
        waitFor(I18n.jaPack().getValue("打印机"))
    }

    @Test
    fun newRestartTokenRestartsIntoRightToLeftArabic() {
        signIn()
        var before: Activity? = null
        scenario!!.onActivity { before = it }
        // Changes lang and issues a new restart token due one second later.
        stub.setLanguage("ar")
        // The state poll, then the restart it schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        val signOut = I18n.arPack().getValue("退出")
        waitFor(signOut)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor("好味小馆")
        waitFor(signOut)
        scenario!!.onActivity { assertNotSame(before, it) }
        // Right to left puts the shop name to the right of the sign-out text.
        assertTrue(left("好味小馆") > left(signOut))
    }

    /** Runs under the compose rule, which takes the language state's changes. */
    @Test
    fun localizeUsesExactEntriesPatternsPrefixesAndPacks() {
        CashierUiLang.set("en")
        assertEquals("Cart: 3 item(s)", CashierUiLang.localize("购物车 3 件"))
        assertEquals("Order submitted; print notice: x", CashierUiLang.localize("订单已提交；打印提示：x"))
        // A dish name has no entry and comes back unchanged.
        assertEquals("牛肉面", CashierUiLang.localize("牛肉面"))
        CashierUiLang.set("ko")
        assertEquals(I18n.koPack().getValue("退出"), CashierUiLang.localize("退出"))
        // The ko pack translates exact entries, but this pattern gets no Korean form and comes
        // back as given.
        assertEquals("购物车 3 件", CashierUiLang.localize("购物车 3 件"))
        // Every pack must have exactly the exact table's keys, none missing and none extra.
        listOf(I18n.jaPack(), I18n.koPack(), I18n.arPack(), I18n.esPack(), I18n.frPack(), I18n.dePack()).forEach { assertEquals(CashierUiLang.exact.keys, it.keys) }
    }
}

package com.eltaza.cashier

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on: addresses, language codes and texts, and the restart token. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @After
    fun backToChinese() = CashierUiLang.set("zh")

    @Test
    fun serverAddressGetsSchemeAndDefaultPort() {
        assertEquals("http://192.0.2.7:8080", CashierApi.normalize(" 192.0.2.7/ "))
        assertEquals("https://kiosk:9000", CashierApi.normalize("https://kiosk:9000"))
        assertEquals("", CashierApi.normalize("  "))
    }

    @Test
    fun languageCodesNormalizeAndOnlyArabicIsRightToLeft() {
        assertEquals("en", I18n.normalize("EN-us"))
        assertEquals("de", I18n.normalize("de_AT"))
        assertEquals("zh", I18n.normalize("xx"))
        assertTrue(I18n.isRtl("ar-EG"))
        assertFalse(I18n.isRtl("fr"))
    }

    @Test
    fun localizeUsesExactEntriesPatternsPrefixesAndPacks() {
        CashierUiLang.set("en")
        assertEquals("Cart: 3 item(s)", CashierUiLang.localize("购物车 3 件"))
        assertEquals("Order submitted; print notice: x", CashierUiLang.localize("订单已提交；打印提示：x"))
        assertEquals("牛肉面", CashierUiLang.localize("牛肉面"))
        CashierUiLang.set("ko")
        assertEquals(I18n.koPack().getValue("退出"), CashierUiLang.localize("退出"))
        assertEquals("购物车 3 件", CashierUiLang.localize("购物车 3 件"))
        listOf(I18n.jaPack(), I18n.koPack(), I18n.arPack(), I18n.esPack(), I18n.frPack(), I18n.dePack()).forEach { assertEquals(CashierUiLang.exact.keys, it.keys) }
    }

    @Test
    fun onlyANewRestartTokenAfterTheFirstSchedulesARestart() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val now = System.currentTimeMillis()
        assertEquals(-1, CashierApi.restartDelayMs(context, " ", now))
        assertEquals(-1, CashierApi.restartDelayMs(context, "t1", now))
        assertEquals(-1, CashierApi.restartDelayMs(context, "t1", now))
        assertEquals(2200, CashierApi.restartDelayMs(context, "t2", now))
        assertTrue(CashierApi.restartDelayMs(context, "t3", now + 10_000) > 9_000)
    }
}

/*
 * Calls pure helpers of CashierApi and I18n directly, without the compose rule or the stub: server
 * address normalizing, language codes and the delay before a restart.
 */
package com.eltaza.cashier

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on: server addresses, language codes and the restart token. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun serverAddressGetsSchemeAndDefaultPort() {
        // Normalizing trims the address, drops the trailing slash, and adds the http scheme and
        // port 8080. An address with its own scheme and port stays as it is, and a blank address
        // gives an empty string.
        assertEquals("http://192.0.2.7:8080", CashierApi.normalize(" 192.0.2.7/ "))
        assertEquals("https://kiosk:9000", CashierApi.normalize("https://kiosk:9000"))
        assertEquals("", CashierApi.normalize("  "))
    }

    @Test
    fun languageCodesNormalizeAndOnlyArabicIsRightToLeft() {
        assertEquals("en", I18n.normalize("EN-us"))
        assertEquals("de", I18n.normalize("de_AT"))
        // An unknown code falls back to zh, and region parts after - or _ are dropped.
        assertEquals("zh", I18n.normalize("xx"))
        assertTrue(I18n.isRtl("ar-EG"))
        assertFalse(I18n.isRtl("fr"))
    }

    @Test
    fun onlyANewRestartTokenAfterTheFirstSchedulesARestart() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val now = System.currentTimeMillis()
        assertEquals(-1, CashierApi.restartDelayMs(context, " ", now))
        assertEquals(-1, CashierApi.restartDelayMs(context, "t1", now))
        assertEquals(-1, CashierApi.restartDelayMs(context, "t1", now))
        // The first token only sets the baseline, and repeating it gives -1. A new token after
        // that gives 2200 ms when due now, and more than 9 s when due 10 s later.
        assertEquals(2200, CashierApi.restartDelayMs(context, "t2", now))
        assertTrue(CashierApi.restartDelayMs(context, "t3", now + 10_000) > 9_000)
    }
}

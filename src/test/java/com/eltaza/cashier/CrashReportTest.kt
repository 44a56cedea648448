/*
 * Saves a crash through CashierCrashLogger before the first launch, then uses Espresso on views to
 * check that MainActivity shows one report text holding the time, thread, device, app version and
 * exception. Copying puts the report on the clipboard, and clearing leads to the login screen and
 * leaves no saved crash.
 */
package com.eltaza.cashier

import android.content.ClipboardManager
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withText
import org.hamcrest.Matchers.allOf
import org.hamcrest.Matchers.containsString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A saved crash is shown on the next start, copied, then cleared and the app reopened. */
@RunWith(RobolectricTestRunner::class)
class CrashReportTest : CashierTestBase() {
    @Test
    fun savedCrashIsShownCopiedAndCleared() {
        CashierCrashLogger.save(context, Thread.currentThread(), IllegalStateException("boom"))
        launch()
        // A single text node must hold all five parts; the version string is fixed here and has to
        // follow the app's own version.
        val report = allOf(withText(containsString("时间：")), withText(containsString("线程：")), withText(containsString("设备：")),
            withText(containsString("应用版本：1.0.7")), withText(containsString("IllegalStateException: boom")))
        onView(report).check(matches(isDisplayed()))
        onView(withText("复制错误信息")).perform(click())
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.contains("IllegalStateException: boom"))
        onView(withText("清除错误并重新打开")).perform(click())
        waitFor("登录收银端")
        assertEquals("", CashierCrashLogger.recent(context))
    }
}

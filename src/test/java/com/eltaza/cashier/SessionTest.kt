/*
 * Tests signing in and out against TerminalStub: form login and a later resume from saved prefs,
 * refused passwords and tokens, UDP discovery, auto_test login, and opening and closing a shift.
 * Outcomes are checked on screen, in the cashier prefs and in the stub's shift.
 */
package com.eltaza.cashier

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Log in and resume, discovery, the test start, the shift and logging out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1000dp")
class SessionTest : CashierTestBase() {
    @Test
    fun logsInFromTheFormThenResumesWithoutPassword() {
        launch()
        type("员工密码", "123456")
        click("登录收银端")
        waitFor("好味小馆")
        assertEquals(stub.url, prefs.getString("server", null))
        // Only the password was typed, so the form sent admin as its preset user.
        assertEquals("admin", prefs.getString("username", null))
        scenario?.close()
        // With no test_server the app resumes from the saved server and token and skips the form.
        launch(server = "")
        waitFor("好味小馆")
    }

    @Test
    fun refusedPasswordShowsTheTerminalsMessage() {
        launch()
        type("员工密码", "wrong")
        click("登录收银端")
        waitFor("账号或密码错误")
        assertNull(prefs.getString("token", null))
    }

    @Test
    fun blankServerAsksForTheAddress() {
        launch(server = "")
        click("登录收银端")
        waitFor("请输入终端服务器地址")
    }

    @Test
    fun refusedTokenOnResumeReturnsToLogin() {
        // The stub never issued this token, so its state call gets 401.
        prefs.edit().putString("server", stub.url).putString("token", "stale").apply()
        launch(server = "")
        waitFor("登录已过期，请重新登录")
        assertNull(prefs.getString("token", null))
    }

    @Test
    fun discoveryFindsTheTerminalOnThisMachine() {
        // The stub answers discovery over UDP on loopback with its own port, so the found address
        // equals stub.url.
        launch(server = "")
        click("自动搜索")
        waitFor("已发现 ${stub.url}")
        type("员工密码", "123456")
        click("登录收银端")
        waitFor("好味小馆")
    }

    @Test
    fun autoTestLogsInWithTheDefaultAccount() {
        signIn(openShift = false)
        waitFor("收银员：管理员")
        waitFor("牛肉面")
    }

    @Test
    fun opensAndClosesTheShift() {
        signIn()
        assertNotNull(stub.shift)
        waitFor("已开班")
        click("交班")
        click("确认交班")
        waitFor("未开班")
        assertNull(stub.shift)
    }

    @Test
    fun openingAShiftAlreadyOpenAtTheTerminalIsRefused() {
        signIn(openShift = false)
        // Another account opens the shift straight through the API, so the stub refuses the app's
        // own open as a second open shift.
        runBlocking { CashierApi.openShift(stub.url, CashierApi.login(stub.url, "cashier", "888888"), "100") }
        click("确认开班")
        waitFor("已有未交班的班次")
        assertEquals("cashier", stub.shift?.cashier)
    }

    @Test
    fun logoutEndsTheSession() {
        signIn(openShift = false)
        val token = prefs.getString("token", null)!!
        click("取消")
        click("退出")
        waitFor("登录收银端")
        assertNull(prefs.getString("token", null))
        // The old token no longer works at the stub either.
        assertThrows(ApiException::class.java) { runBlocking { CashierApi.state(stub.url, token) } }
    }
}

/*
 * Tests the printer page against the settings TerminalStub keeps in stub.dev, with NetPrinter
 * acting as a TCP printer on this machine for scans and test prints. Saving, reloading, scanning
 * and test printing are each checked on screen and in the stub's stored settings or printed log. A
 * logged-out session must show the page's warning.
 */
package com.eltaza.cashier

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/** The terminal's printer settings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1400dp")
class PrinterTest : CashierTestBase() {
    /** A network printer on this machine; what it is sent ends up in [received]. */
    private class NetPrinter(port: Int) : AutoCloseable {
        /**
         * Bound to loopback with a backlog of 5, on the port the test names.
         */
        val socket = ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"))
        /**
         * StringBuffer is used because the accept thread appends while the test thread reads.
         */
        val received = StringBuffer()
        init {
            thread(isDaemon = true) {
                // Each connection is read to end of stream and appended. After close() runs,
                // accept throws, runCatching drops the exception and the loop ends on isClosed.
                while (!socket.isClosed) runCatching { socket.accept().use { received.append(it.getInputStream().readBytes().decodeToString()) } }
            }
        }
        override fun close() = socket.close()
    }

    private fun openPrinters() {
        signIn()
        click("打印机")
        waitFor("顾客小票打印机")
    }

    /** Both cards on TCP; the kitchen card at port 9100, the customer card at 9101. */
    private fun useNetPrinters() {
        clickNth("TCP", 0)
        clickNth("TCP", 1)
        type("网络打印机地址", "127.0.0.1:9100", 0)
        type("网络打印机地址", "127.0.0.1:9101", 1)
    }

    @Test
    fun savesTheCardsModeAndTargetOnTheTerminal() {
        openPrinters()
        useNetPrinters()
        click("保存")
        waitFor("打印机设置已保存到自助终端机")
        // 3 is TCP's index in the stub's mode list (COM, USB, Windows, TCP); the mode is stored as
        // an Int.
        assertEquals(3, stub.dev.getInt("kMode"))
        assertEquals("127.0.0.1:9101", stub.dev.getString("cTarget"))
        click("重新读取")
        waitFor("127.0.0.1:9100")
    }

    @Test
    fun scanFindsAPrinterOnThisMachine() {
        // The stub's scan tries only port 9100 on loopback, the port this NetPrinter listens on.
        NetPrinter(9100).use {
            openPrinters()
            clickNth("TCP", 0)
            clickNth("扫描网络打印机", 0)
            waitFor("发现 1 台网络打印机")
            clickNth("127.0.0.1:9100", 0)
            // The picked printer fills the kitchen card's target field.
            until { count("127.0.0.1:9100") == 2 }
        }
    }

    @Test
    fun eachCardsTestPrintReachesOnlyItsOwnPrinter() {
        NetPrinter(9100).use { kitchen ->
            NetPrinter(9101).use { customer ->
                openPrinters()
                useNetPrinters()
                clickNth("测试打印", 0)
                until { kitchen.received.contains("测试打印") }
                // stub.printed gains one entry per successful print, in order, so only the kitchen
                // card has printed so far.
                assertEquals(listOf("kitchen"), stub.printed.map { it.printer })
                rule.mainClock.advanceTimeBy(5_000)
                clickNth("测试打印", 1)
                until { customer.received.contains("测试打印") }
                assertEquals(listOf("kitchen", "customer"), stub.printed.map { it.printer })
            }
        }
    }

    @Test
    fun refusedLoadShowsTheWarningCard() {
        signIn()
        // Logging out through the API drops the app's token at the stub, so the printer request
        // then gets 401.
        runBlocking { CashierApi.logout(stub.url, prefs.getString("token", null)!!) }
        click("打印机")
        waitFor("正在读取打印机设置或后端未启动")
        waitFor("登录已过期")
    }
}

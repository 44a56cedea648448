/*
 * Tests the orders page and the report against TerminalStub. Orders are placed through the cashier
 * screen with a helper, and kiosk orders are added straight into the stub. The assertions read the
 * stub's stored orders as well as the screen.
 */
package com.eltaza.cashier

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Orders, refunds and settling; the sales report. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1000dp")
class OrdersTest : CashierTestBase() {
    /**
     * Adds one 蛋炒饭 (15.00), submits with the given button, closes the result and runs the clock
     * past the snackbar.
     */
    private fun order(button: String) {
        click("蛋炒饭")
        click(button)
        waitFor("取餐号")
        click("关闭")
        rule.mainClock.advanceTimeBy(5_000)
    }

    @Test
    fun settlesAnUnpaidOrderAndRefundsAPaidOne() {
        signIn()
        order("打印排队号")
        val kiosk = stub.addKioskOrder(mapOf("可乐" to 2))
        click("订单")
        waitFor("A002")
        // Only the paid kiosk order offers a refund; the queue-number order A001 is still unpaid.
        assertEquals(1, count("退款"))
        click("结账")
        click("支付宝")
        until { count("退款") == 2 }
        assertEquals("支付宝", stub.orders.single { it.source == "前台收银" }.pay)
        // The stub lists orders newest first, so the first refund button belongs to the kiosk
        // order.
        clickNth("退款", 0)
        click("确认退款")
        waitFor("已退款")
        assertEquals("refunded", stub.orders.single { it.orderNo == kiosk }.paymentStatus)
    }

    @Test
    fun refusedRefundKeepsTheDialogOpen() {
        signIn()
        order("已收款下单出餐")
        click("订单")
        waitFor("A001")
        click("退款")
        until { count("退款金额") > 0 }
        rule.onNodeWithText("退款金额").performTextClearance()
        // 99 exceeds the 15.00 paid, so the stub refuses and nothing is refunded.
        type("退款金额", "99")
        click("确认退款")
        waitFor("退款金额超过可退金额")
        waitFor("确认退款")
        assertEquals(0.0, stub.orders.single().refunded, 0.0)
    }

    @Test
    fun reportSumsTheTerminalsOrders() {
        signIn()
        order("已收款下单出餐")
        order("打印排队号")
        stub.addKioskOrder(mapOf("可乐" to 2))
        click("报表")
        waitFor("自助点餐机")
        // 3 orders in all. Revenue is 15 + 10 = 25, since the unpaid order is left out. By source,
        // 前台收银 has 15 and 自助点餐机 has 10; by pay method, 现金 has 15 and 微信 has 10.
        listOf("3", "¥25.00", "¥0.00", "前台收银", "¥15.00", "现金", "微信", "¥10.00").forEach { waitFor(it) }
    }
}

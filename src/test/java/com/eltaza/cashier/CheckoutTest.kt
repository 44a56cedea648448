/*
 * UI tests of the order flow: each signs in against TerminalStub, works the menu and cart by
 * clicking visible text, and checks both the screen and what the stub recorded in stub.orders.
 * Expected totals are sums of the stub's menu prices. The screen qualifiers on the class and on
 * two tests pick the wide layout, a landscape tablet, or a narrow width where the cart opens in a
 * dialog.
 */
package com.eltaza.cashier

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Browsing the menu, building the cart and placing an order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1000dp")
class CheckoutTest : CashierTestBase() {
    /**
     * A dish with tastes (the stub's 牛肉面 and 可乐) first opens the taste prompt; the line is added
     * only once a taste is clicked.
     */
    private fun pickTaste(dish: String, taste: String) {
        click(dish)
        waitFor("请选择口味")
        click(taste)
    }

    @Test
    fun browsesByCategoryAndSearchHidingSoldOutDishes() {
        signIn()
        waitFor("牛肉面")
        // Waits for the dish image, found by its content description, and not only for the name
        // text.
        until { rule.onAllNodesWithContentDescription("牛肉面").fetchSemanticsNodes().isNotEmpty() }
        // In the stub's menu 春卷 and 豆浆 both have stock 0, but only 春卷 has showWhenSoldOut = false,
        // so it alone is hidden; the two 热销 tags match the two hot dishes, 牛肉面 and 煎饺.
        assertTrue(has("豆浆"))
        assertFalse(has("春卷"))
        assertEquals(2, count("热销"))
        click("饮品")
        waitGone("牛肉面")
        assertTrue(has("可乐"))
        click("全部")
        // The search runs within 全部, and of the stub's dishes only 煎饺 contains 饺.
        type("搜索菜名", "饺")
        waitGone("蛋炒饭")
        assertTrue(has("煎饺"))
    }

    /** Scrolls the cart to the node and checks that it shows; the clock runs on its own while the scroll animates. */
    private fun scrollTo(node: SemanticsNodeInteraction): SemanticsNodeInteraction {
        rule.mainClock.autoAdvance = true
        node.performScrollTo()
        rule.mainClock.autoAdvance = false
        return node.assertIsDisplayed()
    }

    /** Taps the text's node with that index in the cart (as for clickNth) once scrolled into view. */
    private fun tapInCart(text: String, index: Int) {
        until { count(text) > index }
        scrollTo(rule.onAllNodesWithText(text)[index]).performClick()
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun cartAddsUpSameTasteAndChangesEveryLineOnALandscapeTablet() {
        signIn()
        pickTaste("牛肉面", "微辣")
        pickTaste("牛肉面", "微辣")
        pickTaste("牛肉面", "特辣")
        click("煎饺")
        pickTaste("可乐", "加冰")
        click("外卖")
        // 18 + 18 for the merged 微辣 line, 18 for 特辣, 12 for 煎饺 and 5 for 可乐 give 71.
        waitFor("合计 ¥71.00")
        // One 牛肉面 node is the menu tile; the other two are cart lines, because the same taste
        // added twice makes one line with quantity 2.
        assertEquals(2, count("牛肉面") - 1)
        scrollTo(rule.onNodeWithText("打印后厨小票"))
        // The cart lines are 牛肉面 微辣, 牛肉面 特辣, 煎饺 and 可乐, so the fourth + adds a 可乐: 71 + 5 = 76.
        tapInCart("+", 3)
        waitFor("合计 ¥76.00")
        // The second − takes the single 特辣 line to zero and removes it: 76 − 18 = 58.
        tapInCart("−", 1)
        waitFor("合计 ¥58.00")
        assertFalse(has("口味：特辣"))
        // With 特辣 gone, the third line is 可乐 ×2, so deleting it takes off 10: 58 − 10 = 48.
        tapInCart("删", 2)
        waitFor("合计 ¥48.00")
        rule.onNodeWithText("打印排队号").assertIsDisplayed()
        rule.onNodeWithText("已收款下单出餐").assertIsDisplayed()
    }

    @Test
    fun paidOrderReachesTheTerminalAndClearsTheCart() {
        signIn()
        pickTaste("牛肉面", "中辣")
        click("蛋炒饭")
        click("已收款下单出餐")
        waitFor("取餐号")
        val order = stub.orders.single()
        assertEquals("paid", order.paymentStatus)
        // 18 for 牛肉面 plus 15 for 蛋炒饭.
        assertEquals(33.0, order.total, 0.001)
        assertEquals("中辣", order.items.first { it.name == "牛肉面" }.taste)
        assertTrue(has("合计 ¥0.00"))
        click("查看订单")
        waitFor("今日订单")
        waitFor(order.orderNo)
    }

    @Test
    fun queueNumberOrderIsUnpaidAndNewRequestIdMakesANewOrder() {
        signIn()
        click("蛋炒饭")
        click("打印排队号")
        waitFor("订单已提交，尚未结账")
        click("关闭")
        click("蛋炒饭")
        click("打印排队号")
        until { stub.orders.size == 2 }
        assertTrue(stub.orders.all { it.paymentStatus == "unpaid" })
        // The stub replays its stored reply for a repeated requestId, so two distinct ids and two
        // stored orders show the second tap was not treated as a retry.
        assertEquals(2, stub.orders.map { it.requestId }.toSet().size)
    }

    @Test
    fun refusesWithoutShiftEmptyCartOrDeliveryAddress() {
        // Without openShift the shift prompt stays up after sign-in; 取消 dismisses it so that
        // ordering is tried with no shift open.
        signIn(openShift = false)
        click("取消")
        click("蛋炒饭")
        click("已收款下单出餐")
        waitFor("请先开班")
        // Runs the clock past the snackbar so the next message is not queued behind it.
        rule.mainClock.advanceTimeBy(10_000)
        click("开班")
        click("确认开班")
        waitFor("已开班")
        rule.mainClock.advanceTimeBy(10_000)
        click("外卖")
        click("已收款下单出餐")
        waitFor("请输入外卖收货地址")
        rule.mainClock.advanceTimeBy(10_000)
        // Deleting the only line leaves the cart empty for the last refusal.
        click("删")
        click("已收款下单出餐")
        waitFor("购物车为空")
        // Each refusal came before any order was stored.
        assertTrue(stub.orders.isEmpty())
    }

    @Test
    fun printErrorsFromTheTerminalAreShown() {
        signIn()
        val token = prefs.getString("token", null)!!
        // Stores kitchen mode 3 (TCP) aimed at port 1 on this machine, where nothing listens, so
        // the stub's print fails to connect while the order itself is still saved.
        runBlocking { CashierApi.savePrinterSettings(stub.url, token, PrinterSettings(kitchenMode = 3, kitchenTarget = "127.0.0.1:1", customerMode = 1, customerTarget = "COM5")) }
        click("蛋炒饭")
        click("已收款下单出餐")
        waitFor("收款成功，打印提示：后厨打印机连接失败")
        assertEquals(1, stub.orders.size)
        // The order dialog tells of the failure too, and claims no printed receipt.
        until { count("后厨打印机连接失败：127.0.0.1:1") == 1 }
        assertFalse(has("终端机已按设备设置打印小票"))
    }

    @Test
    @Config(qualifiers = "w600dp-h1000dp")
    fun narrowScreenOpensTheCartDialog() {
        signIn()
        click("蛋炒饭")
        // At 600 dp the cart shows only as this count, and its dialog opens from 查看订单 / 收款.
        waitFor("购物车 1 件")
        click("查看订单 / 收款")
        waitFor("订单结果")
        click("已收款下单出餐")
        // Submitting closes the dialog; the stored order is then awaited on the stub's side.
        waitGone("订单结果")
        until { stub.orders.size == 1 }
    }
}

/*
 * Draws the cashier app's top-level frame: a red gradient header with shop, cashier and shift
 * details, screen tabs, and below it the body for the current screen. CashierShell holds no state
 * of its own. It gets every value from its caller and sends every user action back through the
 * lambdas it was given. The `screen` string chooses both the body shown and which header tab is
 * highlighted, so the tab ids in CashierHeader must match the `when` branches in CashierShell.
 */
package com.eltaza.cashier

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only routes data: each screen gets the slice of state and callbacks it needs. The large
 * CheckoutScreen argument list is positional, so its order must match that function's parameters.
 */
@Composable
fun CashierShell(
    state: CashierState,
    token: String,
    screen: String,
    snackbar: SnackbarHostState,
    orders: List<CashierOrder>,
    summary: ReportSummary?,
    menu: MenuSnapshot,
    filteredDishes: List<Dish>,
    selectedCategory: String,
    search: String,
    cart: List<CartLine>,
    table: String,
    orderType: String,
    address: String,
    note: String,
    pay: String,
    printCustomer: Boolean,
    printKitchen: Boolean,
    busy: Boolean,
    dataLoading: Boolean,
    onScreen: (String) -> Unit,
    onCategory: (String) -> Unit,
    onSearch: (String) -> Unit,
    onDish: (Dish) -> Unit,
    onQty: (CartLine, Int) -> Unit,
    onRemove: (CartLine) -> Unit,
    onTable: (String) -> Unit,
    onOrderType: (String) -> Unit,
    onAddress: (String) -> Unit,
    onNote: (String) -> Unit,
    onPay: (String) -> Unit,
    onPrintCustomer: (Boolean) -> Unit,
    onPrintKitchen: (Boolean) -> Unit,
    onPlaceOrder: () -> Unit,
    onPaidOrder: () -> Unit,
    onRefreshOrders: () -> Unit,
    onRefreshReport: () -> Unit,
    onRefund: (CashierOrder) -> Unit,
    onSettle: (CashierOrder) -> Unit,
    onLogout: () -> Unit,
    onOpenShiftClick: () -> Unit,
    onShiftAction: (String, Boolean) -> Unit
) {
    // The snackbar host is attached here, and PrinterSettingsScreen also gets the same
    // SnackbarHostState. Applying the Scaffold's padding to the Column keeps the content clear of
    // the scaffold's insets.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = cashierPage
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // BoxWithConstraints gives CashierHeader its receiver scope, so the header can read
            // maxWidth and switch to compact sizing.
            BoxWithConstraints(
                Modifier.fillMaxWidth().background(Brush.horizontalGradient(listOf(cashierRed, cashierDarkRed)))
            ) {
                // onOpenShiftClick goes both to the header button and to ShiftScreen, so both
                // start the same open or hand-over flow.
                CashierHeader(state, onOpenShiftClick, onLogout, screen, onScreen)
            }
            // Any unknown screen falls back to checkout.
            when (screen) {
                "shift" -> ShiftScreen(state, busy, onShiftAction, onOpenShiftClick)
                "orders" -> OrdersScreen(orders, dataLoading, onRefreshOrders, onRefund, onSettle)
                "report" -> ReportScreen(summary, dataLoading, onRefreshReport)
                "printer" -> PrinterSettingsScreen(state.serverUrl, token, snackbar)
                else -> CheckoutScreen(
                    state.serverUrl,
                    menu, filteredDishes, selectedCategory, search, cart, table, orderType,
                    address, note, pay, printCustomer, printKitchen, busy,
                    onCategory, onSearch, onDish, onQty, onRemove, onTable, onOrderType,
                    onAddress, onNote, onPay, onPrintCustomer, onPrintKitchen, onPlaceOrder, onPaidOrder
                )
            }
        }
    }
}

/**
 * Shop, cashier and shift on the first row with the shift and sign-out buttons; the screen tabs on
 * the second. Below 900dp wide everything is compact.
 */
@Composable
private fun BoxWithConstraintsScope.CashierHeader(
    state: CashierState,
    onOpenShiftClick: () -> Unit,
    onLogout: () -> Unit,
    screen: String,
    onScreen: (String) -> Unit
) {
    // Compares the header box's own width, not the screen's. For example, 800dp gives compact and
    // 1024dp gives the full sizes.
    val compact = maxWidth < 900.dp
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = if (compact) 6.dp else 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // weight(1f) lets the shop name column fill the leftover width, which pushes the
            // cashier label and buttons to the right edge. maxLines = 1 keeps long names from
            // growing the header's height.
            Column(Modifier.weight(1f)) {
                AutoText(state.shopName, color = Color.White, fontSize = if (compact) 16.sp else 20.sp, fontWeight = FontWeight.Black, maxLines = 1)
                AutoText(state.shopSub, color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp, maxLines = 1)
            }
            // ifBlank uses the username when displayName is empty or only whitespace.
            AutoText("收银员：" + state.displayName.ifBlank { state.username }, color = Color.White, fontSize = 12.sp, maxLines = 1)
            AutoText(if (state.shift.open) "已开班" else "未开班", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // The button calls the same callback whether the shift is open or not. Only the label
            // changes, so the caller must check state.shift.open to decide what the click means.
            HeaderButton(if (state.shift.open) "交班" else "开班", compact, onOpenShiftClick)
            HeaderButton("退出", compact, onLogout)
        }
        // Horizontal scrolling lets the five tabs stay reachable on a narrow header instead of
        // being clipped.
        Row(
            Modifier.padding(top = 6.dp).horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // "checkout" has no branch of its own in CashierShell, so it reaches CheckoutScreen
            // through the else case.
            NavTab("点餐", "checkout", screen, onScreen, compact)
            NavTab("收银交班", "shift", screen, onScreen, compact)
            NavTab("订单", "orders", screen, onScreen, compact)
            NavTab("报表", "report", screen, onScreen, compact)
            NavTab("打印机", "printer", screen, onScreen, compact)
        }
    }
}

/**
 * compact defaults to false, but every call in this file passes it explicitly.
 */
@Composable private fun HeaderButton(text: String, compact: Boolean = false, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = Color.White.copy(alpha = 0.15f),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.35f))
    ) {
        AutoText(
            text,
            Modifier.padding(horizontal = if (compact) 7.dp else 10.dp, vertical = if (compact) 3.dp else 6.dp),
            color = Color.White,
            fontSize = if (compact) 10.sp else 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable private fun NavTab(text: String, id: String, current: String, onScreen: (String) -> Unit, compact: Boolean = false) {
    // Matching is exact string equality. An unrecognised screen string still shows checkout, but
    // it leaves every tab unhighlighted.
    val active = id == current
    // The active tab is solid white with cashierRed text so it stands out on the red gradient.
    // Inactive tabs stay translucent, with white text.
    val bg = if (active) Color.White else Color.White.copy(alpha = 0.12f)
    // A click calls onScreen(id) even when the tab is already active, so the caller gets repeat
    // selections of the current screen.
    Surface(
        modifier = Modifier.clickable(onClick = { onScreen(id) }),
        shape = RoundedCornerShape(10.dp),
        color = bg
    ) {
        AutoText(
            text,
            Modifier.padding(horizontal = if (compact) 10.dp else 16.dp, vertical = if (compact) 4.dp else 6.dp),
            color = if (active) cashierRed else Color.White,
            fontSize = if (compact) 11.sp else 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/*
 * Renders the cashier's ordering screen: a searchable, category-filtered dish grid, plus a cart
 * panel that collects the order details and submits the order. State is hoisted apart from the
 * compact dialog flag and scroll positions: every value arrives as a parameter and every edit
 * leaves through a callback, so the caller must feed changed values back in. Wide layouts place
 * the cart panel beside the menu at a capped width. Other layouts show a summary bar whose button
 * opens the same panel in a near-full-screen dialog. CartRow and StepButton send quantity and
 * removal requests back through onQty and onRemove.
 */
package com.eltaza.cashier

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Payment options in the order their chips appear. CartPanel selects a chip by plain string
 * equality with pay, so a pay value not in this list leaves every chip unselected.
 */
internal val payments = listOf("现金", "微信", "支付宝", "云闪付", "银行卡")

@Composable
fun CheckoutScreen(
    server: String,
    menu: MenuSnapshot,
    dishes: List<Dish>,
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
    onPaidOrder: () -> Unit
) {
    // The layout is chosen from the space this screen gets, not from the device, so the same
    // device can switch modes when its window is resized.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val profile = cashierLayoutProfile(maxWidth, maxHeight)
        // Caps the cart at 42% of the available width. For example, at 1000.dp the cap is 420.dp,
        // so a cashierCartWidth result of 460.dp is cut to 420.dp, leaving the menu at least 58%
        // minus the 12.dp gap.
        val maxCartWidth = maxWidth * 0.42f
        val cartWidth = cashierCartWidth(maxWidth).coerceAtMost(maxCartWidth)
        // Used only for the dialog's size, corner, padding and font choices in the compact branch.
        val narrowTablet = maxWidth < 600.dp
        Box(Modifier.fillMaxSize().padding(profile.pagePadding)) {
            if (profile.wide) {
                Row(
                    Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    MenuArea(server, menu, dishes, selectedCategory, search, onCategory, onSearch, onDish, Modifier.weight(1f).fillMaxHeight())
                    // In the wide layout both submit callbacks go straight through, because there
                    // is no dialog to close.
                    CartPanel(Modifier.width(cartWidth).fillMaxHeight(), cart, table, orderType, address, note, pay, printCustomer, printKitchen, busy, onQty, onRemove, onTable, onOrderType, onAddress, onNote, onPay, onPrintCustomer, onPrintKitchen, onPlaceOrder, onPaidOrder)
                }
            } else {
                // The flag exists only while the compact branch is composed. If the layout turns
                // wide, it leaves composition and its saved value is dropped, so narrowing again
                // starts with the dialog closed.
                var showCart by rememberSaveable { mutableStateOf(false) }
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    MenuArea(
                        server, menu,
                        dishes, selectedCategory, search, onCategory, onSearch, onDish, Modifier.weight(1f).fillMaxWidth()
                    )
                    // The bar's button is disabled on an empty cart, so the dialog can only be
                    // opened with items. Removing every line inside the dialog does not close it.
                    CompactCartBar(cart, Modifier.fillMaxWidth()) { showCart = true }
                }
                if (showCart) {
                    // Turning off the platform default width lets the Surface's fillMaxSize
                    // fraction decide the dialog size, giving 98% or 94% of the window instead of
                    // the platform's fixed dialog width.
                    Dialog(
                        onDismissRequest = { showCart = false },
                        properties = DialogProperties(usePlatformDefaultWidth = false)
                    ) {
                        Surface(
                            modifier = Modifier.fillMaxSize(if (narrowTablet) 0.98f else 0.94f),
                            shape = RoundedCornerShape(if (narrowTablet) 8.dp else 22.dp),
                            color = cashierPage,
                            shadowElevation = 12.dp
                        ) {
                            Column(Modifier.padding(if (narrowTablet) 10.dp else 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                                    AutoText("订单结果", color = cashierText, fontSize = if (narrowTablet) 18.sp else 22.sp, fontWeight = FontWeight.Black)
                                    CashierButton("关闭", Modifier.height(if (narrowTablet) 42.dp else 38.dp)) { showCart = false }
                                }
                                AutoText(
                                    "确认桌台、出餐与小票信息",
                                    color = cashierSub,
                                    fontSize = if (narrowTablet) 12.sp else 13.sp
                                )
                                // The panel gets the remaining height under the header via weight,
                                // and compact = true suppresses its own title because this dialog
                                // already shows one.
                                CartPanel(
                                    Modifier.weight(1f).fillMaxWidth(), cart, table, orderType, address, note, pay, printCustomer, printKitchen, busy,
                                    onQty, onRemove, onTable, onOrderType, onAddress, onNote, onPay, onPrintCustomer, onPrintKitchen,
                                    onPlaceOrder,
                                    {
                                        // The dialog is closed before onPaidOrder runs, so it
                                        // closes whether or not the submission later succeeds.
                                        showCart = false
                                        onPaidOrder()
                                    },
                                    compact = true
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CompactCartBar(
    cart: List<CartLine>,
    modifier: Modifier = Modifier,
    onOpen: () -> Unit
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        shadowElevation = 6.dp
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Counts units, not lines. Lines with qty 2 and 3 give 5. The total below is
                // likewise the sum of each line's amount.
                val itemCount = cart.sumOf { it.qty }
                AutoText("购物车 $itemCount 件", color = cashierSub, fontSize = 12.sp)
                AutoText(
                    money(cart.sumOf { it.amount }),
                    color = cashierRed,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black
                )
            }
            CashierButton("查看订单 / 收款", Modifier.height(50.dp), enabled = cart.isNotEmpty(), onClick = onOpen)
        }
    }
}

@Composable
private fun MenuArea(
    server: String,
    menu: MenuSnapshot,
    dishes: List<Dish>,
    selectedCategory: String,
    search: String,
    onCategory: (String) -> Unit,
    onSearch: (String) -> Unit,
    onDish: (Dish) -> Unit,
    modifier: Modifier = Modifier
) {
    PageCard(modifier, padding = 8.dp) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // These thresholds measure the menu card's own width, not the screen's, so a wide
            // screen with a wide cart can still get the tight sizes.
            val padding = if (maxWidth < 720.dp) 8.dp else 12.dp
            // Kept because the nested BoxWithConstraints below shadows maxWidth with its own
            // value. Chip and field sizes use menuWidth so they follow the card width
            // consistently.
            val menuWidth = maxWidth
            Column(Modifier.padding(padding), verticalArrangement = Arrangement.spacedBy(if (maxWidth < 720.dp) 8.dp else 10.dp)) {
                OutlinedTextField(
                    value = search,
                    onValueChange = onSearch,
                    modifier = Modifier.fillMaxWidth().height(if (menuWidth < 720.dp) 50.dp else 54.dp),
                    singleLine = true,
                    placeholder = { AutoText("搜索菜名", fontSize = if (menuWidth < 720.dp) 13.sp else 15.sp) },
                    colors = cashierFieldColors()
                )
                val categoryScroll = rememberScrollState()
                BoxWithConstraints(Modifier.fillMaxWidth()) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .horizontalScroll(categoryScroll)
                            .padding(end = if (categoryScroll.canScrollForward || categoryScroll.canScrollBackward) maxWidth * 0.22f else 0.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        (listOf("全部") + menu.categories).forEach { category ->
                            FilterChip(
                                selected = selectedCategory == category,
                                onClick = { onCategory(category) },
                                modifier = Modifier.height(if (menuWidth < 720.dp) 42.dp else 46.dp),
                                label = { AutoMaxText(category, 72.sp, 96.sp, selectedCategory == category, fontSize = if (menuWidth < 720.dp) 12.sp else 15.sp) },
                                colors = cashierChipColors()
                            )
                        }
                    }
                }
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    // One column per whole 128.dp, clamped to 1..3. For example, 300.dp gives 2,
                    // 500.dp gives 3.9, which truncates to 3, and 100.dp gives 0, which is raised
                    // to 1.
                    val columns = (maxWidth.value / 128f).toInt().coerceIn(1, 3)
                    DishGrid(
                        dishes = dishes,
                        server = server,
                        modifier = Modifier.fillMaxSize(),
                        columns = columns,
                        stackWhenCompact = true,
                        compact = true
                    ) { dish ->
                        DishCard(server, dish, onDish)
                    }
                }
            }
        }
    }
}

@Composable
internal fun DishCard(server: String, dish: Dish, onDish: (Dish) -> Unit) {
    // The whole card is clickable whatever the stock. A stock of 0 only changes the badges and
    // text, and the tap still calls onDish.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable { onDish(dish) },
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        border = BorderStroke(1.dp, cashierBorder)
    ) {
        Column(Modifier.padding(6.dp)) {
            Box(Modifier.fillMaxWidth().height(70.dp)) {
                RemoteDishImage(server, dish.image, dish.name, Modifier.fillMaxSize())
                // The hot badge sits top-right and the sold-out badge bottom-right, so a hot dish
                // that is sold out shows both without overlap.
                if (dish.hot) Surface(
                    Modifier.align(Alignment.TopEnd).padding(3.dp),
                    shape = RoundedCornerShape(50),
                    color = cashierRed
                ) {
                    AutoText("热销", Modifier.padding(horizontal = 6.dp, vertical = 1.dp), color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
                // Shown only for exactly 0. A negative stock shows no badge and, per the check
                // below, no stock line either.
                if (dish.stock == 0) Surface(
                    Modifier.align(Alignment.BottomEnd).padding(3.dp),
                    shape = RoundedCornerShape(6.dp),
                    color = Color(0x92BE191E)
                ) {
                    AutoText("已售罄", Modifier.padding(horizontal = 6.dp, vertical = 1.dp), color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
            AutoText(
                dish.name,
                Modifier.padding(top = 4.dp),
                color = cashierText,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // A negative stock means the dish is not stock-tracked
            if (dish.stock >= 0) {
                // Three bands for tracked stock. 0 gives "已售罄", 1 to 4 gives "仅剩 n 份" (stock 3
                // shows "仅剩 3 份"), and 5 or more gives "剩余 n 份".
                val stockText = when {
                    dish.stock == 0 -> "已售罄"
                    dish.stock < 5 -> "仅剩 ${dish.stock} 份"
                    else -> "剩余 ${dish.stock} 份"
                }
                val stockColor = when {
                    dish.stock == 0 -> Color(0xFFBE191E)
                    dish.stock < 5 -> cashierOrange
                    else -> cashierSub
                }
                AutoText(
                    stockText, color = stockColor, fontSize = 8.sp,
                    fontWeight = if (dish.stock < 5) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1
                )
            }
            Row(Modifier.fillMaxWidth().padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                // The weight makes the price take the free width, pushing the category label to
                // the right edge.
                AutoText(
                    money(dish.price),
                    modifier = Modifier.weight(1f),
                    color = cashierRed,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black
                )
                AutoText(dish.category, color = cashierSub, fontSize = 8.sp, maxLines = 1)
            }
        }
    }
}

@Composable
internal fun CartPanel(
    modifier: Modifier,
    cart: List<CartLine>,
    table: String,
    orderType: String,
    address: String,
    note: String,
    pay: String,
    printCustomer: Boolean,
    printKitchen: Boolean,
    busy: Boolean,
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
    compact: Boolean = false
) {
    PageCard(modifier) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Measured on the panel's own width. The wide layout can give the panel up to 42% of
            // the screen, so a phone-sized cap is common there.
            val narrow = maxWidth < 390.dp
            Column(Modifier.fillMaxSize().padding(if (narrow) 10.dp else 14.dp), verticalArrangement = Arrangement.spacedBy(if (narrow) 8.dp else 10.dp)) {
                // The dialog supplies its own header in compact mode, so this title appears only
                // in the inline wide layout.
                if (!compact) {
                    Text("当前下单", color = cashierText, fontSize = if (narrow) 16.sp else 18.sp, fontWeight = FontWeight.Black)
                }
                // The lines and the fields under them scroll together, so that every line can be
                // reached on a short screen; the total and both order buttons below stay fixed.
                // While all of it fits, the fields stay at the bottom, as the lines fill the rest.
                BoxWithConstraints(Modifier.weight(1f)) {
                    Column(Modifier.verticalScroll(rememberScrollState()).heightIn(min = maxHeight), verticalArrangement = Arrangement.spacedBy(if (narrow) 8.dp else 10.dp)) {
                        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                            // Lines appear in cart order. Each row sends its quantity and removal
                            // requests back through the caller's handlers.
                            cart.forEach { CartRow(it, onQty, onRemove) }
                        }
                        // Takes whatever is left of the minimum height once the lines and fields
                        // are measured. When they overflow, it gets nothing and the column simply
                        // scrolls.
                        Spacer(Modifier.weight(1f))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            AutoText("订单类型", color = cashierSub, fontSize = if (narrow) 12.sp else 14.sp)
                            listOf("堂食", "外卖").forEach { type ->
                                FilterChip(
                                    selected = orderType == type,
                                    onClick = { onOrderType(type) },
                                    label = { AutoText(type, fontSize = if (narrow) 12.sp else 14.sp) },
                                    colors = cashierChipColors()
                                )
                            }
                        }
                        // Only these two values render a field. Any other orderType shows neither
                        // a table nor an address field, and the hidden field's value is still held
                        // by the caller.
                        when (orderType) {
                            "堂食" -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                AutoText("餐桌号", color = cashierSub, fontSize = if (narrow) 12.sp else 14.sp, modifier = Modifier.align(Alignment.CenterVertically))
                                // fillMaxWidth inside the Row takes the width left after the
                                // label, not the whole row.
                                OutlinedTextField(table, onTable, Modifier.fillMaxWidth().height(if (narrow) 50.dp else 52.dp), singleLine = true, colors = cashierFieldColors())
                            }
                            "外卖" -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                AutoText("外卖收货地址", color = cashierSub, fontSize = if (narrow) 12.sp else 14.sp)
                                // The height is fixed, and maxLines = 3 keeps a long address
                                // scrolling inside the field rather than growing it.
                                OutlinedTextField(address, onAddress, Modifier.fillMaxWidth().height(if (narrow) 92.dp else 96.dp), maxLines = 3, placeholder = { AutoText(if (narrow) "配送地址" else "输入外卖配送地址", fontSize = if (narrow) 12.sp else 14.sp) }, colors = cashierFieldColors())
                            }
                        }
                        OutlinedTextField(note, onNote, Modifier.fillMaxWidth().height(if (narrow) 56.dp else 60.dp), placeholder = { AutoText(if (narrow) "口味 / 规格" else "整单备注，例如不辣、少糖", fontSize = if (narrow) 12.sp else 14.sp) }, colors = cashierFieldColors())
                        AutoText("支付方式", color = cashierSub, fontSize = if (narrow) 12.sp else 14.sp)
                        val payScroll = rememberScrollState()
                        // Scrolls sideways so all five payment chips stay reachable on a narrow
                        // panel instead of wrapping.
                        Row(Modifier.fillMaxWidth().horizontalScroll(payScroll), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            payments.forEach { value ->
                                FilterChip(
                                    selected = pay == value,
                                    onClick = { onPay(value) },
                                    modifier = Modifier.height(if (narrow) 42.dp else 46.dp),
                                    label = { AutoText(value, fontSize = if (narrow) 12.sp else 14.sp) },
                                    colors = cashierChipColors()
                                )
                            }
                        }
                        // Both print flags are passed straight through. This panel does not tie
                        // them to orderType or to the chosen payment.
                        CashierSwitch("打印顾客小票", printCustomer, onPrintCustomer)
                        CashierSwitch("打印后厨小票", printKitchen, onPrintKitchen)
                    }
                }
                HorizontalDivider(color = cashierBorder)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // Recomputed from the cart on every composition, matching the figures in
                        // CompactCartBar.
                        val itemCount = cart.sumOf { it.qty }
                        AutoText("$itemCount 件", color = cashierSub, fontSize = if (narrow) 11.sp else 12.sp)
                        AutoText("合计 ${money(cart.sumOf { it.amount })}", color = cashierRed, fontSize = if (narrow) 22.sp else 24.sp, fontWeight = FontWeight.Black)
                    }
                    // Both submit buttons are enabled by busy alone. Cart contents, table and
                    // address are not checked here.
                    CashierButton("打印排队号", Modifier.height(if (narrow) 46.dp else 50.dp), enabled = !busy) { onPlaceOrder() }
                }
                Button(onPaidOrder, enabled = !busy, modifier = Modifier.fillMaxWidth().height(if (narrow) 52.dp else 56.dp), colors = ButtonDefaults.buttonColors(containerColor = cashierRed), shape = RoundedCornerShape(10.dp)) {
                    // While busy the label changes to "提交中" and the button is disabled, so a
                    // second tap cannot submit again until the caller clears busy.
                    AutoText(if (busy) "提交中" else "已收款下单出餐", color = Color.White, fontWeight = FontWeight.Black, fontSize = if (narrow) 14.sp else 16.sp)
                }
            }
        }
    }
}

@Composable
internal fun CartRow(line: CartLine, onQty: (CartLine, Int) -> Unit, onRemove: (CartLine) -> Unit) {
    Surface(shape = RoundedCornerShape(12.dp), color = Color(0xFFF8F9FB)) {
        Row(Modifier.fillMaxWidth().padding(9.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                AutoText(line.dish.name, color = cashierText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                if (line.taste.isNotBlank()) AutoText("口味：${line.taste}", color = cashierOrange, fontSize = 11.sp)
                AutoText(money(line.amount), color = cashierRed, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // No bound is applied here. At qty 1 this sends 0, and what a zero or negative
            // quantity means is decided by the onQty handler.
            StepButton("−") { onQty(line, line.qty - 1) }
            AutoText(line.qty.toString(), Modifier.padding(horizontal = 10.dp), color = cashierText, fontWeight = FontWeight.Black)
            StepButton("+") { onQty(line, line.qty + 1) }
            // Removes the whole line in one tap, regardless of its quantity.
            AutoText("删", Modifier.padding(start = 9.dp).clickable { onRemove(line) }, color = cashierSub, fontSize = 12.sp)
        }
    }
}

@Composable
private fun StepButton(text: String, onClick: () -> Unit) {
    // A fixed 38.dp square, so both step buttons keep the same tap target whatever their label.
    Surface(
        modifier = Modifier.size(38.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(9.dp),
        color = Color.White,
        border = BorderStroke(1.dp, cashierBorder)
    ) {
        Box(contentAlignment = Alignment.Center) {
            AutoText(text, color = cashierText, fontSize = 17.sp, fontWeight = FontWeight.Black)
        }
    }
}

/*
 * Shows the checkout screen: a header row with a title and a button back to the menu, above a cart
 * panel that fills the rest of the height. Each cart, order and print value and callback passes
 * straight through to CartPanel. The only state this file writes is showCart. Placing an order or
 * a paid order first runs the given callback and then sets showCart to false, so the cart closes
 * once that callback returns. compactDialog sets the outer padding and narrowDialog sets the title
 * size.
 */
package com.eltaza.cashier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every input is a private val, so what is shown changes only when a new instance is built with
 * new arguments.
 */
internal class CheckoutContent(
    private val compactDialog: Boolean,
    private val cart: List<CartLine>,
    private val table: String,
    private val orderType: String,
    private val address: String,
    private val note: String,
    private val pay: String,
    private val printCustomer: Boolean,
    private val printKitchen: Boolean,
    private val busy: Boolean,
    private val onQty: (CartLine, Int) -> Unit,
    private val onRemove: (CartLine) -> Unit,
    private val onTable: (String) -> Unit,
    private val onOrderType: (String) -> Unit,
    private val onAddress: (String) -> Unit,
    private val onNote: (String) -> Unit,
    private val onPay: (String) -> Unit,
    private val onPrintCustomer: (Boolean) -> Unit,
    private val onPrintKitchen: (Boolean) -> Unit,
    private val onPlaceOrder: () -> Unit,
    private val showCart: MutableState<Boolean>,
    private val onPaidOrder: () -> Unit,
    private val narrowDialog: Boolean,
) {
    /**
     * Because invoke is an operator, an instance can be called like a composable function from a
     * parent's content.
     */
    @Composable
    operator fun invoke() {
        // The outer padding is 8dp in a compact dialog and 12dp otherwise.
        Column(
            Modifier.fillMaxSize().padding(if (compactDialog) 8.dp else 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                Modifier.fillMaxWidth().padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // weight(1f) lets the title take all the width the button leaves, which pushes the
                // button to the right edge. The title is 19sp when narrowDialog is set and 22sp
                // otherwise.
                AutoText(
                    "当前订单",
                    Modifier.weight(1f),
                    color = cashierText,
                    fontSize = (if (narrowDialog) 19 else 22).sp,
                    fontWeight = FontWeight.Black,
                )
                // Hides the cart and goes back to the menu
                GhostButton("返回菜单", onClick = remember(showCart) { { showCart.value = false } })
            }
            // weight(1f) gives the panel all the height below the header. The remembered wrappers
            // are rebuilt only when their callback or showCart changes.
            CartPanel(
                Modifier.weight(1f).fillMaxWidth(),
                cart = cart,
                table = table,
                orderType = orderType,
                address = address,
                note = note,
                pay = pay,
                printCustomer = printCustomer,
                printKitchen = printKitchen,
                busy = busy,
                onQty = onQty,
                onRemove = onRemove,
                onTable = onTable,
                onOrderType = onOrderType,
                onAddress = onAddress,
                onNote = onNote,
                onPay = onPay,
                onPrintCustomer = onPrintCustomer,
                onPrintKitchen = onPrintKitchen,
                onPlaceOrder = remember(onPlaceOrder, showCart) { PlaceOrderThenHideCart(onPlaceOrder, showCart) },
                onPaidOrder = remember(onPaidOrder, showCart) { PaidOrderThenHideCart(onPaidOrder, showCart) },
            )
        }
    }
}

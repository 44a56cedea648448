/*
 * Runs the paid-order callback, then sets showCart to false; if the callback throws, the cart
 * stays open.
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState

internal class PaidOrderThenHideCart(
    private val onPaidOrder: () -> Unit,
    private val showCart: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onPaidOrder()
        showCart.value = false
    }
}

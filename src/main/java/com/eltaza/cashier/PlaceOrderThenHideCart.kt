/*
 * Runs the place-order callback, then sets showCart to false; if the callback throws, the cart
 * stays open.
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState

internal class PlaceOrderThenHideCart(
    private val onPlaceOrder: () -> Unit,
    private val showCart: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onPlaceOrder()
        showCart.value = false
    }
}

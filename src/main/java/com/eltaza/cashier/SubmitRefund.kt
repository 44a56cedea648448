/*
 * Refunds the given order by its order number through CashierApi.refund, keeping busy set for the
 * duration and showing either the server's message or the failure text in the snackbar.
 */
package com.eltaza.cashier

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun submitRefund(
    snackbar: SnackbarHostState,
    order: CashierOrder,
    amount: String,
    reason: String,
    busy: MutableState<Boolean>,
    server: MutableState<String>,
    token: MutableState<String>,
    refundTarget: MutableState<CashierOrder?>,
    refreshTick: MutableIntState,
) {
    busy.value = true
    try {
        val message = CashierApi.refund(server.value, token.value, order.orderNo, amount, reason)
        // Cleared only on success, so after a failed refund refundTarget still points at the
        // order.
        refundTarget.value = null
        refreshTick.intValue = refreshTick.intValue + 1
        // Shown last: it suspends until dismissed, and the dialog must not stay open meanwhile.
        snackbar.showCashierSnackbar(message)
    } catch (e: Exception) {
        snackbar.showCashierSnackbar(e.message ?: "退款失败")
    } finally {
        busy.value = false
    }
}

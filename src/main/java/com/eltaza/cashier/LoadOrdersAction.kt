/*
 * Wraps loadOrders as a suspend entry point, passing the snackbar and every state holder through
 * unchanged and in the same order.
 */
package com.eltaza.cashier

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

internal suspend fun loadOrdersAction(
    snackbar: SnackbarHostState,
    session: MutableState<CashierState?>,
    dataLoading: MutableState<Boolean>,
    server: MutableState<String>,
    token: MutableState<String>,
    orders: MutableState<List<CashierOrder>?>,
) {
    loadOrders(snackbar, session, dataLoading, server, token, orders)
}

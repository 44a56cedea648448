package com.eltaza.cashier

import androidx.compose.material3.SnackbarHostState

/**
 * Delegates to loadOrders with the same state holders; loading flags and results are written
 * there, not here.
 */
internal suspend fun loadOrdersAction(
    snackbar: SnackbarHostState,
    session: androidx.compose.runtime.MutableState<CashierState?>,
    dataLoading: androidx.compose.runtime.MutableState<Boolean>,
    server: androidx.compose.runtime.MutableState<String>,
    token: androidx.compose.runtime.MutableState<String>,
    orders: androidx.compose.runtime.MutableState<List<CashierOrder>?>,
) {
    loadOrders(snackbar, session, dataLoading, server, token, orders)
}

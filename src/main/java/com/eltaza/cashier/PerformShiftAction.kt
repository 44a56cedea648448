package com.eltaza.cashier

import androidx.compose.material3.SnackbarHostState

internal suspend fun performShiftAction(
    cash: String,
    open: Boolean,
    snackbar: SnackbarHostState,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    server: androidx.compose.runtime.MutableState<String>,
    token: androidx.compose.runtime.MutableState<String>,
    session: androidx.compose.runtime.MutableState<CashierState?>,
    showShiftPrompt: androidx.compose.runtime.MutableState<Boolean>,
) {
    // performShift takes cash and open last, unlike this function, so keep that argument order
    // when editing.
    performShift(snackbar, busy, server, token, session, showShiftPrompt, cash, open)
}

/*
 * Forwards a shift request to performShift. The cash text and open flag sit first in this
 * parameter list but go last in that call, after the state holders.
 */
package com.eltaza.cashier

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

internal suspend fun performShiftAction(
    cash: String,
    open: Boolean,
    snackbar: SnackbarHostState,
    busy: MutableState<Boolean>,
    server: MutableState<String>,
    token: MutableState<String>,
    session: MutableState<CashierState?>,
    showShiftPrompt: MutableState<Boolean>,
) {
    performShift(snackbar, busy, server, token, session, showShiftPrompt, cash, open)
}

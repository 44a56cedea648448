/*
 * Takes the current server, username and password field values and hands them, along with the
 * shared login state, to performLogin.
 */
package com.eltaza.cashier

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

suspend fun loginFromForm(
    server: MutableState<String>,
    username: MutableState<String>,
    password: MutableState<String>,
    context: Context,
    busy: MutableState<Boolean>,
    loginError: MutableState<String?>,
    snackbar: SnackbarHostState,
    restartScheduled: MutableState<Boolean>,
    token: MutableState<String>,
    session: MutableState<CashierState?>,
    menu: MutableState<MenuSnapshot?>,
    prefs: SharedPreferences,
    showShiftPrompt: MutableState<Boolean>,
) {
    // server is passed both as its state and as its current string; username and password go only
    // as values read now, so later edits do not reach this login.
    performLogin(context, busy, loginError, snackbar, restartScheduled, server, token, session, menu, prefs, showShiftPrompt, server.value, username.value, password.value)
}

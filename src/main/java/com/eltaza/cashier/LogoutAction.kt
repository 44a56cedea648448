/*
 * Wraps a logout callback as a function object and runs the logout itself: it calls the server
 * only when a token exists, then passes the prefs and login states to clearLogin.
 */
package com.eltaza.cashier

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class LogoutAction(
    private val onLogout: () -> Unit
) : () -> Unit {
    override fun invoke() = onLogout()
}

internal suspend fun logoutAction(
    token: MutableState<String>,
    server: MutableState<String>,
    prefs: SharedPreferences,
    session: MutableState<CashierState?>,
    password: MutableState<String>,
    loginError: MutableState<String?>,
) {
    // Only tell the server about the logout when a session token exists.
    if (token.value.isNotBlank()) {
        CashierApi.logout(server.value, token.value)
    }
    // This runs even when the token is blank, so local login state is still reset without a server
    // call.
    clearLogin(prefs, session, token, password, loginError)
}

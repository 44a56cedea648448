package com.eltaza.cashier

/**
 * Each invoke calls onLogout once, with nothing added before or after.
 */
internal class LogoutAction(
    private val onLogout: () -> Unit
) : () -> Unit {
    override fun invoke() = onLogout()
}

internal suspend fun logoutAction(
    token: androidx.compose.runtime.MutableState<String>,
    server: androidx.compose.runtime.MutableState<String>,
    prefs: android.content.SharedPreferences,
    session: androidx.compose.runtime.MutableState<CashierState?>,
    password: androidx.compose.runtime.MutableState<String>,
    loginError: androidx.compose.runtime.MutableState<String?>,
) {
    // Only tell the server about the logout when a session token exists.
    if (token.value.isNotBlank()) {
        CashierApi.logout(server.value, token.value)
    }
    // Runs after the optional server call, so local login state is also cleared when the token was
    // blank.
    clearLogin(prefs, session, token, password, loginError)
}

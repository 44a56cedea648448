package com.eltaza.cashier

/**
 * Each invoke calls onLogout once, with nothing added before or after.
 */
internal class LogoutAction(
    private val onLogout: () -> Unit
) : () -> Unit {
    override fun invoke() = onLogout()
}

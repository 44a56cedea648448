/*
 * Localizes the message through CashierUiLang, then shows it and suspends until the snackbar is
 * dismissed.
 */
package com.eltaza.cashier

import androidx.compose.material3.SnackbarHostState

internal suspend fun SnackbarHostState.showCashierSnackbar(message: String) {
    showSnackbar(CashierUiLang.localize(message))
}

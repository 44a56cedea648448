/*
 * Settles one order through CashierApi.settleOrder while busy is held true. On return it clears
 * the settle target and raises refreshTick by one, then shows a success snackbar. Any exception
 * becomes a snackbar message instead of propagating.
 */
package com.eltaza.cashier

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun settleOrderAction(
    order: CashierOrder,
    selectedPay: String,
    snackbar: SnackbarHostState,
    busy: MutableState<Boolean>,
    server: MutableState<String>,
    token: MutableState<String>,
    settleTarget: MutableState<CashierOrder?>,
    refreshTick: MutableIntState,
) {
    busy.value = true
    try {
        val result = CashierApi.settleOrder(
            server.value,
            token.value,
            order.orderNo,
            selectedPay,
            true,
        )
        // Cleared only after settleOrder returns, so a failed call leaves the target still set.
        settleTarget.value = null
        refreshTick.intValue = refreshTick.intValue + 1
        // Blank printErrors gives the plain success text; otherwise the print message is
        // appended.
        snackbar.showCashierSnackbar(
            if (result.printErrors.isBlank()) {
                "结账成功，已打印顾客小票"
            } else {
                "结账成功；打印提示：${result.printErrors}"
            },
        )
    } catch (e: Exception) {
        snackbar.showCashierSnackbar(e.message ?: "结账失败")
    } finally {
        // Runs on success and on failure alike, so busy never stays true after the call.
        busy.value = false
    }
}

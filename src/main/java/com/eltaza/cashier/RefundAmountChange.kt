/*
 * Writes each edited refund amount string, unparsed and unvalidated, into a shared MutableState.
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState

/** 金额输入 onValueChange：amount.value = value。 */
private class RefundAmountChange(private val amount: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { amount.value = value }
}

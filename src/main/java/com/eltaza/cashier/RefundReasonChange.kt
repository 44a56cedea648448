/*
 * Writes each edited refund reason string, unvalidated, into the shared MutableState it wraps.
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState

/** 原因输入 onValueChange：reason.value = value。 */
private class RefundReasonChange(private val reason: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { reason.value = value }
}

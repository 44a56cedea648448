/*
 * Each invocation creates a new Compose text state starting at "0.00".
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShiftScreenCashState : () -> MutableState<String> {
    /**
     * Separate calls return independent states, so edits never leak between callers.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("0.00")
}

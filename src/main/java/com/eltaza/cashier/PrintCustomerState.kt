/*
 * Each call creates a separate Compose state with customer printing enabled by default.
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PrintCustomerState : () -> MutableState<Boolean> {
    override operator fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}

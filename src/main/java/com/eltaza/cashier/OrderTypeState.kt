package com.eltaza.cashier

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Each call creates a new state, defaulting the order type to "堂食" (dine in).
 */
internal object OrderTypeState : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("堂食")
}

/*
 * Each call creates a separate Compose state that defaults the payment choice to 现金 (cash).
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PayState : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("现金")
}

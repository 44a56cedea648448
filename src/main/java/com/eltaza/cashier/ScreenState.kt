/*
 * Each call creates a separate Compose state whose starting screen value is "checkout".
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ScreenState : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("checkout")
}

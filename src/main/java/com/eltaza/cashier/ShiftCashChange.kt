/*
 * Stores each edited shift cash string, without parsing, in the wrapped MutableState.
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState

/** 现金输入 onValueChange：cash.value = value。 */
internal class ShiftCashChange(private val cash: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { cash.value = value }
}

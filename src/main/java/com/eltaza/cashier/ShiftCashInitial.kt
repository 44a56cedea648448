/*
 * Singleton factory; each invocation creates a new state holder rather than sharing one instance.
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * 交班现金输入的初始状态："0.00"。
 */
private object ShiftCashInitial : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("0.00")
}

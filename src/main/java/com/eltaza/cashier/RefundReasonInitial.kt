/*
 * Singleton factory whose every call returns a new state holder, so no two callers share one.
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * 退款原因输入的初始状态："顾客退款"。
 */
private object RefundReasonInitial : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("顾客退款")
}

package com.eltaza.cashier

import androidx.compose.runtime.MutableState

/** 交班/开班确认点击：onConfirm(cash, !shift.open)。 */
internal class ShiftConfirmClick(
    private val onConfirm: (String, Boolean) -> Unit,
    private val shift: ShiftInfo,
    private val cash: MutableState<String>
) : () -> Unit { override fun invoke() = onConfirm(cash.value, !shift.open) }

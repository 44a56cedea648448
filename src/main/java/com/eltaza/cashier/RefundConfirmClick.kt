package com.eltaza.cashier

import androidx.compose.runtime.MutableState

/** 退款确认点击：onConfirm(amount, reason)。 */
private class RefundConfirmClick(
    private val onConfirm: (String, String) -> Unit,
    private val amount: MutableState<String>,
    private val reason: MutableState<String>
) : () -> Unit { override fun invoke() = onConfirm(amount.value, reason.value) }

package com.eltaza.cashier

/** 结算确认点击：onConfirm(pay)。 */
private class SettleOrderConfirmClick(
    private val onConfirm: (String) -> Unit,
    private val pay: String
) : () -> Unit { override fun invoke() = onConfirm(pay) }

package com.eltaza.cashier

/** 不选口味点击：onPick("")。 */
private class TasteClearClick(
    private val onPick: (String) -> Unit
) : () -> Unit { override fun invoke() = onPick("") }

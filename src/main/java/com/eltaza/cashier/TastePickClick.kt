package com.eltaza.cashier

/** 选口味点击：onPick(taste)。 */
private class TastePickClick(
    private val onPick: (String) -> Unit,
    private val taste: String
) : () -> Unit { override fun invoke() = onPick(taste) }

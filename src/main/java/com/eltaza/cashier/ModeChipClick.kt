/*
 * Click handler that reports its chip's fixed index to onMode.
 */
package com.eltaza.cashier

internal class ModeChipClick(
    private val onMode: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onMode(index)
    }
}

/*
 * Click handler that sends the option's first element, not its label, to onTarget.
 */
package com.eltaza.cashier

internal class TargetOptionClick(
    private val onTarget: (String) -> Unit,
    private val option: Pair<String, String>,
) : () -> Unit {
    override fun invoke() {
        onTarget(option.first)
    }
}

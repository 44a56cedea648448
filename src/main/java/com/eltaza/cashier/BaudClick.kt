/*
 * Click handler that forwards its fixed baud string to onBaud.
 */
package com.eltaza.cashier

private class BaudClick(
    private val onBaud: (String) -> Unit,
    private val value: String,
) : () -> Unit {
    override fun invoke() {
        onBaud(value)
    }
}

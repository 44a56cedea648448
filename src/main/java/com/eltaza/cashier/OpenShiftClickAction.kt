/*
 * Lets an open-shift click callback be passed as a function object.
 */
package com.eltaza.cashier

internal class OpenShiftClickAction(
    private val onOpenShiftClick: () -> Unit
) : () -> Unit {
    override fun invoke() = onOpenShiftClick()
}

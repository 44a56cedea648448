/*
 * Composable label whose wording flips on shift.open, which is read each time the label is
 * invoked.
 */
package com.eltaza.cashier

import androidx.compose.runtime.Composable

/** 输入框标签：AutoText(if (shift.open) "交班现金" else "开班备用金"). */
private class ShiftCashLabel(
    private val shift: ShiftInfo
) {
    @Composable
    operator fun invoke() { AutoText(if (shift.open) "交班现金" else "开班备用金") }
}

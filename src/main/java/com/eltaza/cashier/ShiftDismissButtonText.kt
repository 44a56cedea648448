/*
 * Composable dismiss-button text chosen from shift.open alone.
 */
package com.eltaza.cashier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** "取消"/"稍后" 按钮正文：AutoText(if (shift.open) "取消" else "稍后"). */
private class ShiftDismissButtonText(
    private val shift: ShiftInfo
) {
    @Composable
    operator fun RowScope.invoke() {
        // Unlike the confirm button text, no busy flag affects this wording.
        AutoText(if (shift.open) "取消" else "稍后")
    }
}

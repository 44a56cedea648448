/*
 * Composable button content whose text depends on two flags, with busy taking precedence over the
 * shift state.
 */
package com.eltaza.cashier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Button 内容：busy ? "处理中…" : shift.open ? "确认交班" : "确认开班" 红色粗体。 */
private class ShiftConfirmButtonText(
    private val busy: Boolean,
    private val shift: ShiftInfo
) {
    @Composable
    operator fun RowScope.invoke() {
        // Example: busy=true with an open shift still shows the processing text, not the handover
        // text.
        AutoText(
            if (busy) "处理中…" else if (shift.open) "确认交班" else "确认开班",
            color = cashierRed,
            fontWeight = FontWeight.Bold
        )
    }
}

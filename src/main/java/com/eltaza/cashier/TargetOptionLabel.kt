/*
 * Button label for a target option, drawn at 12sp.
 */
package com.eltaza.cashier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class TargetOptionLabel(
    private val option: Pair<String, String>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override operator fun invoke(scope: RowScope) {
        // Blank display text falls back to the raw value, so ("COM1", " ") shows COM1.
        AutoText(
            option.second.ifBlank { option.first },
            fontSize = 12.sp,
        )
    }
}

/*
 * Chip label showing modes[index] at 12sp; index must lie within modes or the lookup throws.
 */
package com.eltaza.cashier

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class ModeChipLabel(
    private val modes: List<String>,
    private val index: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        AutoText(
            modes[index],
            fontSize = 12.sp,
        )
    }
}

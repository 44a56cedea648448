/*
 * Draws one filter chip per lazy-list index, shown as selected when that index equals the current
 * mode.
 */
package com.eltaza.cashier

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable

internal class ModeChipItem(
    private val mode: Int,
    private val onMode: (Int) -> Unit,
    private val modes: List<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Click and label objects are bound per index, so index 2 calls onMode(2) and shows
        // modes[2].
        FilterChip(
            selected = mode == index,
            onClick = ModeChipClick(onMode, index),
            label = ModeChipLabel(modes, index),
        )
    }
}

/*
 * Lazy-list builder that emits one ModeChipItem per entry in modes, so chip count equals
 * modes.size and selection follows mode.
 */
package com.eltaza.cashier

import androidx.compose.foundation.lazy.LazyListScope

private class ModeRow(
    private val modes: List<String>,
    private val mode: Int,
    private val onMode: (Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.items(
            modes.size,
            itemContent = ModeChipItem(mode, onMode, modes),
        )
    }
}

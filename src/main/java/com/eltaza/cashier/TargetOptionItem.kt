/*
 * Renders one target option as an outlined button whose label and click both come from
 * items[index].
 */
package com.eltaza.cashier

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable

internal class TargetOptionItem(
    private val items: List<Pair<String, String>>,
    private val onTarget: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The pair is read once so the label and the click share it; the click sends first, while
        // the label prefers second.
        val option: Pair<String, String> = items[index]
        OutlinedButton(
            content = TargetOptionLabel(option),
            onClick = TargetOptionClick(onTarget, option),
        )
    }
}

/*
 * Fills a lazy list with one button per target option.
 */
package com.eltaza.cashier

import androidx.compose.foundation.lazy.LazyListScope

private class TargetOptionRow(
    private val options: List<Pair<String, String>>,
    private val onTarget: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // With no keys, items are tracked by position, and because every content type is null, all
        // items share one type.
        scope.items(
            count = options.size,
            key = null,
            contentType = TargetOptionContentType(TargetOptionNoContentType, options),
            itemContent = TargetOptionItem(options, onTarget),
        )
    }
}

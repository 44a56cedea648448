package com.eltaza.cashier

import androidx.compose.foundation.lazy.LazyListScope

private class TargetOptionRow(
    private val options: List<Pair<String, String>>,
    private val onTarget: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(`$this$LazyRow`: LazyListScope) {
        val items: List<Pair<String, String>> = options
        val onTarget: (String) -> Unit = this.onTarget
        // A null key makes Compose key items by position, so reordering options shifts remembered
        // item state to other options.
        `$this$LazyRow`.items(
            count = items.size,
            key = null,
            contentType = TargetOptionContentType(TargetOptionNoContentType, items),
            itemContent = TargetOptionItem(items, onTarget),
        )
    }
}

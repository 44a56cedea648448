/*
 * Builds a lazy row of category chips: a fixed first chip, then one chip per menu category, each
 * reporting its category through onCategory. categoryRowContent turns a null selection into an
 * empty string first.
 */
package com.eltaza.cashier

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

private class CategoryRow(
  private val menu: MenuSnapshot,
  private val selectedCategory: String,
  private val onCategory: (String) -> Unit,
) : (LazyListScope) -> Unit {
  override fun invoke(scope: LazyListScope) {
    // This chip shows as selected when the selection is blank or equals its own title. Clicking it
    // reports an empty category rather than that title.
    scope.item {
      CategoryChip(
        title = "一般模式 (共同清單)",
        selected = selectedCategory.isBlank() || selectedCategory == "一般模式 (共同清單)",
        onClick = { onCategory("") },
      )
    }
    scope.items(menu.categories) { category ->
      CategoryChip(
        title = category,
        selected = selectedCategory == category,
        onClick = { onCategory(category) },
      )
    }
  }
}

/** The chip row's content for MenuAreaBoxContent; a null selection counts as blank. */
internal fun categoryRowContent(
  menu: MenuSnapshot,
  selectedCategory: String?,
  onCategory: (String?) -> Unit,
): LazyListScope.() -> Unit = CategoryRow(menu, selectedCategory.orEmpty(), onCategory)

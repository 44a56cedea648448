/*
 * Fills a lazy grid with one DishCard per dish, giving every card the same server and onDish.
 * dishGridContent exposes this as a LazyGridScope lambda.
 */
package com.eltaza.cashier

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed

private class DishGridContent(
  private val dishes: List<Dish>,
  private val server: String,
  private val onDish: (Dish) -> Unit,
) : (LazyGridScope) -> Unit {
  override fun invoke(scope: LazyGridScope) {
    // Keys join category, name and index, so duplicate dishes stay distinct; the dish at index 3
    // gets a key ending in "|3".
    scope.itemsIndexed(
      dishes,
      key = { index, dish -> "${dish.category}|${dish.name}|$index" },
    ) { _, dish ->
      DishCard(
        server = server,
        dish = dish,
        onDish = onDish,
      )
    }
  }
}

/** The grid's content for MenuAreaBoxContent: one DishCard per dish. */
internal fun dishGridContent(
  dishes: List<Dish>,
  server: String,
  onDish: (Dish) -> Unit,
): LazyGridScope.() -> Unit = DishGridContent(dishes, server, onDish)

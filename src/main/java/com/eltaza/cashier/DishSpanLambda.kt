/*
 * Adapts a span function that takes a dish to the grid's (scope, index) span signature by reading
 * the dish from items at that index.
 */
package com.eltaza.cashier

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class DishSpanLambda(
  private val span: (LazyGridItemSpanScope, Int, Dish) -> GridItemSpan,
  private val items: List<Dish>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, index, items[index])
}

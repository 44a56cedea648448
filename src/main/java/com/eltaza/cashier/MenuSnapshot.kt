/*
 * Bundles a list of category names with a list of dishes.
 */
package com.eltaza.cashier

data class MenuSnapshot(val categories: List<String>, val dishes: List<Dish>)

/*
 * Immutable menu item record; stock defaults to -1 and showWhenSoldOut to false.
 */
package com.eltaza.cashier

data class Dish(val name: String, val price: Double, val category: String, val description: String, val image: String, val hot: Boolean, val tastes: List<String>, val stock: Int = -1, val showWhenSoldOut: Boolean = false)

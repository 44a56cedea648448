package com.eltaza.cashier

/**
 * One cart line: the dish, how many and the chosen taste ("" for none); amount is price × qty.
 */
data class CartLine(val dish: Dish, val qty: Int, val taste: String) {
    val amount: Double get() = dish.price * qty
}

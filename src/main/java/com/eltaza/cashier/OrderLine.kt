/*
 * Groups a name, a Double price, an Int quantity and a taste string.
 */
package com.eltaza.cashier

data class OrderLine(val name: String, val price: Double, val qty: Int, val taste: String)

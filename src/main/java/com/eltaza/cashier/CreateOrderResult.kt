/*
 * Holds what creating an order returns: its numbers, total, a message and print error text.
 */
package com.eltaza.cashier

data class CreateOrderResult(
    val orderNo: String,
    val pickupNo: String,
    val total: Double,
    val message: String,
    val printErrors: String
)

/*
 * Carries one order's numbers, table, time, status and payment fields, total, source, note and
 * item lines as read-only values.
 */
package com.eltaza.cashier

data class CashierOrder(
    val orderNo: String,
    val pickupNo: String,
    val table: String,
    val time: String,
    val status: String,
    val pay: String,
    val total: Double,
    val source: String,
    val paymentStatus: String,
    val note: String,
    val items: List<OrderLine>
)

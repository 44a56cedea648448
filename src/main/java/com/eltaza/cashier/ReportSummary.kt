/*
 * Bundles an order count, revenue, refund and two string-keyed amount maps.
 */
package com.eltaza.cashier

data class ReportSummary(
    val orders: Int,
    val revenue: Double,
    val refund: Double,
    val bySource: Map<String, Double>,
    val byPay: Map<String, Double>,
)

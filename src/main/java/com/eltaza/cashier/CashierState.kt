/*
 * Groups the session's user, shop, server address and shift, with language defaulting to "zh" and
 * both restart fields optional.
 */
package com.eltaza.cashier

data class CashierState(
    val username: String,
    val displayName: String,
    val role: String,
    val shopName: String,
    val shopSub: String,
    val serverUrl: String,
    val shift: ShiftInfo,
    val lang: String = "zh",
    val restartToken: String = "",
    val restartAt: Long = 0L
)

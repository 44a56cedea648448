package com.eltaza.cashier

/**
 * The terminal's current shift; a closed shift carries only open = false.
 */
data class ShiftInfo(val open: Boolean, val id: Long = 0L, val cashier: String = "", val openedAt: String = "")

/*
 * Bundles three screen-size flags with the page padding for layout code to read.
 */
package com.eltaza.cashier

import androidx.compose.ui.unit.Dp

internal data class CashierLayoutProfile(
    val compact: Boolean,
    val wide: Boolean,
    val short: Boolean,
    val pagePadding: Dp
)

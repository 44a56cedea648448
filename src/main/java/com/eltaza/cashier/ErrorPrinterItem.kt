/*
 * Shows the given error string as red text inside a card that fills the available width.
 */
package com.eltaza.cashier

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable internal fun ErrorPrinterItem(
              error: MutableState<String>
) {
// Reading error.value here makes this card recompose whenever a new string is assigned to the
// state.
PageCard(modifier=Modifier.fillMaxWidth()) { AutoText(error.value,color=cashierRed) }
}

package com.eltaza.cashier

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Creates the initial "all categories" selection state each time it is invoked.
internal object SelectedCategoryState : () -> MutableState<String> {
    /**
     * Each call builds a new state, so holders never share one selection.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("全部")
}

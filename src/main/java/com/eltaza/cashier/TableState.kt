package com.eltaza.cashier

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Creates an empty table-number state each time it is invoked.
internal object TableState : () -> MutableState<String> {
    /**
     * Every call yields a separate state; edits in one never reach another.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("")
}

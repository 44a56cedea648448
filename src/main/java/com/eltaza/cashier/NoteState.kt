/*
 * Each call creates a separate Compose state holding an empty note string.
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object NoteState : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("")
}

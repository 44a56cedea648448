/*
 * Each call creates a separate Compose state seeded with a fresh random UUID string, so each call
 * gets its own id.
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.UUID

internal object RequestIdState : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf(UUID.randomUUID().toString())
}

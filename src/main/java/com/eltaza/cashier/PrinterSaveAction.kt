package com.eltaza.cashier

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("LongParameterList")
internal class PrinterSaveAction(
    private val scope: CoroutineScope,
    private val server: String,
    private val token: String,
    private val snackbar: SnackbarHostState,
    private val state: MutableState<PrinterSettings>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Implementing () -> Unit lets this stand in for a click callback; each call starts a
        // separate save coroutine in scope.
        scope.launch { savePrinterSettings(server, token, snackbar, state, loading, error) }
    }
}

package com.eltaza.cashier

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("LongParameterList")
internal class PrinterTestAction(
    private val scope: CoroutineScope,
    private val server: String,
    private val token: String,
    private val snackbar: SnackbarHostState,
    private val state: MutableState<PrinterSettings>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Both trailing flags are true, unlike the customer card's test button, which passes false
        // first. Each invocation launches its own coroutine.
        scope.launch { testPrinter(server, token, snackbar, state, loading, error, true, true) }
    }
}

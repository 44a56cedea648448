package com.eltaza.cashier

import kotlinx.coroutines.launch

internal class ScanButtonAction(
	private val scope: kotlinx.coroutines.CoroutineScope,
	private val server: kotlin.String,
	private val token: kotlin.String,
	private val snackbar: androidx.compose.material3.SnackbarHostState,
	private val state: androidx.compose.runtime.MutableState<com.eltaza.cashier.PrinterSettings>,
	private val loading: androidx.compose.runtime.MutableState<kotlin.Boolean>,
	private val error: androidx.compose.runtime.MutableState<kotlin.String>,
) : Function0<Unit> {
	/**
	 * Returns at once; the launched Job is not kept, so this scan cannot be awaited or cancelled
	 * here, and repeated clicks start separate scans.
	 */
	override operator fun invoke() {
		scope.launch { scan(server, token, snackbar, state, loading, error) }
	}
}

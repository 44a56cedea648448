package com.eltaza.cashier

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlinx.coroutines.launch

/** List item content showing the kitchen printer connection card. */
internal class ConnectionCardItem(
	private val cfg: com.eltaza.cashier.PrinterSettings,
	private val loading: androidx.compose.runtime.MutableState<kotlin.Boolean>,
	private val state: androidx.compose.runtime.MutableState<com.eltaza.cashier.PrinterSettings>,
	private val scope: kotlinx.coroutines.CoroutineScope,
	private val server: kotlin.String,
	private val token: kotlin.String,
	private val snackbar: androidx.compose.material3.SnackbarHostState,
	private val error: androidx.compose.runtime.MutableState<kotlin.String>,
) {
	/**
	 * Reading loading here ties this card to that state, so a change to it recomposes the card.
	 */
	@Composable
	operator fun LazyItemScope.invoke() {
		// Every callback builds from cfg, the settings held by this item, so each edit replaces
		// the whole state with cfg plus one changed field.
		ConnectionCard(
			title = "后厨打印机",
			subtitle = "制作完成后打印后厨单",
			mode = cfg.kitchenMode,
			target = cfg.kitchenTarget,
			baudRate = cfg.kitchenBaud,
			modes = cfg.modes,
			ports = cfg.ports,
			windowsPrinters = cfg.windowsPrinters,
			networkPrinters = cfg.networkPrinters,
			loading = loading.component1(),
			onModeChange = ModesChange(cfg = cfg, state = state),
			onPortChange = PortsChange(cfg = cfg, state = state),
			onTargetChange = { it: String ->
				state.value = cfg.copy(kitchenTarget = it)
			},
			onScan = { scope.launch { scan(server, token, snackbar, state, loading, error) } },
			onTest = { scope.launch {
				// These flags pick the kitchen printer for the test print; scan and test run in
				// scope without the click waiting.
				test(server, token, snackbar, state, loading, error, isKitchen = true, isReceipt = false)
			} },
		)
	}
}

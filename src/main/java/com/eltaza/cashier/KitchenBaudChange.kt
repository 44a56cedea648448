package com.eltaza.cashier

internal class KitchenBaudChange(
	private val cfg: com.eltaza.cashier.PrinterSettings,
	private val state: androidx.compose.runtime.MutableState<com.eltaza.cashier.PrinterSettings>,
) : Function1<Int, Unit> {
	// Changing this value also clears the previously chosen printer target.
	override operator fun invoke(it: Int) {
		// Built from cfg rather than state.value, so fields edited since cfg was captured revert.
		state.value = cfg.copy(kitchenBaud = it, printerTarget = "")
	}
}

package com.eltaza.cashier

internal class PrinterNameChange(
	private val cfg: com.eltaza.cashier.PrinterSettings,
	private val state: androidx.compose.runtime.MutableState<com.eltaza.cashier.PrinterSettings>,
) : Function1<String, Unit> {
	/**
	 * Replaces state with cfg plus this name; newer edits outside cfg revert.
	 */
	override operator fun invoke(it: String) {
		state.value = cfg.copy(printerName = it)
	}
}

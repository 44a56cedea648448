/*
 * Holds printer configuration as one value; every field has a default, so PrinterSettings() yields
 * empty lists and the defaults shown.
 */
package com.eltaza.cashier

/**
 * Baud rates and paper are kept as strings; kitchenMode defaults to 0 and customerMode to 1.
 */
data class PrinterSettings(
    val modes: List<String> = emptyList(),
    val ports: List<PrinterPort> = emptyList(),
    val windowsPrinters: List<String> = emptyList(),
    val networkPrinters: List<String> = emptyList(),
    val kitchenMode: Int = 0,
    val kitchenTarget: String = "",
    val kitchenBaud: String = "9600",
    val customerMode: Int = 1,
    val customerTarget: String = "",
    val customerBaud: String = "9600",
    val paper: String = "32",
    val footer: String = "",
)

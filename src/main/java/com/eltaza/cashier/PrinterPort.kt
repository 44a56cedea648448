/*
 * Describes one port by name and label, with Bluetooth and USB flags.
 */
package com.eltaza.cashier

data class PrinterPort(val name: String, val label: String, val bluetooth: Boolean, val usb: Boolean)

package com.eltaza.cashier

/**
 * A refusal or failure from the terminal; the message is shown to the cashier as it is.
 */
class ApiException(message: String) : Exception(message)

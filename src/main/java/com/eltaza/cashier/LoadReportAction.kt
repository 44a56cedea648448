/*
 * Wraps loadReport as a suspend entry point, passing the snackbar and every state holder through
 * unchanged and in the same order.
 */
package com.eltaza.cashier

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

internal suspend fun loadReportAction(
    snackbar: SnackbarHostState,
    session: MutableState<CashierState?>,
    dataLoading: MutableState<Boolean>,
    server: MutableState<String>,
    token: MutableState<String>,
    report: MutableState<ReportSummary?>,
) {
    loadReport(snackbar, session, dataLoading, server, token, report)
}

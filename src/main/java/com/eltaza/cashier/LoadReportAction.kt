package com.eltaza.cashier

import androidx.compose.material3.SnackbarHostState

/**
 * Delegates to loadReport with the same state holders; loading flags and results are written
 * there, not here.
 */
internal suspend fun loadReportAction(
    snackbar: SnackbarHostState,
    session: androidx.compose.runtime.MutableState<CashierState?>,
    dataLoading: androidx.compose.runtime.MutableState<Boolean>,
    server: androidx.compose.runtime.MutableState<String>,
    token: androidx.compose.runtime.MutableState<String>,
    report: androidx.compose.runtime.MutableState<ReportSummary?>,
) {
    loadReport(snackbar, session, dataLoading, server, token, report)
}

package com.eltaza.cashier

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable internal fun CustomerPrinterItem(
              cfg: PrinterSettings,
              loading: MutableState<Boolean>,
              state: MutableState<PrinterSettings>,
              scope: CoroutineScope,
              server: String,
              token: String,
              snackbar: SnackbarHostState,
              error: MutableState<String>
) {
// Handlers are rebuilt on every recomposition. The test button launches in the caller's scope and
// passes false as the first flag, where PrinterTestAction passes true.
ConnectionCard("顾客小票打印机","收款完成后打印顾客小票",cfg.customerMode,cfg.customerTarget,cfg.customerBaud,cfg.modes,cfg.ports,cfg.windowsPrinters,cfg.networkPrinters,loading.value,customerModeChanged(cfg,state),customerTargetChanged(cfg,state),customerBaudChanged(cfg,state),saveClick(scope,server,token,snackbar,state,loading,error)) { scope.launch { testPrinter(server,token,snackbar,state,loading,error,false,true) } }
}

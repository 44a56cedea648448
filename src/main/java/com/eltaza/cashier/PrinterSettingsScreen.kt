/*
 * A Compose screen that reads the terminal's printer settings through CashierApi, lets the user
 * edit the kitchen and customer printer connections, and then saves or test-prints them. The
 * screen holds three pieces of state: the settings object, a loading flag and an error text. Four
 * suspend helpers load, save, scan and test, and each follows the same pattern: it sets loading,
 * calls the API, then either clears the error or stores the exception message, and resets loading
 * in finally. Card edits only replace the local settings copy, and nothing reaches the terminal
 * until save runs. ConnectionCard is stateless and reports every change through callbacks.
 */
package com.eltaza.cashier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun PrinterSettingsScreen(server: String, token: String, snackbar: SnackbarHostState) {
    // This scope is bound to the composition, so requests launched from clicks are cancelled if
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // A null value means nothing has loaded yet. Save, scan and test all return early while it is
    // null, so only load can run then.
    var settings by remember { mutableStateOf<PrinterSettings?>(null) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }

    // When a load fails, the previously loaded settings stay in place, so a failed reload still
    // shows the cards along with the error card.
    suspend fun load() {
        loading = true
        try {
            settings = CashierApi.printerState(server, token)
            error = ""
        } catch (e: Exception) {
            error = e.message ?: "读取打印机设置失败"
        } finally {
            loading = false
        }
    }
    // The whole edited copy is sent, and the object the server returns replaces the local one, so
    // the screen shows what the server stored.
    suspend fun save() {
        val current = settings ?: return
        loading = true
        try {
            settings = CashierApi.savePrinterSettings(server, token, current)
            error = ""
            snackbar.showCashierSnackbar("打印机设置已保存到自助终端机")
        } catch (e: Exception) {
            error = e.message ?: "保存打印机设置失败"
        } finally {
            loading = false
        }
    }
    // The found printers are merged into the settings captured when the call starts, which keeps
    // unsaved edits to other fields. The list is only persisted by a later save. For example,
    // finding 2 printers gives a snackbar reporting 2.
    suspend fun scan() {
        val current = settings ?: return
        loading = true
        try {
            val printers = CashierApi.scanPrinters(server, token)
            settings = current.copy(networkPrinters = printers)
            error = ""
            snackbar.showCashierSnackbar(if (printers.isEmpty()) "没有发现网络打印机" else "发现 ${printers.size} 台网络打印机")
        } catch (e: Exception) {
            error = e.message ?: "扫描打印机失败"
        } finally {
            loading = false
        }
    }
    // The unsaved local settings are sent, so a connection can be tried before saving. The two
    // flags pick which printer prints, and a blank result falls back to a default message.
    suspend fun test(kitchen: Boolean, customer: Boolean) {
        val current = settings ?: return
        loading = true
        try {
            val result = CashierApi.testPrinter(server, token, current, kitchen, customer)
            error = ""
            snackbar.showCashierSnackbar(result.ifBlank { "测试打印完成" })
        } catch (e: Exception) {
            error = e.message ?: "测试打印失败"
        } finally {
            loading = false
        }
    }

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            PageHeader(
                kicker = "收营设置",
                title = "打印机设置与连接",
                body = "配置保存在自助终端机上，收银订单由终端机执行打印",
                linkText = "重新读取",
                loading = loading,
                enabled = true,
                onClick = { scope.launch { load() } }
            )
        }
        // Copying into a local val allows a smart cast, because settings is a delegated var.
        val current = settings
        if (current == null) {
            // This card shows both while the first load is pending, with an empty error, and after
            // that load fails.
            item { WarningCard("正在读取打印机设置或后端未启动", error, "请检查自助终端机服务是否运行。") }
        } else {
            // Choosing a mode clears the target because each mode lists different targets. The
            // kitchen card's test prints on the kitchen printer only.
            item { ConnectionCard("后厨打印机", "制作完成后打印后厨单", current.kitchenMode, current.kitchenTarget, current.kitchenBaud,
                listOf("COM", "USB", "Windows", "TCP"), current.ports, current.windowsPrinters, current.networkPrinters, loading,
                { settings = current.copy(kitchenMode = it, kitchenTarget = "") }, { settings = current.copy(kitchenTarget = it) }, { settings = current.copy(kitchenBaud = it) }, { scope.launch { scan() } }, { scope.launch { test(true, false) } }) }
            // Same as the kitchen card for the customer printer; its test prints on the customer
            // printer only. In modes 0 and 1 this card also lists the terminal's ports.
            item { ConnectionCard("顾客小票打印机", "收款完成后打印顾客小票", current.customerMode, current.customerTarget, current.customerBaud,
                listOf("COM", "USB", "Windows", "TCP"), current.ports, current.windowsPrinters, current.networkPrinters, loading,
                { settings = current.copy(customerMode = it, customerTarget = "") }, { settings = current.copy(customerTarget = it) }, { settings = current.copy(customerBaud = it) }, { scope.launch { scan() } }, { scope.launch { test(false, true) } }) }
            // This card appears under the cards whenever any helper has stored an error, including
            // after a failed save or scan.
            if (error.isNotBlank()) item { WarningCard("打印机设置读取失败", error, "请重新读取后再保存。") }
            item {
                PageCard(Modifier.fillMaxWidth(), 0.dp) {
                    // Every request shares the single loading flag, so disabling the button while
                    // it is set prevents a save from overlapping another request.
                    CashierButton(if (loading) "保存中…" else "保存", Modifier.fillMaxWidth(), enabled = !loading) { scope.launch { save() } }
                }
            }
        }
    }
}

/**
 * Baud rates are kept as strings and matched against the settings' baud field by string equality.
 */
private val baudOptions = listOf("9600", "19200", "38400", "57600", "115200")

/**
 * Mode is an index into modes, and tapping a chip reports that index. With the list passed here, 0
 * and 1 use the terminal's ports, 2 uses Windows printers and 3 uses network printers.
 */
@Composable
private fun ConnectionCard(
    title: String,
    subtitle: String,
    mode: Int,
    target: String,
    baud: String,
    modes: List<String>,
    ports: List<PrinterPort>,
    windowsPrinters: List<String>,
    networkPrinters: List<String>,
    loading: Boolean,
    onMode: (Int) -> Unit,
    onTarget: (String) -> Unit,
    onBaud: (String) -> Unit,
    onScan: () -> Unit,
    onTest: () -> Unit
) {
    // Selectable targets (value to label) for the current connection mode
    val options = when (mode) {
        // Each port chip shows its label but sends the port's name as the target.
        0, 1 -> ports.map { it.name to it.label }
        2 -> windowsPrinters.map { it to it }
        3 -> networkPrinters.map { it to it }
        else -> emptyList()
    }
    PageCard(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    AutoText(title, color = cashierText, fontSize = 18.sp, fontWeight = FontWeight.Black)
                    AutoText(subtitle, color = cashierSub, fontSize = 12.sp)
                }
                StatusPill("终端机打印", cashierGreen)
            }
            AutoText("连接方式", color = cashierSub, fontSize = 12.sp)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                itemsIndexed(modes) { index, label ->
                    CashierFilterText(label, index == mode) { onMode(index) }
                }
            }
            // Free typing is allowed, so the target need not be one of the listed options. Modes
            // other than 2 and 3 use the serial-port label.
            OutlinedTextField(
                value = target,
                onValueChange = onTarget,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(if (mode == 2) "Windows 打印机名称" else if (mode == 3) "网络打印机地址" else "串口") },
                placeholder = { Text(if (mode == 2) "选择或输入打印机名称" else if (mode == 3) "例如 IP:9100" else "例如 COM3") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // The option row is hidden when the list is empty, for example in mode 3 before any
            // scan.
            if (options.isNotEmpty()) {
                AutoText(if (mode == 3) "扫描到的网络打印机" else "可用设备", color = cashierSub, fontSize = 12.sp)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    // These chips are never drawn as selected; tapping one simply overwrites the
                    // target text.
                    items(options) { (value, label) ->
                        CashierFilterText(label, false) { onTarget(value) }
                    }
                }
            }
            // The baud selector only appears for modes 0 and 1. In other modes the stored baud
            // value is kept but not shown.
            if (mode == 0 || mode == 1) {
                AutoText("波特率", color = cashierSub, fontSize = 12.sp)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    items(baudOptions) { option ->
                        CashierFilterText(option, option == baud) { onBaud(option) }
                    }
                }
            }
            // Both buttons follow the shared loading flag, and the scan button is offered in every
            // mode.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                GhostButton(if (loading) "扫描中…" else "扫描网络打印机", enabled = !loading) { onScan() }
                CashierButton(if (loading) "打印中…" else "测试打印", enabled = !loading) { onTest() }
            }
        }
    }
}

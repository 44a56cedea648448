/*
 * Renders the shift page from state.shift: when a shift is open, its id, cashier and opening time,
 * then a cash field and a confirm button whose label and text switch between opening and closing.
 * The typed cash lives in a ShiftScreenCashState remembered with shift.open as its key. The
 * field's edits go through ShiftCashChange(cash), and the button's click goes through
 * ShiftConfirmClick, which is handed onShiftAction, the shift and that same cash holder. While
 * busy the button is disabled, but the header link stays enabled and only calls onOpenShiftClick.
 */
package com.eltaza.cashier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The shift page: the open shift's details, and the cash to open or close it with. The header
 * link opens the same prompt as the header button.
 */
@Composable
fun ShiftScreen(state: CashierState, busy: Boolean, onShiftAction: (String, Boolean) -> Unit, onOpenShiftClick: () -> Unit) {
    val shift = state.shift
    // A new field whenever the shift opens or closes, starting at 0.00.
    val cash = remember(shift.open) { ShiftScreenCashState() }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        PageHeader(
            kicker = "收银交班",
            title = if (shift.open) "当前班次" else "当前未开班",
            body = "开班后订单才能写入终端数据库",
            linkText = if (shift.open) "交班" else "开班",
            loading = busy,
            enabled = true,
            onClick = onOpenShiftClick
        )
        PageCard(Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A closed ShiftInfo carries only its defaults (id 0, empty cashier and time), so
                // these lines are drawn only when open is true.
                if (shift.open) {
                    AutoText("班次编号：${shift.id}", color = cashierText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    AutoText("收银员：${shift.cashier}", color = cashierSub, fontSize = 13.sp)
                    AutoText("开班时间：${shift.openedAt}", color = cashierSub, fontSize = 13.sp)
                }
                OutlinedTextField(
                    value = cash.value,
                    onValueChange = ShiftCashChange(cash),
                    label = { AutoText(if (shift.open) "交班现金（元）" else "开班备用金（元）") },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = cashierFieldColors(),
                    modifier = Modifier.fillMaxWidth()
                )
                // busy is checked first, so during an action the button reads 处理中… whether the
                // shift is open or closed.
                CashierButton(
                    if (busy) "处理中…" else if (shift.open) "确认交班" else "确认开班",
                    Modifier.fillMaxWidth(),
                    enabled = !busy,
                    onClick = ShiftConfirmClick(onShiftAction, shift, cash)
                )
            }
        }
        // The note is drawn in both shift states.
        AutoText(
            "说明：安卓收银端与电脑版共用终端机的收银员、班次、订单和支付记录。交班数据和营业报表会直接写入自助点餐机数据库。",
            color = cashierSub,
            fontSize = 12.sp
        )
    }
}

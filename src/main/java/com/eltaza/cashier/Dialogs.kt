/*
 * Defines the cashier's modal dialogs as Compose AlertDialogs: picking a dish taste, opening or
 * handing over a shift, showing a created order, entering a refund, and choosing a payment method
 * to settle an order. Each dialog keeps only its own text-field state and reports the user's
 * choice through its callbacks. Closing or hiding the dialog is left to the caller. In every
 * dialog, a dismiss request such as tapping outside calls the same callback as its close or cancel
 * button.
 */
package com.eltaza.cashier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

@Composable
fun TasteDialog(dish: Dish, onDismiss: () -> Unit, onPick: (String) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { AutoText("关闭") } },
        title = { AutoText(dish.name, fontWeight = FontWeight.Black) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                AutoText("请选择口味", color = cashierSub)
                // One full-width button per entry in dish.tastes, in list order, each passing that
                // taste's text to onPick.
                dish.tastes.forEach { taste -> GhostButton(taste, onClick = { onPick(taste) }, modifier = Modifier.fillMaxWidth()) }
                // The no-taste choice still goes through onPick, passing an empty string, so the
                // caller gets a result either way.
                GhostButton("不指定口味", onClick = { onPick("") }, modifier = Modifier.fillMaxWidth())
            }
        },
    )
}

@Composable
fun ShiftDialog(busy: Boolean, shift: ShiftInfo, onDismiss: () -> Unit, onConfirm: (String, Boolean) -> Unit) {
    // Keyed on shift.open, so when the shift flips between closed and open the field resets to
    // 200.00. Otherwise the saveable state keeps what was typed across recomposition and
    // configuration changes. The text is handed to onConfirm unparsed.
    var cash by rememberSaveable(shift.open) { mutableStateOf("200.00") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(enabled = !busy, onClick = { onConfirm(cash, !shift.open) }) {
                // busy is checked first, so while a request runs the button shows the processing
                // label and is disabled regardless of shift state.
                AutoText(if (busy) "处理中..." else if (!shift.open) "确认开班" else "确认交班")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { AutoText("取消") } },
        title = { AutoText(if (!shift.open) "开班" else "交班", fontWeight = FontWeight.Black) },
        text = {
            Column(verticalArrangement = Arrangement.Top) {
                // A closed shift shows why opening is required; an open one shows its openedAt
                // text.
                AutoText(if (!shift.open) "开班后才能创建收银订单。" else "当前班次：" + shift.openedAt, color = cashierSub, fontSize = 13.sp)
                OutlinedTextField(
                    value = cash,
                    onValueChange = { cash = it },
                    label = { AutoText(if (!shift.open) "备用金" else "实际现金") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    shape = RoundedCornerShape(12.dp),
                )
            }
        },
    )
}

@Composable
fun OrderSuccessDialog(result: CreateOrderResult, onClose: () -> Unit, onViewOrders: () -> Unit) {
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClick = onViewOrders) { AutoText("查看订单") } },
        dismissButton = { TextButton(onClick = onClose) { AutoText("关闭") } },
        title = { AutoText("✓", color = cashierGreen, fontSize = 30.sp, fontWeight = FontWeight.Black) },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                // A blank pickup number is shown as "--" so the large headline is never empty.
                AutoText(result.pickupNo.ifBlank { "--" }, color = cashierRed, fontSize = 42.sp, fontWeight = FontWeight.Black)
                AutoText("取餐号", color = cashierSub, fontSize = 12.sp)
                Spacer(Modifier.height(12.dp))
                AutoText("订单号：" + result.orderNo, color = cashierText, fontSize = 13.sp)
                AutoText("实收：" + money(result.total), color = cashierText, fontSize = 18.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(top = 6.dp))
                // With no print errors a neutral confirmation appears in the sub colour; otherwise
                // the error text itself is shown in red.
                AutoText(result.printErrors.ifBlank { "终端机已按设备设置打印小票" }, color = if (result.printErrors.isBlank()) cashierSub else cashierRed, fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp))
            }
        },
    )
}

@Composable
fun RefundDialog(order: CashierOrder, onDismiss: () -> Unit, onConfirm: (String, String) -> Unit) {
    // Both fields are keyed on orderNo, so opening the dialog for another order refills the full
    // total and the default reason. The amount is formatted to two decimals, for example a total
    // of 12.5 becomes "12.50", and is passed to onConfirm as text, unparsed.
    var amount by rememberSaveable(order.orderNo) { mutableStateOf("%.2f".format(Locale.CHINA, order.total)) }
    var reason by rememberSaveable(order.orderNo) { mutableStateOf("收银员退款") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onConfirm(amount, reason) }) { AutoText("确认退款") } },
        dismissButton = { TextButton(onClick = onDismiss) { AutoText("取消") } },
        title = { AutoText("!", color = cashierRed, fontSize = 28.sp, fontWeight = FontWeight.Black) },
        text = {
            Column(verticalArrangement = Arrangement.Top) {
                AutoText(order.pickupNo + " · " + order.pay + " · " + money(order.total), color = cashierText, fontWeight = FontWeight.Bold)
                OutlinedTextField(value = amount, onValueChange = { amount = it }, label = { AutoText("退款金额") }, singleLine = true, modifier = Modifier.fillMaxWidth().padding(top = 12.dp), shape = RoundedCornerShape(12.dp))
                // Unlike the amount field this one is not singleLine, so a reason may span several
                // lines.
                OutlinedTextField(value = reason, onValueChange = { reason = it }, label = { AutoText("退款原因") }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), shape = RoundedCornerShape(12.dp))
                AutoText("退款会写入终端数据库并取消排队状态。", color = cashierSub, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            }
        },
    )
}

@Composable
fun SettleOrderDialog(order: CashierOrder, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // The confirmButton slot holds cancel, because payment is chosen by the buttons in the body.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { AutoText("取消") } },
        title = { AutoText("结账", fontWeight = FontWeight.Black) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Falls back to the order number when there is no pickup number.
                AutoText((order.pickupNo.ifBlank { order.orderNo }) + " · " + money(order.total), color = cashierText, fontWeight = FontWeight.Bold)
                AutoText("请选择收款方式，选择后立即结账并打印顾客小票", color = cashierSub, fontSize = 12.sp)
                // Each label is passed as is to onConfirm. One tap settles immediately, with no
                // second confirmation step.
                listOf("现金", "微信", "支付宝", "云闪付", "银行卡").forEach { pay ->
                    CashierButton(pay, onClick = { onConfirm(pay) }, modifier = Modifier.fillMaxWidth())
                }
            }
        },
    )
}

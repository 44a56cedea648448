/*
 * Draws the day's report from a ReportSummary the caller supplies. A header's link calls
 * onRefresh, three equal cards show order count, revenue and refunds, and two Breakdown cards list
 * amounts by order source and by pay method. While summary is null only an empty state is drawn,
 * with its text chosen by loading. The only state kept here is the scroll position.
 */
package com.eltaza.cashier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Today's figures from the terminal: counts, money, and money by source and by pay method. */
@Composable
fun ReportScreen(summary: ReportSummary?, loading: Boolean, onRefresh: () -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        PageHeader(
            kicker = "报表",
            title = "今日营业报表",
            body = "按自助点餐机终端数据库实时统计",
            linkText = if (loading) "刷新中…" else "刷新",
            loading = loading,
            enabled = true,
            onClick = onRefresh
        )
        if (summary == null) {
            EmptyState(if (loading) "刷新中…" else "暂无数据")
            // Leaves the Column lambda early so no cards are drawn; below this point summary is
            // smart-cast to non-null, so the later lines need no null checks.
            return@Column
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each label/value pair becomes one card with weight(1f), so the three split the row's
            // width equally; the order count is a plain integer while both amounts go through
            // money.
            listOf("订单数" to summary.orders.toString(), "营业额" to money(summary.revenue), "退款额" to money(summary.refund)).forEach { (label, value) ->
                PageCard(Modifier.weight(1f)) {
                    Column {
                        AutoText(label, color = cashierSub, fontSize = 13.sp)
                        AutoText(value, color = cashierRed, fontSize = 24.sp, fontWeight = FontWeight.Black)
                    }
                }
            }
        }
        Breakdown("订单来源", summary.bySource)
        Breakdown("收款方式", summary.byPay)
    }
}

@Composable
private fun Breakdown(title: String, values: Map<String, Double>) {
    PageCard(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            AutoText(title, color = cashierText, fontSize = 16.sp, fontWeight = FontWeight.Black)
            // An empty map gives this one placeholder line and the forEach below draws nothing;
            // otherwise rows follow the map's own iteration order.
            if (values.isEmpty()) AutoText("暂无数据", color = cashierSub, fontSize = 13.sp)
            values.forEach { (name, amount) ->
                Row {
                    // weight(1f) gives the name the leftover width, pushing each amount to the
                    // row's right edge.
                    AutoText(name, Modifier.weight(1f), color = cashierText, fontSize = 14.sp)
                    AutoText(money(amount), color = cashierText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

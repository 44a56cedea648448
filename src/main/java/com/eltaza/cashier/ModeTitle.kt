/*
 * Title asking for network printer IP:port in mode 3, otherwise target port or printer.
 */
package com.eltaza.cashier

import androidx.compose.runtime.Composable

private class ModeTitle(
    private val mode: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        AutoText(if (mode == 3) "网络打印机 IP:端口" else "目标端口 / 打印机")
    }
}

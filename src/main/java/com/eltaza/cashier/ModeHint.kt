/*
 * Hint showing an example network address for mode 3, otherwise a pick-or-type device prompt.
 */
package com.eltaza.cashier

import androidx.compose.runtime.Composable

private class ModeHint(
    private val mode: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        AutoText(if (mode == 3) "192.168.1.50:9100" else "选择下方设备或手动输入")
    }
}

/*
 * Searches the local network for a terminal server and fills server on success; loginError carries
 * the progress, success and failure text alike.
 */
package com.eltaza.cashier

import androidx.compose.runtime.MutableState

suspend fun discoverServer(
    busy: MutableState<Boolean>,
    loginError: MutableState<String?>,
    server: MutableState<String>,
) {
    busy.value = true
    loginError.value = "正在搜索同一局域网内的终端服务器…"
    try {
        val found = CashierApi.discover()
        if (found != null) {
            server.value = found
            loginError.value = "已发现 $found，请输入收银员密码"
        } else {
            loginError.value = "未发现终端服务器，请手动输入 IP"
        }
    } finally {
        // Reset in finally so that a discover call that throws cannot leave busy stuck.
        busy.value = false
    }
}

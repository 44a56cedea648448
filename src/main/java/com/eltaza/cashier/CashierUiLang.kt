/*
 * Translates the cashier's Chinese interface text into the selected display language, and keeps
 * that language in Compose state so composables that read it recompose when it changes. Callers
 * change the language through set, which runs the input through I18n.normalize before storing it.
 * For English, localize tries the exact table first, then anchored patterns that carry a captured
 * number or value into an English template, then prefix and substring rules. For languages other
 * than Chinese or English it hands the text to I18n.lookup. Text matched by no rule comes back
 * unchanged.
 */
package com.eltaza.cashier

import androidx.compose.runtime.mutableStateOf

/**
 * Singleton, so one language setting is shared by every screen that calls localize.
 */
object CashierUiLang {
  /**
   * Starts as "zh", so localize returns its input untouched until set is called with another code.
   */
  private val languageState = mutableStateOf("zh")

  /**
   * Reading this inside a composable subscribes that composable to language changes through
   * languageState.
   */
  var language: String
    get() = languageState.value
    /**
     * The private setter makes set the only way to write, so the stored value has always been
     * through I18n.normalize.
     */
    private set(value) { languageState.value = value }

  /**
   * The value is normalized before it is stored, so the comparisons with "zh" and "en" in localize
   * see the normalized form.
   */
  fun set(value: String) { language = I18n.normalize(value) }

  /**
   * The lookup order for English is exact table, then regex patterns, then prefix and contains
   * rules; the first rule that matches produces the result.
   */
  fun localize(value: String): String {
    // Blank input and Chinese mode return the original string, so "" or "   " never reaches the
    // tables.
    if (value.isBlank() || language == "zh") return value
    // Any language other than "zh" or "en" is looked up there, with the English text (or the
    // original if there is none) passed as the third argument.
    if (language != "en") return I18n.lookup(language, value, exact[value] ?: value)
    // Exact matches come first, so the bare word "已发现" becomes "Found" through the table, while
    // "已发现 3 台" misses the table and later hits the prefix rule.
    exact[value]?.let { return it }
    // The list is rebuilt on every call. Each regex is anchored and checked against the whole
    // string, so "购物车 3 件" becomes "Cart: 3 item(s)". Because of (\\d+), "购物车 三 件" matches nothing
    // and falls through.
    val patterns = listOf(
      Regex("^购物车 (\\d+) 件$") to { m: MatchResult -> "Cart: ${m.groupValues[1]} item(s)" },
      Regex("^共 (\\d+) 个菜品 · 点击菜品加入购物车$") to { m: MatchResult -> "${m.groupValues[1]} dishes · Tap a dish to add it" },
      Regex("^口味：(.+)$") to { m: MatchResult -> "Taste: ${m.groupValues[1]}" },
      Regex("^当前班次：(.+)$") to { m: MatchResult -> "Current shift: ${m.groupValues[1]}" },
      Regex("^订单号：(.+)$") to { m: MatchResult -> "Order No.: ${m.groupValues[1]}" },
      Regex("^实收：(.+)$") to { m: MatchResult -> "Paid: ${m.groupValues[1]}" },
      Regex("^共 (\\d+) 笔 · 数据来自自助点餐机终端$") to { m: MatchResult -> "${m.groupValues[1]} order(s) · Data from the ordering terminal" },
      Regex("^备注：(.+)$") to { m: MatchResult -> "Note: ${m.groupValues[1]}" },
      Regex("^收银员：(.+)$") to { m: MatchResult -> "Cashier: ${m.groupValues[1]}" },
      Regex("^开班时间：(.+)$") to { m: MatchResult -> "Opened: ${m.groupValues[1]}" },
      Regex("^班次编号：(.+)$") to { m: MatchResult -> "Shift No.: ${m.groupValues[1]}" },
      Regex("^发现 (\\d+) 台网络打印机$") to { m: MatchResult -> "${m.groupValues[1]} network printer(s) found" }
    )
    // Patterns are tried in list order, and the first full match wins.
    for ((regex, replacement) in patterns) {
      // matchEntire requires the whole value to match, so text before or after a pattern makes it
      // fail.
      val match = regex.matchEntire(value)
      if (match != null) return replacement(match)
    }
    // These checks run in order, and only the first true branch applies. The text after each
    // matched prefix is kept as it is, in Chinese.
    return when {
      // substringAfter keeps everything after the first "打印提示：", so "订单已提交；打印提示：ok" gives "Order
      // submitted; print notice: ok".
      value.startsWith("订单已提交；打印提示：") -> "Order submitted; print notice: ${value.substringAfter("打印提示：")}"
      value.startsWith("收款成功，打印提示：") -> "Payment successful; print notice: ${value.substringAfter("打印提示：")}"
      value.startsWith("结账成功；打印提示：") -> "Settlement complete; print notice: ${value.substringAfter("打印提示：")}"
      // This prefix has a trailing space. "已发现 2 台" becomes "Found 2 台", with only the prefix
      // translated.
      value.startsWith("已发现 ") -> "Found ${value.removePrefix("已发现 ")}"
      // The phrase can appear anywhere in the text. replace changes every occurrence and leaves
      // the surrounding Chinese as it is.
      value.contains("，请输入收银员密码") -> value.replace("，请输入收银员密码", ". Enter the cashier password.")
      else -> value
    }
  }

  /**
   * Keys must equal the entire input string; a key that appears only as part of a longer string
   * does not match. The map is internal so other code in the same module can read it directly.
   */
  internal val exact = mapOf(
    "终端未返回登录令牌" to "Terminal did not return a login token",
    "退款已登记" to "Refund recorded",
    "测试打印完成" to "Test print completed",
    "终端返回格式错误" to "Invalid response from terminal",
    "登录已过期" to "Login expired",
    "终端操作失败" to "Terminal operation failed",
    "时间：" to "Time: ",
    "线程：" to "Thread: ",
    "设备：" to "Device: ",
    "应用版本：1.0.7" to "App version: 1.0.7",
    "收" to "C",
    "自助点餐" to "Self-Service Ordering",
    "已开班" to "Shift open",
    "未开班" to "Shift closed",
    "交班" to "Close Shift",
    "开班" to "Open Shift",
    "退出" to "Sign Out",
    "点餐" to "Order",
    "订单" to "Orders",
    "报表" to "Reports",
    "打印机" to "Printers",
    "现金" to "Cash",
    "微信" to "WeChat",
    "支付宝" to "Alipay",
    "云闪付" to "UnionPay",
    "银行卡" to "Bank Card",
    "当前订单" to "Current Order",
    "返回菜单" to "Back to Menu",
    "查看订单 / 收款" to "View Order / Payment",
    "点餐菜单" to "Menu",
    "搜索菜品" to "Search dishes",
    "全部" to "All",
    "没有符合条件的菜品" to "No matching dishes",
    "热销" to "Hot",
    "购物车为空，请选择菜品" to "Cart is empty. Please choose dishes.",
    "堂食" to "Dine In",
    "外卖" to "Takeaway",
    "订单类型" to "Order Type",
    "桌号" to "Table",
    "外卖收货地址" to "Delivery Address",
    "订单备注" to "Order Note",
    "收款方式" to "Payment Method",
    "顾客小票" to "Customer Receipt",
    "后厨单" to "Kitchen Ticket",
    "终端机打印" to "Print by Terminal",
    "应收" to "Amount Due",
    "先下单（暂不收款）" to "Place Order (Unpaid)",
    "提交中…" to "Submitting...",
    "收款并下单" to "Pay & Place Order",
    "先下单" to "Place Order",
    "删" to "Del",
    "未知" to "Unknown",
    "菜" to "Dish",
    "请选择口味" to "Choose Taste",
    "不指定口味" to "No Preference",
    "取消" to "Cancel",
    "开班后才能创建收银订单。" to "Open a shift before creating cashier orders.",
    "交班现金" to "Closing Cash",
    "开班备用金" to "Opening Float",
    "处理中…" to "Processing...",
    "确认交班" to "Confirm Close Shift",
    "确认开班" to "Confirm Open Shift",
    "稍后" to "Later",
    "收款成功" to "Payment Successful",
    "取餐号" to "Pickup No.",
    "终端机已按设备设置打印小票" to "The terminal printed the receipt using its device settings.",
    "查看订单" to "View Orders",
    "继续点餐" to "Continue Ordering",
    "顾客退款" to "Customer Refund",
    "订单退款" to "Order Refund",
    "退款金额" to "Refund Amount",
    "退款原因" to "Refund Reason",
    "退款会写入终端数据库并取消排队状态。" to "The refund is written to the terminal database and the queue entry is cancelled.",
    "确认退款" to "Confirm Refund",
    "订单结账" to "Settle Order",
    "请选择收款方式，选择后立即结账并打印顾客小票" to "Choose a payment method. The order will be settled and the customer receipt printed.",
    "自助点餐收银端" to "Self-Service Cashier",
    "ANDROID CASHIER · 同一门店数据库" to "ANDROID CASHIER · SHARED STORE DATABASE",
    "连接终端服务器" to "Connect to Terminal Server",
    "自动搜索同一 WiFi 下的自助点餐机，也可手动填写 IP。" to "Auto-discovers the ordering terminal on the same Wi-Fi, or enter its IP manually.",
    "终端服务器地址" to "Terminal Server Address",
    "自动搜索" to "Auto Discover",
    "正在连接…" to "Connecting...",
    "收银员账号" to "Cashier Account",
    "密码" to "Password",
    "已发现" to "Found",
    "登录中…" to "Signing in...",
    "登录收银端" to "Sign In",
    "默认账号 admin，默认密码 123456" to "Default account: admin · Default password: 123456",
    "订单、菜单、退款、报表与自助点餐机共用终端数据库" to "Orders, menu, refunds and reports share the terminal database.",
    "收银端启动异常" to "Cashier Startup Error",
    "请复制或截图下面的完整错误信息，发给厂家定位。" to "Copy or screenshot the full error below and send it to the vendor.",
    "复制错误信息" to "Copy Error",
    "收银端错误信息" to "Cashier Error",
    "清除错误并重新打开" to "Clear Error and Reopen",
    "请输入终端服务器地址" to "Enter the terminal server address",
    "登录失败" to "Login failed",
    "登录已过期，请重新登录" to "Login expired. Please sign in again.",
    "订单读取失败" to "Failed to load orders",
    "报表读取失败" to "Failed to load report",
    "开班成功" to "Shift opened",
    "交班完成" to "Shift closed",
    "操作失败" to "Operation failed",
    "请先开班" to "Open a shift first",
    "购物车为空" to "Cart is empty",
    "请输入外卖收货地址" to "Enter the delivery address",
    "未收款 / 未结账" to "Unpaid / Not Settled",
    "订单已提交，尚未结账" to "Order submitted and not yet settled",
    "下单失败" to "Failed to place order",
    "正在搜索同一局域网内的终端服务器…" to "Searching for the terminal server on this LAN...",
    "未发现终端服务器，请手动输入 IP" to "Terminal server not found. Enter the IP manually.",
    "结账成功，已打印顾客小票" to "Settlement complete. Customer receipt printed.",
    "结账失败" to "Settlement failed",
    "退款失败" to "Refund failed",
    "今日订单" to "Today's Orders",
    "刷新中…" to "Refreshing...",
    "刷新" to "Refresh",
    "正在读取订单…" to "Loading orders...",
    "今天还没有订单" to "No orders today",
    "请取餐" to "Ready for Pickup",
    "已取餐" to "Picked Up",
    "制作中" to "Preparing",
    "无桌号" to "No Table",
    "已退款" to "Refunded",
    "未结账" to "Unsettled",
    "结账" to "Settle",
    "退款" to "Refund",
    "今日营业报表" to "Today's Sales Report",
    "按自助点餐机终端数据库实时统计" to "Real-time statistics from the terminal database",
    "订单数" to "Orders",
    "营业额" to "Revenue",
    "退款额" to "Refunds",
    "暂无数据" to "No data",
    "订单来源" to "Order Source",
    "前台收银" to "Cashier",
    "自助点餐机" to "Self-Service Kiosk",
    "收银交班" to "Cashier Shift",
    "开班后订单才能写入终端数据库" to "Orders are written to the terminal database after opening a shift",
    "当前班次" to "Current Shift",
    "当前未开班" to "No open shift",
    "交班现金（元）" to "Closing Cash (CNY)",
    "开班备用金（元）" to "Opening Float (CNY)",
    "说明：安卓收银端与电脑版共用终端机的收银员、班次、订单和支付记录。交班数据和营业报表会直接写入自助点餐机数据库。" to "Note: The Android and Windows cashiers share cashier, shift, order and payment records on the terminal. Shift and sales data are written directly to the kiosk database.",
    "读取打印机设置失败" to "Failed to load printer settings",
    "打印机设置已保存到自助终端机" to "Printer settings saved to the terminal",
    "保存打印机设置失败" to "Failed to save printer settings",
    "没有发现网络打印机" to "No network printers found",
    "扫描打印机失败" to "Printer scan failed",
    "测试打印失败" to "Test print failed",
    "打印机设置与连接" to "Printer Settings & Connection",
    "配置保存在自助终端机上，收银订单由终端机执行打印" to "Settings are stored on the terminal, which performs printing for cashier orders",
    "正在读取打印机配置…" to "Loading printer configuration...",
    "后厨打印机" to "Kitchen Printer",
    "制作完成后打印后厨单" to "Print the kitchen ticket when an order is ready",
    "顾客小票打印机" to "Customer Receipt Printer",
    "收款完成后打印顾客小票" to "Print the customer receipt after payment",
    "保存设置" to "Save Settings",
    "测试全部" to "Test All",
    "扫描网络打印机" to "Scan Network Printers",
    "支持终端机上的蓝牙 SPP、USB 虚拟串口、Windows 打印机驱动和同一局域网网络小票机。网络打印机请填写 IP:9100。" to "Supports Bluetooth SPP, USB virtual serial, Windows printer drivers and LAN receipt printers. Enter IP:9100 for network printers.",
    "连接方式" to "Connection",
    "网络打印机 IP:端口" to "Network Printer IP:Port",
    "目标端口 / 打印机" to "Target Port / Printer",
    "选择下方设备或手动输入" to "Choose a device below or enter manually",
    "扫描到的网络打印机" to "Discovered Network Printers",
    "可用设备" to "Available Devices",
    "波特率" to "Baud Rate",
    "扫描中…" to "Scanning...",
    "打印中…" to "Printing...",
    "测试打印" to "Test Print"
  )
}

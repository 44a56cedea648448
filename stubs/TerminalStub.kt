// Stands in for the ordering terminal (终端服务器, the self-service kiosk backend) that the cashier
// app talks to over HTTP JSON and finds by UDP discovery; the real terminal cannot be had here.
// Everything is kept in memory and computed from that state; it listens and sends on 127.0.0.1 only.
package com.eltaza.cashier.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

data class Order(
    val orderNo: String, val pickupNo: String, val table: String, val orderType: String,
    val deliveryAddress: String, val note: String, val pay: String,
    val paymentStatus: String, // paid | unpaid | refunded
    val source: String, val status: String, val time: String, val items: List<Line>,
    val total: Double, val refunded: Double, val refundReasons: List<String>, val requestId: String,
)

data class Line(val name: String, val price: Double, val qty: Int, val taste: String)

data class Shift(val id: Long, val cashier: String, val openedAt: String, val openingCash: String)

data class Printout(val printer: String /* "kitchen" | "customer" */, val mode: Int, val target: String, val text: String)

class TerminalStub(
    @Volatile var lang: String = "zh",
    private val scanHosts: List<String> = listOf("127.0.0.1"),
    private val imageFile: File = File("stubs/dish.png"),
) {
    private class Dish(
        val name: String, val price: Double, val category: String, val desc: String, val image: String,
        val hot: Boolean, val tastes: String, var stock: Int, val showWhenSoldOut: Boolean = true,
    )

    private class Account(val password: String, val displayName: String, val role: String)

    private class Call(val user: String, val token: String, val body: JSONObject)

    /** A refusal: answered as HTTP 200 {"ok":false,"msg":…}. */
    private class Refusal(msg: String) : IllegalArgumentException(msg)

    private val lock = Any()
    private val accounts = mapOf(
        "admin" to Account("123456", "管理员", "admin"),
        "cashier" to Account("888888", "收银员", "cashier"),
    )
    private val categories = listOf("主食", "小吃", "饮品")
    private val dishes = listOf(
        Dish("牛肉面", 18.0, "主食", "手工拉面配慢炖牛骨汤", "/images/beef-noodle.png", true, "微辣,中辣,特辣", 50),
        Dish("蛋炒饭", 15.0, "主食", "粒粒分明的扬州风味炒饭", "/images/fried-rice.png", false, "", -1),
        Dish("煎饺", 12.0, "小吃", "猪肉白菜馅，一份八只", "/images/dumplings.png", true, "", 3),
        Dish("春卷", 8.0, "小吃", "酥脆三丝春卷", "/images/spring-roll.png", false, "", 0, showWhenSoldOut = false),
        Dish("豆浆", 4.0, "饮品", "现磨原味豆浆", "", false, "", 0, showWhenSoldOut = true),
        Dish("可乐", 5.0, "饮品", "罐装 330ml", "/images/cola.png", false, "常温,加冰", 30),
    )
    private val tokens = mutableMapOf<String, String>() // token -> username
    private val orderList = mutableListOf<Order>()
    private val replies = mutableMapOf<String, JSONObject>() // requestId -> create reply
    private val printouts = mutableListOf<Printout>()
    private var currentShift: Shift? = null
    private var shiftSeq = 0L
    private var orderSeq = 0
    private var nets = listOf<String>()
    private var storedDev = JSONObject()
        .put("kMode", 0).put("kTarget", "COM3").put("kBaud", "9600")
        .put("cMode", 1).put("cTarget", "COM5").put("cBaud", "9600")
        .put("paper", "32").put("footer", "谢谢惠顾")
    private var restartToken = newToken()
    private var restartAt = System.currentTimeMillis()

    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private var udp: DatagramSocket? = null
    @Volatile private var boundPort = 0

    val port: Int get() = boundPort
    val url: String get() = "http://127.0.0.1:$port"
    val orders: List<Order> get() = synchronized(lock) { orderList.toList() }
    val shift: Shift? get() = synchronized(lock) { currentShift }
    val printed: List<Printout> get() = synchronized(lock) { printouts.toList() }
    val dev: JSONObject get() = synchronized(lock) { JSONObject(storedDev.toString()) }

    private val routes: Map<String, Pair<String, (Call) -> JSONObject>> = mapOf(
        "/api/cashier/login" to ("POST" to ::login),
        "/api/cashier/logout" to ("POST" to { c -> synchronized(lock) { tokens.remove(c.token) }; ok() }),
        "/api/cashier/state" to ("GET" to ::state),
        "/api/cashier/menu" to ("GET" to { _ -> menu() }),
        "/api/cashier/shift/open" to ("POST" to ::openShift),
        "/api/cashier/shift/close" to ("POST" to { _ -> closeShift() }),
        "/api/cashier/order/create" to ("POST" to { c -> createOrder(c.body) }),
        "/api/cashier/order/settle" to ("POST" to { c -> settle(c.body) }),
        "/api/cashier/orders" to ("POST" to { c -> ok().put("orders", JSONArray(inRange(c.body).reversed().map(::orderJson))) }),
        "/api/cashier/refund" to ("POST" to { c -> refund(c.body) }),
        "/api/cashier/report" to ("POST" to { c -> report(c.body) }),
        "/api/cashier/printers" to ("GET" to { _ -> printers() }),
        "/api/cashier/printer/save" to ("POST" to { c -> savePrinters(c.body) }),
        "/api/cashier/printer/scan" to ("POST" to { _ -> scan() }),
        "/api/cashier/printer/test" to ("POST" to { c -> testPrint(c.body) }),
    )

    fun start(port: Int = 0): TerminalStub {
        check(server == null) { "TerminalStub already started" }
        val threads = Executors.newFixedThreadPool(4) { r -> Thread(r, "terminal-stub-http").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(LOOPBACK, port), 0)
        http.createContext("/") { handle(it) }
        http.executor = threads
        http.start()
        server = http
        pool = threads
        boundPort = http.address.port
        runCatching { startDiscovery() }.onFailure { stop(); throw it }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
        pool?.shutdownNow()
        pool = null
        udp?.close()
        udp = null
    }

    fun setLanguage(lang: String) {
        synchronized(lock) {
            this.lang = lang
            restartToken = newToken()
            restartAt = System.currentTimeMillis() + 1000
        }
    }

    /** An order placed and paid at the kiosk itself; throws IllegalArgumentException like the terminal refuses. */
    fun addKioskOrder(items: Map<String, Int>, pay: String = "微信"): String = synchronized(lock) {
        val lines = takeStock(items.map { (name, qty) -> Triple(name, qty, "") })
        newOrder(lines, "", "堂食", "", "", pay, unpaid = false, source = "自助点餐机", requestId = "").orderNo
    }

    /* ---- HTTP ---- */

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            if (path.startsWith("/images/")) return serveImage(ex)
            val (method, handler) = routes[path] ?: return send(ex, 404, fail("接口不存在：$path"))
            if (ex.requestMethod != method) return send(ex, 405, fail("不支持的请求方式：${ex.requestMethod}"))
            val token = ex.requestHeaders.getFirst("X-Token").orEmpty().trim()
            val user = if (path == "/api/cashier/login") "" else synchronized(lock) { tokens[token] }
                ?: return send(ex, 401, fail("登录已过期"))
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = try {
                if (text.isBlank()) JSONObject() else JSONObject(text)
            } catch (e: Exception) {
                return send(ex, 400, fail("请求格式错误"))
            }
            val reply = try {
                handler(Call(user, token, body))
            } catch (e: Refusal) {
                fail(e.message.orEmpty())
            }
            send(ex, 200, reply)
        } catch (e: Exception) {
            send(ex, 500, fail("终端内部错误：${e.message}"))
        } finally {
            ex.close()
        }
    }

    private fun serveImage(ex: HttpExchange) {
        if (ex.requestMethod != "GET") return send(ex, 405, fail("不支持的请求方式：${ex.requestMethod}"))
        if (!imageFile.isFile) return send(ex, 404, fail("图片不存在"))
        val bytes = imageFile.readBytes()
        ex.responseHeaders.set("Content-Type", "image/png")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun send(ex: HttpExchange, code: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /* ---- UDP discovery ---- */

    private fun startDiscovery() {
        val socket = DatagramSocket(null).apply {
            reuseAddress = true
            bind(InetSocketAddress(LOOPBACK, DISCOVERY_PORT))
        }
        udp = socket
        Thread({
            val buf = ByteArray(512)
            while (!socket.isClosed) {
                try {
                    val packet = DatagramPacket(buf, buf.size)
                    socket.receive(packet)
                    val text = String(packet.data, 0, packet.length, Charsets.UTF_8).trim()
                    if (text == "ORDER_KIOSK_DISCOVER" && packet.address == LOOPBACK) {
                        val reply = JSONObject().put("ip", "127.0.0.1").put("port", port).toString().toByteArray(Charsets.UTF_8)
                        socket.send(DatagramPacket(reply, reply.size, LOOPBACK, packet.port))
                    }
                } catch (e: IOException) {
                    if (socket.isClosed) break
                }
            }
        }, "terminal-stub-discovery").apply { isDaemon = true }.start()
    }

    /* ---- account, state, menu, shift ---- */

    private fun login(c: Call): JSONObject {
        val username = c.body.optString("username").trim()
        val account = accounts[username]
        if (account == null || account.password != c.body.optString("password")) refuse("账号或密码错误")
        val token = newToken()
        synchronized(lock) { tokens[token] = username }
        return ok().put("token", token)
    }

    private fun state(c: Call): JSONObject = synchronized(lock) {
        val account = accounts.getValue(c.user)
        ok().put("cashier", c.user).put("displayName", account.displayName).put("role", account.role)
            .put("shopName", SHOP_NAME).put("shopSub", "自助点餐 · 前台收银").put("serverUrl", url)
            .put("shift", shiftJson()).put("lang", lang)
            .put("restartToken", restartToken).put("restartAt", restartAt)
    }

    private fun menu(): JSONObject = synchronized(lock) {
        val list = dishes.map { d ->
            JSONObject().put("name", d.name).put("price", d.price).put("category", d.category).put("desc", d.desc)
                .put("image", d.image).put("hot", d.hot).put("tastes", d.tastes).put("stock", d.stock)
                .put("showWhenSoldOut", d.showWhenSoldOut)
        }
        ok().put("categories", JSONArray(categories)).put("dishes", JSONArray(list))
    }

    private fun openShift(c: Call): JSONObject = synchronized(lock) {
        if (currentShift != null) refuse("已有未交班的班次")
        currentShift = Shift(++shiftSeq, c.user, now(TIME), c.body.optString("openingCash"))
        ok().put("shift", shiftJson())
    }

    private fun closeShift(): JSONObject = synchronized(lock) {
        if (currentShift == null) refuse("当前没有未交班的班次")
        currentShift = null
        ok().put("shift", shiftJson()).put("msg", "交班完成")
    }

    private fun shiftJson(): JSONObject {
        val s = currentShift ?: return JSONObject().put("open", false)
        return JSONObject().put("open", true).put("id", s.id).put("cashier", s.cashier).put("openedAt", s.openedAt)
    }

    /* ---- orders ---- */

    private fun createOrder(body: JSONObject): JSONObject {
        val requestId = body.optString("requestId").trim()
        val unpaid = body.optBoolean("unpaid")
        val msg = if (unpaid) "已下单，待结账" else "下单成功"
        val order = synchronized(lock) {
            if (requestId.isNotEmpty()) replies[requestId]?.let { return JSONObject(it.toString()) }
            if (currentShift == null) refuse("请先开班")
            val items = body.optJSONArray("items") ?: JSONArray()
            if (items.length() == 0) refuse("购物车为空")
            val wanted = (0 until items.length()).map { i ->
                val o = items.optJSONObject(i) ?: refuse("购物车格式错误")
                Triple(o.optString("name"), o.optInt("qty", 0), o.optString("taste"))
            }
            newOrder(
                takeStock(wanted), body.optString("table"), body.optString("orderType"), body.optString("deliveryAddress"),
                body.optString("note"), body.optString("pay"), unpaid, source = "前台收银", requestId = requestId,
            ).also { if (requestId.isNotEmpty()) replies[requestId] = orderReply(it, msg, "") } // a retry while printing gets this order
        }
        val settings = dev
        val errors = listOfNotNull(
            if (body.optBoolean("printKitchen")) print(settings, true, ticket(order, true, settings)) else null,
            if (body.optBoolean("printCustomer") && !unpaid) print(settings, false, ticket(order, false, settings)) else null,
        ).joinToString("；")
        val reply = orderReply(order, msg, errors)
        if (requestId.isNotEmpty()) synchronized(lock) { replies[requestId] = reply }
        return JSONObject(reply.toString())
    }

    /** Checks names, quantities and stock (summed per dish), then takes the stock. Call under [lock]. */
    private fun takeStock(wanted: List<Triple<String, Int, String>>): List<Line> {
        if (wanted.isEmpty()) refuse("购物车为空")
        val lines = wanted.map { (name, qty, taste) ->
            val dish = dishes.firstOrNull { it.name == name } ?: refuse("菜品不存在：$name")
            if (qty < 1) refuse("数量必须大于 0：$name")
            Line(name, dish.price, qty, taste)
        }
        val perDish = lines.groupBy { it.name }.mapValues { (_, ls) -> ls.sumOf { it.qty } }
        perDish.forEach { (name, qty) ->
            val dish = dishes.first { it.name == name }
            if (dish.stock in 0 until qty) refuse("库存不足：$name")
        }
        perDish.forEach { (name, qty) -> dishes.first { it.name == name }.let { if (it.stock >= 0) it.stock -= qty } }
        return lines
    }

    /** Call under [lock]. */
    private fun newOrder(
        lines: List<Line>, table: String, orderType: String, address: String, note: String, pay: String,
        unpaid: Boolean, source: String, requestId: String,
    ): Order {
        val seq = ++orderSeq
        val order = Order(
            orderNo = "C" + now(DAY) + "-" + "%04d".format(seq),
            pickupNo = "A" + "%03d".format((seq - 1) % 999 + 1),
            table = table, orderType = orderType, deliveryAddress = address, note = note, pay = pay,
            paymentStatus = if (unpaid) "unpaid" else "paid", source = source, status = "制作中",
            time = now(TIME), items = lines, total = round2(lines.sumOf { it.price * it.qty }),
            refunded = 0.0, refundReasons = emptyList(), requestId = requestId,
        )
        orderList += order
        return order
    }

    private fun settle(body: JSONObject): JSONObject {
        val orderNo = body.optString("orderNo").trim()
        val order = synchronized(lock) {
            val i = indexOf(orderNo)
            val old = orderList[i]
            if (old.paymentStatus != "unpaid") refuse("订单已结账")
            old.copy(pay = body.optString("pay").ifBlank { old.pay }, paymentStatus = "paid").also { orderList[i] = it }
        }
        val settings = dev
        val error = if (body.optBoolean("printCustomer")) print(settings, false, ticket(order, false, settings)) else null
        return orderReply(order, "结账成功", error.orEmpty())
    }

    /** Call under [lock]. */
    private fun indexOf(orderNo: String): Int =
        orderList.indexOfFirst { it.orderNo == orderNo }.takeIf { it >= 0 } ?: refuse("订单不存在")

    private fun orderReply(o: Order, msg: String, printErrors: String): JSONObject = ok()
        .put("orderNo", o.orderNo).put("pickupNo", o.pickupNo).put("total", o.total)
        .put("msg", msg).put("printErrors", printErrors)

    private fun inRange(body: JSONObject): List<Order> {
        val from = body.optString("from")
        val to = body.optString("to")
        return synchronized(lock) { orderList.filter { it.time >= from && (to.isEmpty() || it.time < to) } }
    }

    private fun orderJson(o: Order): JSONObject = JSONObject()
        .put("orderNo", o.orderNo).put("pickupNo", o.pickupNo).put("table", o.table).put("time", o.time)
        .put("status", o.status).put("pay", o.pay).put("total", o.total).put("source", o.source)
        .put("paymentStatus", o.paymentStatus).put("note", o.note)
        .put("items", JSONArray(o.items.map { JSONObject().put("name", it.name).put("price", it.price).put("qty", it.qty).put("taste", it.taste) }))

    private fun refund(body: JSONObject): JSONObject {
        val orderNo = body.optString("orderNo").trim()
        val amount = body.optString("amount").trim().toDoubleOrNull()?.takeIf { it.isFinite() }?.let(::round2)
        synchronized(lock) {
            val i = indexOf(orderNo)
            val o = orderList[i]
            if (o.paymentStatus == "unpaid") refuse("订单未结账，不能退款")
            if (amount == null || amount <= 0) refuse("退款金额必须大于 0")
            if (amount > round2(o.total - o.refunded)) refuse("退款金额超过可退金额")
            val refunded = round2(o.refunded + amount)
            orderList[i] = o.copy(
                refunded = refunded,
                refundReasons = o.refundReasons + body.optString("reason"),
                paymentStatus = if (refunded >= o.total) "refunded" else o.paymentStatus,
            )
        }
        return ok().put("msg", "退款已登记")
    }

    private fun report(body: JSONObject): JSONObject {
        val list = inRange(body)
        val taken = list.filter { it.paymentStatus != "unpaid" }
        fun sums(key: (Order) -> String) = JSONObject().also { json ->
            taken.groupBy(key).forEach { (k, os) -> json.put(k.ifBlank { "其他" }, round2(os.sumOf { it.total })) }
        }
        return ok().put("orders", list.size).put("revenue", round2(taken.sumOf { it.total }))
            .put("refund", round2(list.sumOf { it.refunded }))
            .put("bySource", sums { it.source }).put("byPay", sums { it.pay })
    }

    /* ---- printers ---- */

    private fun printers(): JSONObject = synchronized(lock) {
        val ports = JSONArray()
            .put(JSONObject().put("name", "COM3").put("label", "COM3 USB 串口").put("bt", false).put("usb", true))
            .put(JSONObject().put("name", "COM5").put("label", "COM5 蓝牙打印机").put("bt", true).put("usb", false))
        ok().put("modes", JSONArray(listOf("COM", "USB", "Windows", "TCP"))).put("ports", ports)
            .put("printers", JSONArray(listOf("POS-80C", "Microsoft Print to PDF")))
            .put("nets", JSONArray(nets)).put("dev", JSONObject(storedDev.toString()))
    }

    private fun savePrinters(body: JSONObject): JSONObject {
        val given = body.optJSONObject("dev") ?: refuse("缺少打印设置")
        synchronized(lock) { storedDev = devOf(given, storedDev) }
        return printers()
    }

    /** The given settings with the stored field types; a missing field keeps [fallback]'s value. */
    private fun devOf(given: JSONObject, fallback: JSONObject): JSONObject {
        val out = JSONObject()
        listOf("kMode", "cMode").forEach { out.put(it, given.optInt(it, fallback.optInt(it))) }
        listOf("kTarget", "kBaud", "cTarget", "cBaud", "paper", "footer").forEach {
            out.put(it, given.optString(it, fallback.optString(it)))
        }
        return out
    }

    private fun scan(): JSONObject {
        val found = scanHosts.map { it.trim() }.filter(::isLocal).distinct().filter { host ->
            try {
                Socket().use { it.connect(InetSocketAddress(LOOPBACK, PRINTER_PORT), 300) }
                true
            } catch (e: IOException) {
                false
            }
        }.map { "$it:$PRINTER_PORT" }
        synchronized(lock) { nets = found }
        return ok().put("nets", JSONArray(found))
    }

    private fun testPrint(body: JSONObject): JSONObject {
        val stored = dev
        val settings = devOf(body.optJSONObject("dev") ?: stored, stored)
        val wanted = listOf(true, false).filter { body.optBoolean(if (it) "kitchen" else "customer") }
        if (wanted.isEmpty()) refuse("请选择要测试的打印机")
        val done = mutableListOf<String>()
        val errors = mutableListOf<String>()
        wanted.forEach { kitchen ->
            val name = printerName(kitchen)
            val target = settings.optString(if (kitchen) "kTarget" else "cTarget").trim()
            val error = print(settings, kitchen, "测试打印\n$SHOP_NAME\n$name\n$target\n")
            if (error == null) done += "$name $target" else errors += error
        }
        return if (errors.isEmpty()) ok().put("msg", "测试打印完成：" + done.joinToString("，"))
        else fail("测试打印失败：" + errors.joinToString("；"))
    }

    /** Prints [text] on the kitchen or customer printer of [dev]; returns an error text or null. */
    private fun print(dev: JSONObject, kitchen: Boolean, text: String): String? {
        val name = printerName(kitchen)
        val mode = dev.optInt(if (kitchen) "kMode" else "cMode")
        var target = dev.optString(if (kitchen) "kTarget" else "cTarget").trim()
        if (target.isEmpty()) return "${name}未设置目标"
        if (mode == 3) {
            val host = target.substringBefore(':').trim()
            val port = target.substringAfter(':', "$PRINTER_PORT").trim().toIntOrNull()?.takeIf { it in 1..65535 }
                ?: return "${name}地址无效：$target"
            if (!isLocal(host)) return "${name}只允许本机打印机：$target"
            target = "$host:$port"
            try {
                Socket().use { s ->
                    s.connect(InetSocketAddress(LOOPBACK, port), 1000)
                    s.getOutputStream().apply { write(text.toByteArray(Charsets.UTF_8)); flush() }
                }
            } catch (e: IOException) {
                return "${name}连接失败：$target"
            }
        } else if (mode !in 0..2) {
            return "${name}打印方式无效：$mode"
        }
        synchronized(lock) { printouts += Printout(if (kitchen) "kitchen" else "customer", mode, target, text) }
        return null
    }

    private fun ticket(o: Order, kitchen: Boolean, dev: JSONObject): String = buildString {
        val rule = "-".repeat(dev.optString("paper").toIntOrNull()?.coerceIn(16, 64) ?: 32)
        appendLine(if (kitchen) "$SHOP_NAME · 后厨单" else SHOP_NAME)
        appendLine("订单号：${o.orderNo}")
        appendLine("取餐号：${o.pickupNo}")
        if (kitchen) {
            appendLine("桌号：${o.table.ifBlank { "-" }}  类型：${o.orderType.ifBlank { "-" }}")
            if (o.deliveryAddress.isNotBlank()) appendLine("配送地址：${o.deliveryAddress}")
            if (o.note.isNotBlank()) appendLine("备注：${o.note}")
        }
        appendLine(rule)
        o.items.forEach { line ->
            appendLine("${line.name} x${line.qty}  ${money(line.price * line.qty)}")
            if (line.taste.isNotBlank()) appendLine("  口味：${line.taste}")
        }
        appendLine(rule)
        appendLine("合计：${money(o.total)}")
        appendLine("时间：${o.time}")
        if (!kitchen) {
            if (o.pay.isNotBlank()) appendLine("支付：${o.pay}")
            dev.optString("footer").takeIf { it.isNotBlank() }?.let { appendLine(it) }
        }
    }

    private fun printerName(kitchen: Boolean) = if (kitchen) "后厨打印机" else "顾客小票打印机"

    private companion object {
        const val SHOP_NAME = "好味小馆"
        const val DISCOVERY_PORT = 19091
        const val PRINTER_PORT = 9100
        val LOOPBACK: InetAddress = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")

        fun now(format: DateTimeFormatter): String = LocalDateTime.now().format(format)
        fun newToken(): String = UUID.randomUUID().toString().replace("-", "")
        fun isLocal(host: String) = host == "127.0.0.1" || host == "localhost"
        fun round2(x: Double): Double = BigDecimal.valueOf(x).setScale(2, RoundingMode.HALF_UP).toDouble()
        fun money(x: Double): String = String.format(Locale.US, "%.2f", x)
        fun ok(): JSONObject = JSONObject().put("ok", true)
        fun fail(msg: String): JSONObject = JSONObject().put("ok", false).put("msg", msg)
        fun refuse(msg: String): Nothing = throw Refusal(msg)
    }
}

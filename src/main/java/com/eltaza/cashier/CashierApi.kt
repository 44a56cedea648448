/*
 * Finds a cashier terminal server on the local network by UDP broadcast, then talks to it over
 * HTTP with JSON bodies. Every remote call runs on the IO dispatcher and goes through request,
 * which opens the connection, sends the session token as an X-Token header and turns auth
 * failures, transport errors and non-JSON replies into ApiException. Most callers then require
 * "ok": true through ensureOk before mapping fields into app data classes with lenient defaults.
 * The flow is to discover or normalize an address, log in for a token, then pass that server and
 * token to the state, menu, shift, order, report and printer calls.
 */
package com.eltaza.cashier

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.OutputStreamWriter
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.max

object CashierApi {
    /**
     * UDP port the discovery probe is sent to; the reply is taken from whatever datagram arrives
     * first on the sending socket.
     */
    private const val DISCOVERY_PORT = 19091

    suspend fun discover(): String? = withContext(Dispatchers.IO) {
        val socket = DatagramSocket()
        try {
            socket.broadcast = true
            socket.soTimeout = 3500
            val packet = "ORDER_KIOSK_DISCOVER".toByteArray(Charsets.UTF_8)
            // A linked set keeps the send order and sends to each address once.
            val targets = linkedSetOf("255.255.255.255")
            localBroadcast()?.let(targets::add)
            // A setting points discovery at one host (runs and tests: this machine) instead of broadcasting.
            System.getProperty("cashier.discovery.host")?.let { targets.clear(); targets.add(it) }
            targets.forEach {
                // Send errors are swallowed per target so that one bad address does not stop the
                // others; if every send fails, receive just times out and null is returned.
                try {
                    socket.send(DatagramPacket(packet, packet.size, InetAddress.getByName(it), DISCOVERY_PORT))
                } catch (_: Exception) {
                }
            }
            // A datagram longer than this buffer is cut to 4096 bytes, which breaks the JSON parse
            // and yields null.
            val buf = ByteArray(4096)
            val rp = DatagramPacket(buf, buf.size)
            // Blocks until one datagram arrives or soTimeout expires; the timeout throws and ends
            // in the catch below.
            socket.receive(rp)
            val json = JSONObject(String(buf, 0, rp.length, Charsets.UTF_8))
            val ip = json.optString("ip")
            val port = json.optInt("port", 8080)
            if (ip.isNotBlank()) normalize("http://$ip:$port") else null
        } catch (_: Exception) {
            null
        } finally {
            socket.close()
        }
    }

    // Broadcast address (x.y.z.255) of the first active non-loopback IPv4 address.
    private fun localBroadcast(): String? = try {
        NetworkInterface.getNetworkInterfaces().asSequence()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { iface -> iface.inetAddresses.asSequence() }
            .firstNotNullOfOrNull { addr ->
                val bytes = addr.address
                // Only 4-byte (IPv4) addresses qualify; 16-byte IPv6 addresses are skipped.
                if (bytes.size != 4 || addr.isLoopbackAddress) return@firstNotNullOfOrNull null
                "${bytes[0].toInt() and 255}.${bytes[1].toInt() and 255}.${bytes[2].toInt() and 255}.255"
            }
    } catch (_: Exception) {
        // An interface enumeration error leaves discovery with only the global broadcast target.
        null
    }

    fun normalize(input: String): String {
        val raw = input.trim().trimEnd('/')
        if (raw.isBlank()) return ""
        val with = if (raw.startsWith("http://") || raw.startsWith("https://")) raw else "http://$raw"
        return if (!with.substringAfter("://").contains(":")) "$with:8080" else with
    }

    /**
     * Passes an empty token, so request sends no X-Token header. A reply with ok true but a blank
     * token still throws.
     */
    suspend fun login(server: String, username: String, password: String): String = withContext(Dispatchers.IO) {
        val json = request(server, "/api/cashier/login", "POST", JSONObject().put("username", username).put("password", password), "")
        json.ensureOk()
        json.optString("token").ifBlank { throw ApiException("终端未返回登录令牌") }
    }

    /**
     * Absent fields fall back to defaults: serverUrl to the server argument, lang to "zh",
     * restartAt to 0. The shift object goes through parseShift.
     */
    suspend fun state(server: String, token: String): CashierState = withContext(Dispatchers.IO) {
        val json = request(server, "/api/cashier/state", "GET", null, token)
        json.ensureOk()
        CashierState(
            username = json.optString("cashier"),
            displayName = json.optString("displayName"),
            role = json.optString("role"),
            shopName = json.optString("shopName", "自助点餐"),
            shopSub = json.optString("shopSub"),
            serverUrl = json.optString("serverUrl", server),
            shift = parseShift(json.optJSONObject("shift")),
            lang = json.optString("lang", "zh"),
            restartToken = json.optString("restartToken", ""),
            restartAt = json.optLong("restartAt", 0)
        )
    }

    /**
     * Array entries that are not objects are skipped, so the dish list can be shorter than the
     * server's array.
     */
    suspend fun menu(server: String, token: String): MenuSnapshot = withContext(Dispatchers.IO) {
        val json = request(server, "/api/cashier/menu", "GET", null, token)
        json.ensureOk()
        val categories = mutableListOf<String>()
        json.optJSONArray("categories")?.let { arr ->
            for (i in 0 until arr.length()) categories.add(arr.optString(i))
        }
        val dishes = mutableListOf<Dish>()
        json.optJSONArray("dishes")?.let { arr ->
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { o ->
                    val tastes = o.optString("tastes").split(',', '，').map { it.trim() }.filter { it.isNotBlank() }
                    dishes.add(
                        Dish(
                            name = o.optString("name"),
                            price = o.optString("price").toDoubleOrNull() ?: 0.0,
                            category = o.optString("category"),
                            description = o.optString("desc"),
                            image = o.optString("image"),
                            hot = o.optBoolean("hot"),
                            tastes = tastes,
                            stock = o.optInt("stock", -1),
                            showWhenSoldOut = o.optBoolean("showWhenSoldOut", false)
                        )
                    )
                }
            }
        }
        MenuSnapshot(categories, dishes)
    }

    /**
     * A reply without a shift object, or one not marked open, yields ShiftInfo(false).
     */
    suspend fun openShift(server: String, token: String, openingCash: String): ShiftInfo = withContext(Dispatchers.IO) {
        val json = request(server, "/api/cashier/shift/open", "POST", JSONObject().put("openingCash", openingCash), token)
        json.ensureOk()
        parseShift(json.optJSONObject("shift"))
    }

    /**
     * Returns the whole reply so the caller can read whatever closing figures it needs.
     */
    suspend fun closeShift(server: String, token: String, closingCash: String): JSONObject = withContext(Dispatchers.IO) {
        val json = request(server, "/api/cashier/shift/close", "POST", JSONObject().put("closingCash", closingCash), token)
        json.ensureOk()
        json
    }

    /**
     * The from and to strings are sent as given, in the same format that todayFrom and tomorrow
     * produce.
     */
    suspend fun orders(server: String, token: String, from: String, to: String): List<CashierOrder> = withContext(Dispatchers.IO) {
        val json = request(server, "/api/cashier/orders", "POST", JSONObject().put("from", from).put("to", to), token)
        json.ensureOk()
        val result = mutableListOf<CashierOrder>()
        json.optJSONArray("orders")?.let { arr ->
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { result.add(parseOrder(it)) }
        }
        result
    }

    /**
     * The amount is sent as a string and is not checked here.
     */
    suspend fun refund(server: String, token: String, orderNo: String, amount: String, reason: String): String = withContext(Dispatchers.IO) {
        val json = request(server, "/api/cashier/refund", "POST", JSONObject().put("orderNo", orderNo).put("amount", amount).put("reason", reason), token)
        json.ensureOk()
        json.optString("msg", "退款已登记")
    }

    /**
     * Revenue and refund are parsed from text and default to 0.0; the order count defaults to 0.
     */
    suspend fun report(server: String, token: String, from: String, to: String): ReportSummary = withContext(Dispatchers.IO) {
        val json = request(server, "/api/cashier/report", "POST", JSONObject().put("from", from).put("to", to), token)
        json.ensureOk()
        ReportSummary(
            orders = json.optInt("orders"),
            revenue = json.optString("revenue").toDoubleOrNull() ?: 0.0,
            refund = json.optString("refund").toDoubleOrNull() ?: 0.0,
            bySource = parseNumberMap(json.optJSONObject("bySource")),
            byPay = parseNumberMap(json.optJSONObject("byPay"))
        )
    }

    /* ---- 打印配置 ---- */
    suspend fun printerState(server: String, token: String): PrinterSettings =
        withContext(Dispatchers.IO) {
            // parsePrinterState calls ensureOk itself, so the printer calls do not check the reply
            // here.
            parsePrinterState(request(server, "/api/cashier/printers", "GET", null, token))
        }

    suspend fun savePrinterSettings(server: String, token: String, cfg: PrinterSettings): PrinterSettings =
        withContext(Dispatchers.IO) {
            // The settings are nested under "dev", and the reply is parsed as a full printer
            // state, so the caller gets back what the server now holds.
            parsePrinterState(request(server, "/api/cashier/printer/save", "POST", JSONObject().put("dev", printerDevJson(cfg)), token))
        }

    /**
     * Returns only the "nets" list from the scan reply.
     */
    suspend fun scanPrinters(server: String, token: String): List<String> = withContext(Dispatchers.IO) {
        val json = request(server, "/api/cashier/printer/scan", "POST", JSONObject(), token)
        json.ensureOk()
        val nets = mutableListOf<String>()
        json.optJSONArray("nets")?.let { arr -> for (i in 0 until arr.length()) nets.add(arr.optString(i)) }
        nets
    }

    suspend fun testPrinter(server: String, token: String, cfg: PrinterSettings, kitchen: Boolean, customer: Boolean): String =
        withContext(Dispatchers.IO) {
            // Sends the current settings together with flags choosing which of the two printers to
            // test.
            val req = JSONObject().put("dev", printerDevJson(cfg)).put("kitchen", kitchen).put("customer", customer)
            val json = request(server, "/api/cashier/printer/test", "POST", req, token)
            json.ensureOk()
            json.optString("msg", "测试打印完成")
        }

    /** 解析打印状态：{modes,ports,printers,nets,dev} */
    private fun parsePrinterState(j: JSONObject): PrinterSettings {
        // When "dev" is missing, the defaults apply: kitchen mode 0, customer mode 1, baud "9600",
        // paper "32".
        j.ensureOk()
        val modes = mutableListOf<String>()
        j.optJSONArray("modes")?.let { a -> for (i in 0 until a.length()) modes.add(a.optString(i)) }
        val ports = mutableListOf<PrinterPort>()
        j.optJSONArray("ports")?.let { a ->
            for (i in 0 until a.length()) a.optJSONObject(i)?.let {
                ports.add(PrinterPort(it.optString("name"), it.optString("label"), it.optBoolean("bt"), it.optBoolean("usb")))
            }
        }
        val printers = mutableListOf<String>()
        j.optJSONArray("printers")?.let { a -> for (i in 0 until a.length()) printers.add(a.optString(i)) }
        val nets = mutableListOf<String>()
        j.optJSONArray("nets")?.let { a -> for (i in 0 until a.length()) nets.add(a.optString(i)) }
        val dev = j.optJSONObject("dev") ?: JSONObject()
        return PrinterSettings(
            modes = modes, ports = ports, windowsPrinters = printers, networkPrinters = nets,
            kitchenMode = dev.optInt("kMode", 0), kitchenTarget = dev.optString("kTarget", ""), kitchenBaud = dev.optString("kBaud", "9600"),
            customerMode = dev.optInt("cMode", 1), customerTarget = dev.optString("cTarget", ""), customerBaud = dev.optString("cBaud", "9600"),
            paper = dev.optString("paper", "32"), footer = dev.optString("footer", "")
        )
    }

    /**
     * Uses the same key names that parsePrinterState reads, so saved settings round-trip.
     */
    private fun printerDevJson(cfg: PrinterSettings): JSONObject = JSONObject()
        .put("kMode", cfg.kitchenMode).put("kTarget", cfg.kitchenTarget).put("kBaud", cfg.kitchenBaud)
        .put("cMode", cfg.customerMode).put("cTarget", cfg.customerTarget).put("cBaud", cfg.customerBaud)
        .put("paper", cfg.paper).put("footer", cfg.footer)

    /**
     * Each cart line is sent as dish name, quantity and taste only; no prices go up, and the total
     * is read from the reply. requestId is passed through unchanged.
     */
    suspend fun createOrder(
        server: String,
        token: String,
        table: String,
        orderType: String,
        deliveryAddress: String,
        note: String,
        pay: String,
        items: List<CartLine>,
        requestId: String,
        printCustomer: Boolean,
        printKitchen: Boolean,
        unpaid: Boolean = false
    ): CreateOrderResult = withContext(Dispatchers.IO) {
        val arr = JSONArray()
        items.forEach { line ->
            arr.put(JSONObject().put("name", line.dish.name).put("qty", line.qty).put("taste", line.taste))
        }
        val req = JSONObject()
            .put("table", table)
            .put("orderType", orderType)
            .put("deliveryAddress", deliveryAddress)
            .put("note", note)
            .put("pay", pay)
            .put("items", arr)
            .put("requestId", requestId)
            .put("printCustomer", printCustomer)
            .put("printKitchen", printKitchen)
            .put("unpaid", unpaid)
        val json = request(server, "/api/cashier/order/create", "POST", req, token)
        json.ensureOk()
        CreateOrderResult(
            orderNo = json.optString("orderNo"),
            pickupNo = json.optString("pickupNo"),
            total = json.optString("total").toDoubleOrNull() ?: 0.0,
            message = json.optString("msg"),
            printErrors = json.optString("printErrors")
        )
    }

    /** 给已下单但未登记支付的订单结款：登记支付方式并按需补打顾客单。 */
    suspend fun settleOrder(
        server: String,
        token: String,
        orderNo: String,
        pay: String,
        printCustomer: Boolean = true
    ): CreateOrderResult = withContext(Dispatchers.IO) {
        // Only the order number, payment method and print flag are sent.
        val req = JSONObject()
            .put("orderNo", orderNo)
            .put("pay", pay)
            .put("printCustomer", printCustomer)
        val json = request(server, "/api/cashier/order/settle", "POST", req, token)
        json.ensureOk()
        CreateOrderResult(
            orderNo = json.optString("orderNo"),
            pickupNo = json.optString("pickupNo"),
            total = json.optString("total").toDoubleOrNull() ?: 0.0,
            message = json.optString("msg"),
            printErrors = json.optString("printErrors")
        )
    }

    /**
     * All errors are ignored, and the result is either the reply JSON or Unit, hence the Any type.
     */
    suspend fun logout(server: String, token: String): Any = withContext(Dispatchers.IO) {
        try {
            request(server, "/api/cashier/logout", "POST", JSONObject(), token)
        } catch (_: Exception) {
            Unit
        }
    }

    /**
     * Returns -1 when no restart should happen: a blank token, a token equal to the stored one, or
     * the first token ever seen. Otherwise it waits restartAt minus now plus 900 ms, but at least
     * 2200 ms. Examples: restartAt = now + 5000 gives 5900, and a restartAt in the past gives
     * 2200.
     */
    fun restartDelayMs(context: Context, token: String, restartAt: Long): Long {
        val incomingToken = token.trim()
        if (incomingToken.isBlank()) return -1
        val prefs = context.getSharedPreferences("cashier", Context.MODE_PRIVATE)
        val lastToken = prefs.getString("language_restart_token", "").orEmpty()
        if (lastToken == incomingToken) return -1
        // Stored before the first-seen check, so the first token becomes the baseline without
        // triggering a restart.
        prefs.edit().putString("language_restart_token", incomingToken).apply()
        if (lastToken.isBlank()) return -1
        val closeCurrentScreenMs = 2200L
        val delay = restartAt - System.currentTimeMillis() + 900L
        return max(closeCurrentScreenMs, delay)
    }

    /**
     * Normalizes the server on every call, so callers may pass raw user input.
     */
    private fun request(server: String, path: String, method: String, body: JSONObject?, token: String): JSONObject {
        val base = normalize(server)
        val conn = (URL("$base$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 4500
            readTimeout = 20000
            setRequestProperty("Accept", "application/json")
            if (token.isNotBlank()) setRequestProperty("X-Token", token)
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        try {
            if (body != null) {
                // The body must be written before responseCode is read, because reading the code
                // sends the request.
                OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { it.write(body.toString()) }
            }
            val code = conn.responseCode
            // A 2xx response is read from inputStream, anything else from errorStream; a null
            // stream gives "".
            val text = if (code in 200..299) {
                conn.inputStream?.bufferedReader(Charsets.UTF_8)?.use(BufferedReader::readText)
            } else {
                conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use(BufferedReader::readText)
            }.orEmpty()
            val json = try {
                // An empty body becomes {}. On 2xx that reaches the caller, where ensureOk fails
                // with its default message; on an error status it has no "ok" key, so an HTTP
                // error is thrown.
                JSONObject(text.ifBlank { "{}" })
            } catch (_: Exception) {
                // A non-JSON body is replaced by an object that has "ok", so even on an error
                // status this message reaches the caller instead of the HTTP text.
                JSONObject().put("ok", false).put("msg", "终端返回格式错误")
            }
            // HTTP 401, or an explicit "auth": false, throws with the server's message.
            if (code == 401 || (json.has("auth") && !json.optBoolean("auth"))) {
                throw ApiException(json.optString("msg", "登录已过期"))
            }
            // Error responses that carry "ok" are returned so that ensureOk can show the server's
            // message; others report the status code and the first 120 characters of the body.
            if (code !in 200..299 && !json.has("ok")) {
                throw ApiException("HTTP $code ${text.take(120)}")
            }
            return json
        } catch (e: ApiException) {
            // Rethrown as is so that the generic catch below does not rewrap it as a connection
            // failure.
            throw e
        } catch (e: Exception) {
            throw ApiException("连接终端服务器失败：${e.message ?: "网络错误"}")
        } finally {
            // Runs on every path, including thrown exceptions.
            conn.disconnect()
        }
    }

    private fun JSONObject.ensureOk() {
        // A missing "ok" key counts as failure.
        if (!optBoolean("ok")) throw ApiException(optString("msg", "终端操作失败"))
    }

    private fun parseShift(o: JSONObject?): ShiftInfo {
        // A null object or "open": false yields a closed shift with no other fields.
        if (o == null || !o.optBoolean("open")) return ShiftInfo(false)
        return ShiftInfo(true, o.optLong("id"), o.optString("cashier"), o.optString("openedAt"))
    }

    private fun parseOrder(o: JSONObject): CashierOrder {
        val items = mutableListOf<OrderLine>()
        o.optJSONArray("items")?.let { arr ->
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let {
                // Quantity defaults to 1 and price to 0.0 when missing or non-numeric.
                items.add(OrderLine(it.optString("name"), it.optString("price").toDoubleOrNull() ?: 0.0, it.optInt("qty", 1), it.optString("taste")))
            }
        }
        return CashierOrder(
            orderNo = o.optString("orderNo"),
            pickupNo = o.optString("pickupNo"),
            table = o.optString("table"),
            time = o.optString("time"),
            status = o.optString("status"),
            pay = o.optString("pay"),
            total = o.optString("total").toDoubleOrNull() ?: 0.0,
            source = o.optString("source"),
            paymentStatus = o.optString("paymentStatus"),
            note = o.optString("note"),
            items = items
        )
    }

    /**
     * Values are parsed from their string form, with non-numeric ones becoming 0.0; the linked map
     * keeps the order in which keys() returns them.
     */
    private fun parseNumberMap(o: JSONObject?): Map<String, Double> {
        if (o == null) return emptyMap()
        val out = linkedMapOf<String, Double>()
        o.keys().forEach { k -> out[k] = o.optString(k).toDoubleOrNull() ?: 0.0 }
        return out
    }

    /**
     * Local midnight today in the device time zone, for example "2024-05-01 00:00:00" in the
     * yyyy-MM-dd HH:mm:ss pattern.
     */
    fun todayFrom(): String {
        val c = Calendar.getInstance()
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0)
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(c.time)
    }

    /**
     * Moves to the next day before zeroing the time; together with todayFrom it spans exactly one
     * local day.
     */
    fun tomorrow(): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DATE, 1); c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0)
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(c.time)
    }
}

package com.eltaza.cashier

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch

/**
 * The app's whole state and flow: the login screen until a session exists, then CashierShell and
 * its dialogs. A saved token resumes the session on start; testServer fills the server address and
 * autoTest logs in at once with the default account.
 */
@Composable
fun CashierApp(testServer: String, autoTest: Boolean) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("cashier", Context.MODE_PRIVATE) }
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val server = remember { mutableStateOf(prefs.getString("server", "").orEmpty()) }
    val username = remember { mutableStateOf(prefs.getString("username", null) ?: "admin") }
    val password = remember { PasswordState() }
    val token = remember { mutableStateOf(prefs.getString("token", "").orEmpty()) }
    val busy = remember { mutableStateOf(false) }
    val loginError = remember { mutableStateOf<String?>(null) }
    val session = remember { mutableStateOf<CashierState?>(null) }
    val menu = remember { mutableStateOf<MenuSnapshot?>(null) }
    val restartScheduled = remember { mutableStateOf(false) }
    val showShiftPrompt = remember { mutableStateOf(false) }
    val screen = remember { ScreenState() }
    val search = remember { SearchState() }
    val selectedCategory = remember { SelectedCategoryState() }
    val cart = remember { mutableStateOf(emptyList<CartLine>()) }
    val table = remember { TableState() }
    val orderType = remember { OrderTypeState() }
    val address = remember { AddressState() }
    val note = remember { NoteState() }
    val pay = remember { PayState() }
    val printCustomer = remember { PrintCustomerState() }
    val printKitchen = remember { PrintKitchenState() }
    val requestId = remember { RequestIdState() }
    val orders = remember { mutableStateOf<List<CashierOrder>?>(null) }
    val report = remember { mutableStateOf<ReportSummary?>(null) }
    val dataLoading = remember { mutableStateOf(false) }
    val refreshTick = remember { mutableIntStateOf(0) }
    val tasteDish = remember { mutableStateOf<Dish?>(null) }
    val orderResult = remember { mutableStateOf<CreateOrderResult?>(null) }
    val refundTarget = remember { mutableStateOf<CashierOrder?>(null) }
    val settleTarget = remember { mutableStateOf<CashierOrder?>(null) }

    LaunchedEffect(Unit) {
        if (testServer.isNotBlank()) server.value = testServer
        if (autoTest) {
            username.value = "admin"
            password.value = "123456"
            loginFromForm(server, username, password, context, busy, loginError, snackbar, restartScheduled, token, session, menu, prefs, showShiftPrompt)
        } else if (token.value.isNotBlank()) {
            // Resumes the saved session without the password; a token the terminal refuses ends it.
            busy.value = true
            try {
                enterSession(context, restartScheduled, server, token, session, menu, showShiftPrompt)
            } catch (_: Exception) {
                clearLogin(prefs, session, token, password, loginError)
                loginError.value = "登录已过期，请重新登录"
            } finally {
                busy.value = false
            }
        }
    }
    val current = session.value
    // The terminal's state (shift, language, restart) is read again every 15 s while signed in.
    DisposableEffect(current != null) {
        val handler = Handler(Looper.getMainLooper())
        val poll = object : Runnable {
            override fun run() {
                scope.launch {
                    try {
                        applyState(context, restartScheduled, session, CashierApi.state(server.value, token.value))
                    } catch (_: Exception) {
                    }
                }
                handler.postDelayed(this, 15_000)
            }
        }
        if (current != null) handler.postDelayed(poll, 15_000)
        onDispose { handler.removeCallbacks(poll) }
    }
    LaunchedEffect(screen.value, refreshTick.intValue, current != null) {
        when (screen.value) {
            "orders" -> loadOrdersAction(snackbar, session, dataLoading, server, token, orders)
            "report" -> loadReportAction(snackbar, session, dataLoading, server, token, report)
        }
    }
    if (current == null) {
        LoginScreen(
            server.value, username.value, password.value, busy.value, loginError.value.orEmpty(),
            { server.value = it }, { username.value = it }, { password.value = it },
            { scope.launch { discoverServer(busy, loginError, server) } },
            { scope.launch { loginFromForm(server, username, password, context, busy, loginError, snackbar, restartScheduled, token, session, menu, prefs, showShiftPrompt) } }
        )
        return
    }

    val currentMenu = menu.value ?: MenuSnapshot(emptyList(), emptyList())
    // Sold-out dishes stay hidden unless the terminal wants them shown.
    val filtered = currentMenu.dishes.filter { dish ->
        (dish.stock != 0 || dish.showWhenSoldOut) &&
            (selectedCategory.value == "全部" || dish.category == selectedCategory.value) &&
            dish.name.contains(search.value.trim(), ignoreCase = true)
    }
    // The same dish with the same taste adds up on one line.
    fun addDish(dish: Dish, taste: String) {
        val same = { line: CartLine -> line.dish.name == dish.name && line.taste == taste }
        cart.value = if (cart.value.any(same)) cart.value.map { if (same(it)) it.copy(qty = it.qty + 1) else it } else cart.value + CartLine(dish, 1, taste)
    }
    suspend fun placeOrder(unpaid: Boolean) {
        val problem = when {
            session.value?.shift?.open != true -> "请先开班"
            cart.value.isEmpty() -> "购物车为空"
            orderType.value == "外卖" && address.value.isBlank() -> "请输入外卖收货地址"
            else -> null
        }
        if (problem != null) return snackbar.showCashierSnackbar(problem)
        busy.value = true
        val message = try {
            val delivery = orderType.value == "外卖"
            val result = CashierApi.createOrder(
                server.value, token.value, if (delivery) "" else table.value, orderType.value, if (delivery) address.value else "",
                note.value, pay.value, cart.value, requestId.value, printCustomer.value, printKitchen.value, unpaid
            )
            orderResult.value = result
            cart.value = emptyList()
            table.value = ""
            address.value = ""
            note.value = ""
            requestId.value = RequestIdState().value
            // The terminal took the stock: show what is left.
            runCatching { menu.value = CashierApi.menu(server.value, token.value) }
            when {
                result.printErrors.isNotBlank() -> (if (unpaid) "订单已提交；打印提示：" else "收款成功，打印提示：") + result.printErrors
                unpaid -> "订单已提交，尚未结账"
                else -> "收款成功"
            }
        } catch (e: Exception) {
            e.message ?: "下单失败"
        } finally {
            busy.value = false
        }
        snackbar.showCashierSnackbar(message)
    }

    CashierShell(
        state = current,
        token = token.value,
        screen = screen.value,
        snackbar = snackbar,
        orders = orders.value.orEmpty(),
        summary = report.value,
        menu = currentMenu,
        filteredDishes = filtered,
        selectedCategory = selectedCategory.value,
        search = search.value,
        cart = cart.value,
        table = table.value,
        orderType = orderType.value,
        address = address.value,
        note = note.value,
        pay = pay.value,
        printCustomer = printCustomer.value,
        printKitchen = printKitchen.value,
        busy = busy.value,
        dataLoading = dataLoading.value,
        onScreen = { screen.value = it },
        onCategory = { selectedCategory.value = it },
        onSearch = { search.value = it },
        onDish = { dish ->
            // A sold-out dish that is shown cannot be ordered.
            if (dish.stock != 0) {
                if (dish.tastes.isEmpty()) addDish(dish, "") else tasteDish.value = dish
            }
        },
        onQty = { line, qty -> cart.value = if (qty <= 0) cart.value - line else cart.value.map { if (it == line) it.copy(qty = qty) else it } },
        onRemove = { line -> cart.value = cart.value - line },
        onTable = { table.value = it },
        onOrderType = { orderType.value = it },
        onAddress = { address.value = it },
        onNote = { note.value = it },
        onPay = { pay.value = it },
        onPrintCustomer = { printCustomer.value = it },
        onPrintKitchen = { printKitchen.value = it },
        onPlaceOrder = { scope.launch { placeOrder(unpaid = true) } },
        onPaidOrder = { scope.launch { placeOrder(unpaid = false) } },
        onRefreshOrders = { scope.launch { loadOrdersAction(snackbar, session, dataLoading, server, token, orders) } },
        onRefreshReport = { scope.launch { loadReportAction(snackbar, session, dataLoading, server, token, report) } },
        onRefund = { refundTarget.value = it },
        onSettle = { settleTarget.value = it },
        onLogout = LogoutAction { scope.launch { logoutAction(token, server, prefs, session, password, loginError) } },
        onOpenShiftClick = OpenShiftClickAction { showShiftPrompt.value = true },
        onShiftAction = { cash, open -> scope.launch { performShiftAction(cash, open, snackbar, busy, server, token, session, showShiftPrompt) } }
    )
    tasteDish.value?.let { dish ->
        TasteDialog(dish, { tasteDish.value = null }) { taste ->
            addDish(dish, taste)
            tasteDish.value = null
        }
    }
    if (showShiftPrompt.value) {
        ShiftDialog(busy.value, current.shift, { showShiftPrompt.value = false }) { cash, open ->
            scope.launch { performShiftFromPromptAction(cash, open, snackbar, busy, server, token, session, showShiftPrompt) }
        }
    }
    orderResult.value?.let { result ->
        OrderSuccessDialog(result, { orderResult.value = null }) {
            orderResult.value = null
            screen.value = "orders"
        }
    }
    refundTarget.value?.let { order ->
        RefundDialog(order, { refundTarget.value = null }) { amount, reason ->
            scope.launch { submitRefund(snackbar, order, amount, reason, busy, server, token, refundTarget, refreshTick) }
        }
    }
    settleTarget.value?.let { order ->
        SettleOrderDialog(order, { settleTarget.value = null }) { selectedPay ->
            scope.launch { settleOrderAction(order, selectedPay, snackbar, busy, server, token, settleTarget, refreshTick) }
        }
    }
}

/**
 * Logs in with the form's values, saves server, account and token in the "cashier" preferences and
 * enters the session. A refusal shows the terminal's message in the status line.
 */
suspend fun performLogin(
    context: Context,
    busy: MutableState<Boolean>,
    loginError: MutableState<String?>,
    snackbar: SnackbarHostState,
    restartScheduled: MutableState<Boolean>,
    server: MutableState<String>,
    token: MutableState<String>,
    session: MutableState<CashierState?>,
    menu: MutableState<MenuSnapshot?>,
    prefs: SharedPreferences,
    showShiftPrompt: MutableState<Boolean>,
    serverValue: String,
    username: String,
    password: String,
) {
    val base = CashierApi.normalize(serverValue)
    if (base.isBlank()) {
        loginError.value = "请输入终端服务器地址"
        return
    }
    busy.value = true
    loginError.value = null
    try {
        token.value = CashierApi.login(base, username.trim(), password)
        server.value = base
        prefs.edit().putString("server", base).putString("username", username.trim()).putString("token", token.value).apply()
        enterSession(context, restartScheduled, server, token, session, menu, showShiftPrompt)
    } catch (e: Exception) {
        loginError.value = e.message?.takeIf { it.isNotBlank() } ?: "登录失败"
    } finally {
        busy.value = false
    }
}

/** Reads the terminal's state and menu; with no open shift the shift prompt opens. */
private suspend fun enterSession(
    context: Context,
    restartScheduled: MutableState<Boolean>,
    server: MutableState<String>,
    token: MutableState<String>,
    session: MutableState<CashierState?>,
    menu: MutableState<MenuSnapshot?>,
    showShiftPrompt: MutableState<Boolean>,
) {
    val state = CashierApi.state(server.value, token.value)
    menu.value = CashierApi.menu(server.value, token.value)
    applyState(context, restartScheduled, session, state)
    showShiftPrompt.value = !state.shift.open
}

/**
 * Takes the terminal's language, and schedules one restart of the activity when its restart token
 * is new (see CashierApi.restartDelayMs).
 */
private fun applyState(context: Context, restartScheduled: MutableState<Boolean>, session: MutableState<CashierState?>, state: CashierState) {
    CashierUiLang.set(state.lang)
    session.value = state
    val delayMs = CashierApi.restartDelayMs(context, state.restartToken, state.restartAt)
    if (delayMs >= 0 && !restartScheduled.value) {
        restartScheduled.value = true
        Handler(Looper.getMainLooper()).postDelayed({ (context as? Activity)?.recreate() }, delayMs)
    }
}

/** Opens (with the float) or closes (with the counted cash) the shift. */
suspend fun performShift(
    snackbar: SnackbarHostState,
    busy: MutableState<Boolean>,
    server: MutableState<String>,
    token: MutableState<String>,
    session: MutableState<CashierState?>,
    showShiftPrompt: MutableState<Boolean>,
    cash: String,
    open: Boolean,
) {
    busy.value = true
    val message = try {
        val shift = if (open) {
            CashierApi.openShift(server.value, token.value, cash)
        } else {
            CashierApi.closeShift(server.value, token.value, cash)
            ShiftInfo(false)
        }
        session.value = session.value?.copy(shift = shift)
        showShiftPrompt.value = false
        if (open) "开班成功" else "交班完成"
    } catch (e: Exception) {
        e.message ?: "操作失败"
    } finally {
        busy.value = false
    }
    snackbar.showCashierSnackbar(message)
}

/** Today's orders, from midnight to midnight. */
suspend fun loadOrders(
    snackbar: SnackbarHostState,
    session: MutableState<CashierState?>,
    dataLoading: MutableState<Boolean>,
    server: MutableState<String>,
    token: MutableState<String>,
    orders: MutableState<List<CashierOrder>?>,
) = loadToday(snackbar, session, dataLoading, orders, "订单读取失败") { from, to -> CashierApi.orders(server.value, token.value, from, to) }

/** Today's sales report. */
suspend fun loadReport(
    snackbar: SnackbarHostState,
    session: MutableState<CashierState?>,
    dataLoading: MutableState<Boolean>,
    server: MutableState<String>,
    token: MutableState<String>,
    report: MutableState<ReportSummary?>,
) = loadToday(snackbar, session, dataLoading, report, "报表读取失败") { from, to -> CashierApi.report(server.value, token.value, from, to) }

/** Loads today's data (from midnight to midnight) while signed in; a failure goes to the snackbar. */
private suspend fun <T> loadToday(
    snackbar: SnackbarHostState,
    session: MutableState<CashierState?>,
    dataLoading: MutableState<Boolean>,
    target: MutableState<T?>,
    failure: String,
    fetch: suspend (String, String) -> T,
) {
    if (session.value == null) return
    dataLoading.value = true
    val error = try {
        target.value = fetch(CashierApi.todayFrom(), CashierApi.tomorrow())
        null
    } catch (e: Exception) {
        e.message ?: failure
    } finally {
        dataLoading.value = false
    }
    error?.let { snackbar.showCashierSnackbar(it) }
}

/** Forgets the saved token and the session; server and account stay for the next login. */
fun clearLogin(
    prefs: SharedPreferences,
    session: MutableState<CashierState?>,
    token: MutableState<String>,
    password: MutableState<String>,
    loginError: MutableState<String?>,
) {
    prefs.edit().remove("token").apply()
    session.value = null
    token.value = ""
    password.value = ""
    loginError.value = null
}

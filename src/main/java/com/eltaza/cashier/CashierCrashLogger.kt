package com.eltaza.cashier

import android.content.Context
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps the last crash report in its own SharedPreferences so that the next start can show it.
 */
object CashierCrashLogger {
    private const val PREFS = "cashier_crash"
    private const val KEY = "report"

    /** Writes at once (commit), since the process may be about to end. */
    fun save(context: Context, thread: Thread, error: Throwable) {
        val report = listOf(
            CashierUiLang.localize("时间：") + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()),
            CashierUiLang.localize("线程：") + thread.name,
            CashierUiLang.localize("设备：") + "${Build.MANUFACTURER} ${Build.MODEL} · Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
            CashierUiLang.localize("应用版本：1.0.7"),
            "",
            error.stackTraceToString()
        ).joinToString("\n")
        prefs(context).edit().putString(KEY, report).commit()
    }

    /** The saved report, or "" when there is none. */
    fun recent(context: Context): String = prefs(context).getString(KEY, "").orEmpty()

    fun clear(context: Context) {
        prefs(context).edit().remove(KEY).commit()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}

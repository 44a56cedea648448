/*
 * Starts the cashier app. It first adjusts window insets and keyboard resizing, then asks
 * CashierCrashLogger for a stored report. If a report exists, or if setting the Compose content
 * throws, it shows a plain view-based screen instead. That screen holds the report in scrollable,
 * selectable monospace text, with buttons to copy it or to clear it and recreate the activity.
 * Otherwise the test_server and auto_test intent extras go to CashierApp, laid out right-to-left
 * or left-to-right according to CashierUiLang.language.
 */
package com.eltaza.cashier

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.view.WindowCompat

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    try {
      // Any failure here is swallowed, so window setup cannot stop the crash check or the UI
      // below.
      WindowCompat.setDecorFitsSystemWindows(window, true)
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    } catch (_: Throwable) {
    }
    // A saved crash from an earlier start is shown instead of the normal UI
    val previous = CashierCrashLogger.recent(this)
    // Returning skips setContent, so the Compose UI is not built while a report is stored.
    if (previous.isNotBlank()) { showCrashReport(previous); return }
    // A missing extra becomes an empty string, and a missing auto_test becomes false.
    val testServer = intent.getStringExtra("test_server").orEmpty()
    val autoTest = intent.getBooleanExtra("auto_test", false)
    try {
      setContent { MaterialTheme { CompositionLocalProvider(LocalLayoutDirection provides if (I18n.isRtl(CashierUiLang.language)) LayoutDirection.Rtl else LayoutDirection.Ltr) { CashierApp(testServer, autoTest) } } }
    } catch (error: Throwable) {
      CashierCrashLogger.save(this, Thread.currentThread(), error)
      // If the logger returns a blank report, this error's own stack trace is shown instead.
      val report = CashierCrashLogger.recent(this).ifBlank { error.stackTraceToString() }
      showCrashReport(report)
    }
  }

  private fun showCrashReport(report: String) {
    val density = resources.displayMetrics.density
    // Sizes are given in dp and converted to pixels; at density 2.0, for example, 18 dp gives 36
    // px.
    val padding = (18 * density).toInt()
    val root = LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      setPadding(padding, padding, padding, padding)
      setBackgroundColor(Color.rgb(245, 246, 248))
    }
    root.addView(TextView(this).apply { text = "收银端启动异常"; textSize = 22f; setTextColor(Color.rgb(226, 1, 3)) })
    root.addView(TextView(this).apply { text = "请复制或截图下面的完整错误信息，发给厂家定位。"; textSize = 14f; setTextColor(Color.rgb(70, 75, 85)); setPadding(0, (10 * density).toInt(), 0, (10 * density).toInt()) })
    val reportView = TextView(this).apply { text = report; textSize = 11f; setTextColor(Color.rgb(32, 36, 43)); setTextIsSelectable(true); typeface = Typeface.MONOSPACE; setPadding((10 * density).toInt(), (10 * density).toInt(), (10 * density).toInt(), (10 * density).toInt()); setBackgroundColor(Color.WHITE) }
    // A height of 0 with weight 1 lets the scroll area fill the space between the header texts and
    // the buttons.
    root.addView(ScrollView(this).apply { addView(reportView) }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
    root.addView(Button(this).apply { text = "复制错误信息"; setOnClickListener { val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager; clipboard.setPrimaryClip(ClipData.newPlainText("收银端错误信息", report)) } })
    // The report is cleared before recreate(); otherwise onCreate would find the same report and
    // show this screen again.
    root.addView(Button(this).apply { text = "清除错误并重新打开"; setOnClickListener { CashierCrashLogger.clear(this@MainActivity); recreate() } })
    setContentView(root)
  }
}

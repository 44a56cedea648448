/*
 * A login form that holds no state of its own. Server address, account, password, busy flag and
 * message all arrive as parameters, and each edit or button press goes back through a callback, so
 * the caller owns every value. Sizes come from cashierLayoutProfile together with a separate
 * narrow check for widths under 420dp. While busy is true, discovery and login are disabled, their
 * labels change and a spinner is drawn over the form. A non-blank error string appears as a
 * message line whose colour depends on its prefix.
 */
package com.eltaza.cashier

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each text field shows exactly the value passed in, so the caller must feed every onServer,
 * onUsername and onPassword result back into the matching parameter, or typing will have no
 * visible effect; the server text is not checked here.
 */
@Composable
fun LoginScreen(
    server: String,
    username: String,
    password: String,
    busy: Boolean,
    error: String,
    onServer: (String) -> Unit,
    onUsername: (String) -> Unit,
    onPassword: (String) -> Unit,
    onDiscover: () -> Unit,
    onLogin: () -> Unit
) {
    // BoxWithConstraints supplies the maxWidth and maxHeight used for sizing, and it lets the
    // spinner sit as a sibling layered above the scrolling column.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFD90002), cashierDarkRed)))
    ) {
        // Only the profile's compact, short and wide flags are read here; compact or short drops
        // the outer padding from 24dp to 12dp.
        val layout = cashierLayoutProfile(maxWidth, maxHeight)
        // The narrow flag is independent of the profile, e.g. a 400dp-wide screen is narrow and
        // gets the 58dp badge unless short also holds.
        val narrow = maxWidth < 420.dp
        // Because padding comes after verticalScroll, it lies inside the scrolled content, and the
        // card can still be reached on screens too short to fit it.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(if (layout.compact || layout.short) 12.dp else 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // In this chain short wins over narrow, so a screen that is both gets 52dp.
                Box(
                    Modifier.size(if (layout.short) 52.dp else if (narrow) 58.dp else 70.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color.White.copy(alpha = 0.18f)),
                    contentAlignment = Alignment.Center
                ) {
                    AutoText("收", color = Color.White, fontSize = if (layout.short) 28.sp else if (narrow) 31.sp else 38.sp, fontWeight = FontWeight.Black)
                }
                Column(Modifier.padding(start = if (narrow) 10.dp else 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    AutoText(
                        "自助点餐收银端",
                        color = Color.White,
                        fontSize = when {
                            // The branches are tested in order, so a screen that is both short and
                            // wide gets 23sp, not 34sp.
                            layout.short -> 23.sp
                            layout.wide -> 34.sp
                            narrow -> 24.sp
                            else -> 28.sp
                        },
                        fontWeight = FontWeight.Black,
                        maxLines = 1
                    )
                    // The subtitle is dropped only when narrow and short hold together; either
                    // flag alone keeps it.
                    if (!(narrow && layout.short)) {
                        AutoText(
                            "ANDROID CASHIER · 同一门店数据库",
                            color = Color.White.copy(alpha = 0.76f),
                            fontSize = if (narrow) 10.sp else 13.sp,
                            letterSpacing = if (narrow) 0.sp else 1.sp,
                            maxLines = 1
                        )
                    }
                }
            }
            Spacer(Modifier.height(if (layout.short) 12.dp else 28.dp))
            // widthIn(max = 560.dp) placed before fillMaxWidth caps the card on wide screens while
            // still filling narrower ones.
            Card(
                modifier = Modifier.widthIn(max = 560.dp).fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 10.dp)
            ) {
                Column(Modifier.padding(if (narrow) 16.dp else 22.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    AutoText("连接终端服务器", color = cashierText, fontSize = 22.sp, fontWeight = FontWeight.Black)
                    AutoText("自动搜索同一 WiFi 下的自助点餐机，也可手动填写 IP。", color = cashierSub, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp, bottom = 18.dp))
                    OutlinedTextField(
                        value = server,
                        onValueChange = onServer,
                        label = { Text("终端服务器地址") },
                        placeholder = { Text("例如 192.168.1.20:19090，也可只填 IP") },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.fillMaxWidth()
                    )
                    Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // weight(1f) gives the button all the row width left over after the status
                        // label is measured.
                        GhostButton("自动搜索", Modifier.weight(1f), enabled = !busy, onClick = onDiscover)
                        // While busy this label shows the connecting text in place of the UDP port
                        // note.
                        AutoText(if (busy) "正在连接…" else "UDP 19091", color = cashierSub, fontSize = 12.sp, modifier = Modifier.align(Alignment.CenterVertically))
                    }
                    OutlinedTextField(
                        value = username,
                        onValueChange = onUsername,
                        label = { Text("员工账号") },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp)
                    )
                    // PasswordVisualTransformation masks only what is drawn; onPassword still
                    // receives the plain text.
                    OutlinedTextField(
                        value = password,
                        onValueChange = onPassword,
                        label = { Text("员工密码") },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp)
                    )
                    // A blank error hides the line. A message starting with 已发现 is shown green and
                    // any other in red, so reporting a discovery result through this parameter
                    // relies on that prefix.
                    if (error.isNotBlank()) {
                        AutoText(error, color = if (error.startsWith("已发现")) cashierGreen else cashierRed, fontSize = 13.sp, modifier = Modifier.padding(top = 12.dp), textAlign = TextAlign.Start)
                    }
                    // Because height(54.dp) comes before padding(top = 14.dp), the 14dp gap is
                    // taken out of the 54dp, leaving 40dp for the button itself.
                    CashierButton(
                        if (busy) "登录中…" else "登录收银端",
                        onClick = onLogin,
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth().height(54.dp).padding(top = 14.dp)
                    )
                    AutoText(
                        "默认账号 admin，默认密码 123456",
                        color = cashierSub,
                        fontSize = 12.sp,
                        modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
                        textAlign = TextAlign.Center
                    )
                }
            }
            // This gap matches the one above the card: 10dp on short screens, 20dp otherwise.
            Spacer(Modifier.height(if (layout.short) 10.dp else 20.dp))
            AutoText(
                "订单、菜单、退款、报表与自助点餐机共用终端数据库",
                color = Color.White.copy(alpha = 0.72f),
                fontSize = if (narrow) 10.sp else 12.sp,
                textAlign = TextAlign.Center
            )
        }
        // The spinner is declared after the column, so it is drawn on top, pinned to the box's
        // top-end corner, and does not scroll with the form.
        if (busy) {
            CircularProgressIndicator(
                color = Color.White,
                modifier = Modifier.align(Alignment.TopEnd).padding(if (layout.compact) 12.dp else 28.dp)
            )
        }
    }
}

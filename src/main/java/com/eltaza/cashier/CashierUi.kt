package com.eltaza.cashier

import android.graphics.BitmapFactory
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL
import java.util.Locale

internal val cashierRed = Color(0xFFE20103)
internal val cashierDarkRed = Color(0xFF7E0001)
internal val cashierPage = Color(0xFFF5F6F8)
internal val cashierText = Color(0xFF20242B)
internal val cashierSub = Color(0xFF5B616C)
internal val cashierGreen = Color(0xFF16803C)
internal val cashierOrange = Color(0xFFCE6900)
internal val cashierBorder = Color(0xFFE3E6EB)

/** Amounts in yuan with two decimals, e.g. ¥12.50. */
internal fun money(value: Double): String = String.format(Locale.CHINA, "¥%.2f", value)

/** Compact below 600dp, side by side from 840dp, short below 600dp high. */
internal fun cashierLayoutProfile(maxWidth: Dp, maxHeight: Dp) = CashierLayoutProfile(
    compact = maxWidth < 600.dp,
    wide = maxWidth >= 840.dp,
    short = maxHeight < 600.dp,
    pagePadding = if (maxWidth < 600.dp) 8.dp else 12.dp
)

internal fun cashierCartWidth(maxWidth: Dp): Dp = (maxWidth * 0.38f).coerceIn(320.dp, 440.dp)

/** Text in the current language: every shown string passes through CashierUiLang.localize. */
@Composable
internal fun AutoText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) {
    Text(
        CashierUiLang.localize(text), modifier, color, fontSize, fontWeight = fontWeight, letterSpacing = letterSpacing,
        textAlign = textAlign, overflow = overflow, maxLines = maxLines
    )
}

/** One line kept between minWidth and maxWidth (in sp, so it grows with the font scale); bold when selected. */
@Composable
internal fun AutoMaxText(text: String, minWidth: TextUnit, maxWidth: TextUnit, selected: Boolean, fontSize: TextUnit = TextUnit.Unspecified) {
    val density = LocalDensity.current
    AutoText(
        text,
        Modifier.widthIn(min = with(density) { minWidth.toDp() }, max = with(density) { maxWidth.toDp() }),
        fontSize = fontSize,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

@Composable
internal fun CashierButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    Button(onClick, modifier, enabled, RoundedCornerShape(10.dp), ButtonDefaults.buttonColors(containerColor = cashierRed)) {
        AutoText(text, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

@Composable
internal fun GhostButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    OutlinedButton(
        onClick, modifier, enabled, RoundedCornerShape(10.dp), ButtonDefaults.outlinedButtonColors(contentColor = cashierRed),
        border = BorderStroke(1.dp, if (enabled) cashierRed else cashierBorder)
    ) {
        AutoText(text, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** White rounded card on the grey page. */
@Composable
internal fun PageCard(modifier: Modifier = Modifier, padding: Dp = 14.dp, content: @Composable () -> Unit) {
    Surface(modifier, RoundedCornerShape(16.dp), Color.White, border = BorderStroke(1.dp, cashierBorder)) {
        Box(Modifier.padding(padding)) { content() }
    }
}

/** A page's title card; the link on the right (e.g. refresh) is off while loading. */
@Composable
internal fun PageHeader(kicker: String, title: String, body: String, linkText: String, loading: Boolean, enabled: Boolean, onClick: () -> Unit) {
    PageCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                AutoText(kicker, color = cashierRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                AutoText(title, color = cashierText, fontSize = 22.sp, fontWeight = FontWeight.Black)
                AutoText(body, color = cashierSub, fontSize = 13.sp)
            }
            GhostButton(linkText, enabled = enabled && !loading, onClick = onClick)
        }
    }
}

@Composable
internal fun WarningCard(title: String, message: String, hint: String) {
    PageCard(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            AutoText(title, color = cashierRed, fontSize = 16.sp, fontWeight = FontWeight.Black)
            if (message.isNotBlank()) AutoText(message, color = cashierText, fontSize = 13.sp)
            AutoText(hint, color = cashierSub, fontSize = 12.sp)
        }
    }
}

@Composable
internal fun StatusPill(text: String, color: Color) {
    Surface(shape = RoundedCornerShape(50), color = color.copy(alpha = 0.12f)) {
        AutoText(text, Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun CashierFilterText(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected, onClick, label = { AutoText(label, fontSize = 13.sp) }, colors = cashierChipColors())
}

/** The whole row toggles, so the label is the switch's name. */
@Composable
internal fun CashierSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AutoText(label, Modifier.weight(1f), color = cashierText, fontSize = 14.sp)
        Switch(checked, null, colors = SwitchDefaults.colors(checkedTrackColor = cashierRed))
    }
}

@Composable
internal fun EmptyState(title: String, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        AutoText(title, color = cashierSub, fontSize = 14.sp)
    }
}

@Composable
internal fun CategoryChip(title: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected, onClick, label = { AutoText(title, fontSize = 12.sp, maxLines = 1) }, colors = cashierChipColors())
}

@Composable
internal fun cashierFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = cashierRed,
    unfocusedBorderColor = cashierBorder,
    focusedContainerColor = Color.White,
    unfocusedContainerColor = Color.White,
    cursorColor = cashierRed
)

@Composable
internal fun cashierChipColors(): SelectableChipColors = FilterChipDefaults.filterChipColors(
    containerColor = Color.White,
    labelColor = cashierText,
    selectedContainerColor = cashierRed,
    selectedLabelColor = Color.White
)

/**
 * The dish's picture from the terminal (an absolute URL or a path on the terminal); a plain
 * placeholder while it loads, when there is none or when it cannot be read.
 */
@Composable
internal fun RemoteDishImage(server: String, image: String, name: String, modifier: Modifier = Modifier) {
    val bitmap by produceState<ImageBitmap?>(null, server, image) {
        if (image.isNotBlank()) value = withContext(Dispatchers.IO) {
            val url = if (image.startsWith("http")) image else CashierApi.normalize(server) + "/" + image.trimStart('/')
            try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
            } catch (_: Exception) {
                null
            }
        }
    }
    val loaded = bitmap
    if (loaded != null) {
        Image(loaded, name, modifier, contentScale = ContentScale.Crop)
    } else {
        Box(modifier.background(Color(0xFFFBE9E9), RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
            AutoText("菜", color = cashierRed, fontSize = 22.sp, fontWeight = FontWeight.Black)
        }
    }
}

/**
 * The dish grid. Compact grids use smaller gaps; stacking when compact keeps the caller's column
 * count, otherwise columns adapt to the width.
 */
@Composable
internal fun DishGrid(
    dishes: List<Dish>,
    server: String,
    modifier: Modifier = Modifier,
    columns: Int,
    stackWhenCompact: Boolean,
    compact: Boolean,
    content: @Composable (Dish) -> Unit
) {
    if (dishes.isEmpty()) {
        EmptyState("没有符合条件的菜品", modifier)
        return
    }
    val gap = if (compact) 6.dp else 10.dp
    LazyVerticalGrid(
        if (compact && stackWhenCompact) GridCells.Fixed(columns) else GridCells.Adaptive(140.dp),
        modifier,
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalArrangement = Arrangement.spacedBy(gap)
    ) {
        items(dishes, key = { "$server|${it.category}|${it.name}" }) { content(it) }
    }
}

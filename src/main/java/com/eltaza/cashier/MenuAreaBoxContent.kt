/*
 * Renders the cashier's menu panel: a header with dish counts, a search field, a category strip
 * and either an empty notice or a dish grid. Search text and the selected category come in as
 * parameters, and user changes go back out through onSearch and onCategory, so the caller owns all
 * state. The grid shows the dishes list as given, and onDish reports a tapped dish.
 */
package com.eltaza.cashier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun BoxWithConstraintsScope.MenuAreaBoxContent(
    search: String,
    onSearch: (String) -> Unit,
    dishes: List<Dish>,
    menu: MenuSnapshot,
    selectedCategory: String?,
    onCategory: (String?) -> Unit,
    server: String,
    onDish: (Dish) -> Unit
) {
    // Narrower screens get smaller dish tiles
    val productMinWidth = if (maxWidth < 520.dp) {
        // maxWidth is the surrounding box's constraint, so a 400dp-wide panel gets 112dp minimum
        // tiles.
        112.dp
    } else if (maxWidth < 900.dp) {
        // For example, 600dp falls here: with 6dp spacing, 4 columns need 4×122+3×6=506dp and 5
        // need 634dp, so the adaptive grid settles on 4 columns.
        122.dp
    } else {
        132.dp
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AutoText(
                text = "点餐菜单",
                color = cashierText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Black
            )
            Spacer(Modifier.width(6.dp))
            // Shows how many of the menu's dishes are in the passed list, such as 5/20 when 5 of
            // 20 remain.
            AutoText(
                text = "${dishes.size}/${menu.dishes.size} 个菜品",
                color = cashierSub,
                fontSize = 9.sp
            )
        }
        // Because padding follows height, the 4dp top gap is taken from inside the fixed 42dp
        // rather than added to it.
        OutlinedTextField(
            value = search,
            onValueChange = onSearch,
            modifier = Modifier
                .fillMaxWidth()
                .height(42.dp)
                .padding(top = 4.dp),
            placeholder = { AutoText("搜索商品或品类") },
            singleLine = true,
            shape = RoundedCornerShape(9.dp),
            textStyle = TextStyle(fontSize = 12.sp)
        )
        // The category items are built from the menu and the current selection; a tap reports a
        // possibly null category through onCategory.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 3.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            content = categoryRowContent(menu, selectedCategory, onCategory)
        )
        // Both branches use weight(1f), so the empty notice and the grid each take the height left
        // below the header, search field and category row.
        if (dishes.isEmpty()) {
            EmptyState(
                title = "没有符合条件的菜品",
                modifier = Modifier.weight(1f)
            )
        } else {
            // Column count is recomputed from productMinWidth whenever maxWidth changes.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(productMinWidth),
                modifier = Modifier
                    .weight(1f)
                    .padding(top = 5.dp),
                contentPadding = PaddingValues(bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                content = dishGridContent(dishes, server, onDish)
            )
        }
    }
}

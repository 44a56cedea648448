/*
 * Adapts a per-item content-type function to the index-based form lazy lists expect.
 */
package com.eltaza.cashier

internal class TargetOptionContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

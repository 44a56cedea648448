/*
 * Content-type function that returns null for every item, giving no distinct types.
 */
package com.eltaza.cashier

internal object TargetOptionNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

/*
 * Turns an item-based content type function into one taking a list index.
 */
package com.dorvaza.ui.main

class ChannelsTabItemsContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}

/*
 * Key function that gives null for any item passed in.
 */
package com.dorvaza.ui.main

object ChannelsTabItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

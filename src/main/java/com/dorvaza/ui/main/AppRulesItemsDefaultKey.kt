/*
 * Key function that returns null for every item, whatever its value.
 */
package com.dorvaza.ui.main

object AppRulesItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

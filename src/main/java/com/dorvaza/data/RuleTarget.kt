/*
 * Pairs a string key with an integer uid as a plain value type.
 */
package com.dorvaza.data

data class RuleTarget(
    val key: String,
    val uid: Int
)

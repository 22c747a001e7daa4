/*
 * Describes an installed app as the routing list shows it; its rule key combines package name and
 * user id, so one package installed for several users gets separate rules.
 */
package com.dorvaza.model

import android.graphics.drawable.Drawable

import com.dorvaza.util.RouteRuleBuilder

data class AppItem(
    val packageName: String,
    val appName: String,
    val icon: Drawable?,
    val uid: Int,
    val targetChannelId: String,
    val isSystemApp: Boolean,
    val userId: Int = 0
) {
    val ruleKey: String get() = RouteRuleBuilder.ruleKey(packageName, userId)
}

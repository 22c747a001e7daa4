/*
 * Builds the list of apps that can be given a route channel by merging three sources into one map:
 * launcher activities, all installed applications, and packages SuHelper reports for secondary
 * users. Each source sits in its own try block, so a failure in one leaves earlier entries in
 * place. The first two sources key by package name and the third by RouteRuleBuilder.ruleKey, and
 * each item's channel is read from currentRules under that same key, falling back to "default".
 */
package com.dorvaza.ui.main

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import com.dorvaza.model.AppItem
import com.dorvaza.util.RouteRuleBuilder
import com.dorvaza.util.SuHelper

/**
 * Sorting compares rule presence before the system flag, so a system app with a rule comes before
 * a user app without one.
 */
internal fun loadInstalledApps(
    pm: PackageManager,
    context: Application,
    currentRules: Map<String, String>
): List<AppItem> {
    // Strategy 1: launcher activity query
    val packages: MutableMap<String, AppItem> = mutableMapOf()
    // Exceptions are swallowed, so a failed query leaves the map empty and the later strategies
    // still run.
    try {
        val launcherIntent = Intent(Intent.ACTION_MAIN, null).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        for (resolveInfo in pm.queryIntentActivities(launcherIntent, 0)) {
            val pkg = resolveInfo.activityInfo.packageName
            // The app's own package is skipped in all three strategies, so it never appears in the
            // list.
            if (pkg == context.packageName) continue
            packages[pkg] = AppItem(
                packageName = pkg,
                appName = resolveInfo.loadLabel(pm).toString(),
                icon = runCatching { resolveInfo.loadIcon(pm) }.getOrNull(),
                uid = resolveInfo.activityInfo.applicationInfo.uid,
                targetChannelId = currentRules[pkg] ?: "default",
                isSystemApp = (resolveInfo.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            )
        }
    } catch (_: Exception) {}

    // Launcher entries take priority. Later sources skip keys already present, which keeps the
    // launcher labels and icons.
    // Strategy 2: getInstalledApplications, for apps without a launcher activity
    try {
        for (app in pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (app.packageName == context.packageName) continue
            if (packages.containsKey(app.packageName)) continue
            packages[app.packageName] = AppItem(
                packageName = app.packageName,
                appName = runCatching { pm.getApplicationLabel(app).toString() }.getOrNull() ?: app.packageName,
                icon = runCatching { pm.getApplicationIcon(app) }.getOrNull(),
                uid = app.uid,
                targetChannelId = currentRules[app.packageName] ?: "default",
                isSystemApp = (app.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            )
        }
    } catch (_: Exception) {}

    // Strategy 3: apps installed in secondary users, keyed by their per-user rule key
    try {
        for (profile in SuHelper.listSecondaryUserInstalls()) {
            for ((pkg, uid) in profile.packageUids) {
                if (pkg == context.packageName) continue
                val ruleKey = RouteRuleBuilder.ruleKey(pkg, profile.userId)
                // A package installed for user 10 gets its own entry under its rule key, so its
                // rule can differ from the primary-user copy.
                if (packages.containsKey(ruleKey)) continue

                // Looks up the primary entry by plain package name to reuse its label, icon and
                // system flag, so a user-10 copy of an app labelled "Maps" shows as "Maps (10)".
                val primary = packages[pkg]
                val baseName = primary?.appName ?: pkg
                packages[ruleKey] = AppItem(
                    packageName = pkg,
                    appName = "$baseName (${profile.userId})",
                    icon = primary?.icon,
                    uid = uid.toInt(),
                    targetChannelId = currentRules[ruleKey] ?: "default",
                    isSystemApp = primary?.isSystemApp ?: false,
                    userId = profile.userId
                )
            }
        }
    } catch (_: Exception) {
    }

    // Apps with a rule first, then user apps before system apps, then by name
    return packages.values
        .sortedWith(compareByDescending<AppItem> { it.targetChannelId != "default" }.thenBy { it.isSystemApp }.thenBy { it.appName.lowercase() })
}

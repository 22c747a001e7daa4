/*
 * Runs shell commands as root through su and builds on them: it syncs the saved routing rules into
 * kernel ip rules, lists the apps of secondary users, reads the properties the module publishes
 * and collects diagnostics. Every command runs as a separate su process. executeCommand returns
 * null for any failure, so callers read null as "not available". Rule syncs are serialized with
 * syncMutex, because each sync deletes and re-adds every rule at one priority.
 */
package com.dorvaza.util

import android.content.Context

import com.dorvaza.R
import com.dorvaza.data.RouteConfigProvider
import com.dorvaza.data.RuleTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/** Runs commands in the root shell `su`. */
object SuHelper {
    /** Held by every sync, so only one runs at a time. */
    val syncMutex = Mutex()

    /** The apps installed in one secondary user: package name to uid. */
    data class UserInstalls(val userId: Int, val packageUids: Map<String, Long>)

    /** Runs cmd through su; its output, or null when su is missing or the command fails. */
    fun executeCommand(cmd: String): String? = runCatching {
        // stderr is merged into stdout, so error text appears in the output; the output is read in
        // full before waitFor, so the child can't block on a full pipe.
        val process = ProcessBuilder("su", "-c", cmd).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        // A non-zero exit code gives null even when there was output.
        if (process.waitFor() == 0) out else null
    }.getOrNull()

    suspend fun syncAllRouteRules(context: Context): Boolean =
        withContext(Dispatchers.IO) { syncAllRouteRulesLocked(context) }

    /** Replaces the kernel rules with those of the saved rules; call with syncMutex held. */
    fun syncAllRouteRulesInternal(context: Context): Boolean {
        // Only keys mapped to a real channel become rules.
        val rules = RouteConfigProvider.getRules(context).filterValues { it != "default" }
        // Asked through su only when a rule key is not a package of user 0.
        val secondary by lazy {
            listSecondaryUserInstalls().flatMap { user ->
                user.packageUids.map { (pkg, uid) -> RouteRuleBuilder.ruleKey(pkg, user.userId) to uid.toInt() }
            }.toMap()
        }
        // Each key is first looked up as a package of this user through PackageManager; only when
        // that fails is the lazy secondary-user map built. So a key like "com.a@10" costs one su
        // listing, while plain package names cost none. Keys that resolve to no uid are dropped,
        // so their old rules are only deleted.
        val targets = rules.keys.mapNotNull { key ->
            val uid = runCatching { context.packageManager.getApplicationInfo(key, 0).uid }.getOrNull() ?: secondary[key]
            uid?.let { RuleTarget(key, it) }
        }
        // The commands are joined with &&, so the chain stops at the first failing add and the
        // sync reports false. Two targets give "while ... done && ip rule add uidrange 10123-10123
        // lookup wlan0 priority 12000 && ...". With no targets, the command only deletes the old
        // rules.
        return executeCommand(RouteRuleBuilder.buildCommands(targets, rules).joinToString(" && ")) != null
    }

    fun listSecondaryUserInstalls(): List<UserInstalls> {
        val users = executeCommand("pm list users") ?: return emptyList()
        // User ids are taken from the "UserInfo{10:" entries of pm list users; user 0 is excluded
        // because its packages are resolved through PackageManager.
        return Regex("""UserInfo\{(\d+):""").findAll(users).map { it.groupValues[1].toInt() }.filter { it != 0 }
            .map { user ->
                val out = executeCommand("pm list packages -U --user $user").orEmpty()
                // When a user's package listing fails, orEmpty keeps that user with no packages
                // instead of dropping the user.
                UserInstalls(user, Regex("""package:(\S+) uid:(\d+)""").findAll(out)
                    .associate { it.groupValues[1] to it.groupValues[2].toLong() })
            }.toList()
    }

    /** The beacon that the module publishes in system_server, null when there is none. */
    fun readModuleBeacon(): ModuleBeacon? =
        executeCommand("getprop sys.multiroute.beacon")?.let { ModuleBeacon.parse(it) }

    /** The pid that an older module version records, null when there is none. */
    fun readLegacyMarkerPid(): Int? = executeCommand("getprop sys.multiroute.marker")?.trim()?.toIntOrNull()

    /** Whether pid is system_server, from its cmdline; null when that can't be read. */
    fun isSystemServer(pid: Int): Boolean? =
        executeCommand("cat /proc/$pid/cmdline")?.substringBefore('\u0000')?.trim()?.let { it == "system_server" }

    fun getDiagnosticInfo(context: Context): DiagnosticInfo {
        val rules = executeCommand("ip rule show")
        // ip rule show starts each line with the rule's priority followed by a colon, so only this
        // app's rules at 12000 are kept.
        val ownRules = rules?.lines()?.filter { it.startsWith("${RouteRuleBuilder.RULE_PRIORITY}:") }.orEmpty()
        val keep = executeCommand("getprop sys.multiroute.keep_slave_wifi")?.trim() == "1"
        // /proc/net/dev begins with two header lines, and every later line starts with "name:";
        // lines without a colon give an empty name and are dropped.
        val ifaces = executeCommand("cat /proc/net/dev")?.lines()?.drop(2)
            ?.mapNotNull { line -> line.substringBefore(':', "").trim().ifEmpty { null } }
        // Root counts as granted when "id" runs through su with exit code 0.
        return DiagnosticInfo(
            rootState = context.getString(if (executeCommand("id") != null) R.string.diag_root_granted else R.string.diag_root_missing),
            kernelRules = if (ownRules.isEmpty()) context.getString(R.string.diag_no_kernel_rules) else ownRules.joinToString("\n"),
            keepAlive = context.getString(if (keep) R.string.diag_keepalive_on else R.string.diag_keepalive_off),
            interfaces = ifaces?.joinToString(", ") ?: context.getString(R.string.diag_ifaces_failed)
        )
    }

    /**
     * Blank logcat output is treated the same as a failed logcat command.
     */
    fun getDiagnosticLogs(context: Context): String =
        executeCommand("logcat -d")?.ifBlank { null } ?: context.getString(R.string.diag_no_logcat)
}

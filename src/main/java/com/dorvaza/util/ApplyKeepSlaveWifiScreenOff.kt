/*
 * Saves the keep-slave-Wi-Fi choice, mirrors it as "1"/"0" into a runtime and a persistent system
 * property through the root shell, writes the inverse flag to a system setting, then broadcasts a
 * change intent. It returns true without checking whether the shell commands succeeded.
 */
package com.dorvaza.util

import android.content.Context
import android.content.Intent
import android.provider.Settings

import com.dorvaza.data.RouteConfigProvider

fun applyKeepSlaveWifiScreenOff(context: Context, enabled: Boolean): Boolean {
    RouteConfigProvider.setKeepSlaveWifiScreenOff(context, enabled)

    val flagValue = if (enabled) "1" else "0"
    SuHelper.executeCommand("setprop sys.multiroute.keep_slave_wifi $flagValue")
    SuHelper.executeCommand("setprop persist.multiroute.keep_slave_wifi $flagValue")

    // The setting stores the opposite sense: enabled writes 0, disabled writes 1.
    val slaveAutoDisable = if (enabled) 0 else 1
    // A thrown exception counts as false, like a refused write, so the root-shell fallback runs.
    val ok = runCatching {
        Settings.System.putInt(
            context.contentResolver,
            "test_wifi_slave_auto_disable",
            slaveAutoDisable
        )
    }.getOrDefault(false)
    // Writing the setting directly may be refused; fall back to the root shell.
    if (!ok) {
        SuHelper.executeCommand("settings put system test_wifi_slave_auto_disable $slaveAutoDisable")
    }

    // Broadcast failures are swallowed.
    runCatching {
        context.sendBroadcast(Intent("com.dorvaza.ACTION_KEEPALIVE_CHANGED"))
    }

    return true
}

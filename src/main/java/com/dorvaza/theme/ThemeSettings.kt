/*
 * Keeps the theme mode and the dynamic-color flag as Compose state, backed by a private "theme"
 * preferences file. Until load runs, the defaults are in effect: follow the system, with no
 * dynamic color. save writes both values and then updates the state, so every observer recomposes.
 */
package com.dorvaza.theme

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The saved theme choice; the app's theme reads it, so a change shows at once. */
object ThemeSettings {
    const val MODE_SYSTEM = 0
    const val MODE_LIGHT = 1
    const val MODE_DARK = 2

    var mode by mutableIntStateOf(MODE_SYSTEM)
        private set
    var dynamicColor by mutableStateOf(false)
        private set

    private fun prefs(context: Context) = context.getSharedPreferences("theme", Context.MODE_PRIVATE)

    fun load(context: Context) {
        mode = prefs(context).getInt("mode", MODE_SYSTEM)
        dynamicColor = prefs(context).getBoolean("dynamic_color", false)
    }

    /**
     * Each default keeps the other current value, so save(ctx, mode = MODE_DARK) leaves
     * dynamicColor unchanged.
     */
    fun save(context: Context, mode: Int = this.mode, dynamicColor: Boolean = this.dynamicColor) {
        prefs(context).edit().putInt("mode", mode).putBoolean("dynamic_color", dynamicColor).apply()
        this.mode = mode
        this.dynamicColor = dynamicColor
    }
}

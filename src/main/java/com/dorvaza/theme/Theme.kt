/*
 * Wraps content in a Material 3 theme whose light or dark mode and palette come from
 * ThemeSettings; because those values are Compose state, changing them recomposes every caller at
 * once.
 */
package com.dorvaza.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun MultiRouteTheme(content: @Composable () -> Unit) {
    val dark = when (ThemeSettings.mode) {
        ThemeSettings.MODE_LIGHT -> false
        ThemeSettings.MODE_DARK -> true
        else -> isSystemInDarkTheme()
    }
    val context = LocalContext.current
    // Wallpaper-based dynamic colors exist only from Android 12 (S); on older versions the
    // dynamicColor flag is ignored and the stock scheme is used.
    val colors = when {
        ThemeSettings.dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> darkColorScheme()
        else -> lightColorScheme()
    }
    MaterialTheme(colorScheme = colors, content = content)
}

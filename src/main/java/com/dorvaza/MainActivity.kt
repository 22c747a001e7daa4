/*
 * Prepares the activity by applying the saved app language and loading theme settings before
 * setContent, so the first composed frame already uses them.
 */
package com.dorvaza

import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.app.LocaleManager
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import com.dorvaza.data.RouteConfigProvider
import com.dorvaza.theme.ThemeSettings

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applySavedLanguage()
        ThemeSettings.load(this)
        enableEdgeToEdge()

        setContent { MainNavigation() }
    }

    private fun applySavedLanguage() {
        // Per-app locales through LocaleManager need API 33; earlier versions keep the system
        // language.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val tags = RouteConfigProvider.getLanguage(this)
        // An empty saved value resets the app to the system locale.
        getSystemService(LocaleManager::class.java)?.applicationLocales =
            if (tags.isEmpty()) LocaleList.getEmptyLocaleList()
            else LocaleList.forLanguageTags(tags)
    }

}

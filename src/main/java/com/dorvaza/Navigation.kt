/*
 * Hosts the Compose navigation: a back stack that starts at Main, a display that renders the top
 * key, and back presses that pop one entry.
 */
package com.dorvaza

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.dorvaza.ui.main.MainScreen
import kotlinx.serialization.Serializable

@Composable
fun MainNavigation() {

    val backStack = rememberNavBackStack(Main)

    NavDisplay(
        backStack = backStack,
        onBack = { backStack.removeLastOrNull() },
        entryProvider = entryProvider {
            // MainScreen pushes any NavKey it receives, but Main is the only key with an entry
            // here.
            entry<Main> { MainScreen(onNavigate = { backStack.add(it) }, modifier = Modifier.fillMaxSize()) }
        },
    )
}

@Serializable
data object Main : NavKey

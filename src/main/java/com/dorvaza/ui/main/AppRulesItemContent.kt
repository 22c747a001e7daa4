/*
 * Renders one app rules row for a list index, reading selection state from uiState and sending
 * taps and long presses to the view model.
 */
package com.dorvaza.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorvaza.model.AppItem

class AppRulesItemContent(
    private val items: List<AppItem>,
    private val uiState: MainUiState,
    private val viewModel: MainScreenViewModel
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val app = items[index]
        val channels = uiState.channels
        val isSelectionMode = uiState.isSelectionMode
        val isSelected = uiState.selectedRuleKeys.contains(app.ruleKey)
        val onSelect = remember(viewModel, app) {
            { viewModel.toggleSelectApp(app.ruleKey) }
        }
        // A tap toggles selection while selection mode is on, otherwise it opens the app's sheet;
        // keying on uiState rebuilds the lambda when the state object changes.
        val onClick = remember(uiState, viewModel, app) {
            {
                if (uiState.isSelectionMode) {
                    viewModel.toggleSelectApp(app.ruleKey)
                } else {
                    viewModel.openAppSheet(app)
                }
            }
        }
        // A long press enters selection mode with this app, or just toggles it if selection mode
        // is already on.
        val onLongClick = remember(uiState, viewModel, app) {
            {
                if (!uiState.isSelectionMode) {
                    viewModel.enterSelectionMode(app.ruleKey)
                } else {
                    viewModel.toggleSelectApp(app.ruleKey)
                }
            }
        }
        AppItemRow(app, channels, isSelectionMode, isSelected, onSelect, onClick, onLongClick)
    }
}

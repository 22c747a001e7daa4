/*
 * Renders one channel card for a list index, passing the test result stored under the channel's id
 * and a click that opens that channel's detail.
 */
package com.dorvaza.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorvaza.model.NetworkChannel

class ChannelsTabItemContent(
    private val items: List<NetworkChannel>,
    private val uiState: MainUiState,
    private val viewModel: MainScreenViewModel
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val ch = items[index]
        // Null when no test result is stored for this id.
        val testResult = uiState.testResults[ch.id]
        val onClick = remember(viewModel, ch) {
            { viewModel.selectChannelForDetail(ch) }
        }

        ChannelDetailCard(ch, testResult, onClick)
    }
}

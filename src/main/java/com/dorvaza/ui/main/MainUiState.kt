/*
 * Holds an immutable snapshot of everything the main screen draws. The view model replaces it
 * through copy for each change, so the fields of other features keep their values. Each dialog is
 * open exactly while its field (detailChannel, sheetRuleKeys, diagnosticInfo) is non-null.
 */
package com.dorvaza.ui.main

import com.dorvaza.model.AppItem
import com.dorvaza.model.NetworkChannel
import com.dorvaza.util.DiagnosticInfo
import com.dorvaza.util.ModuleState

data class MainUiState(
    val channels: List<NetworkChannel> = emptyList(),
    /** Egress test result by channel id. */
    val testResults: Map<String, String> = emptyMap(),
    val detailChannel: NetworkChannel? = null,
    val apps: List<AppItem> = emptyList(),
    val isSelectionMode: Boolean = false,
    val selectedRuleKeys: Set<String> = emptySet(),
    /** Rule keys that the open channel sheet assigns; null while it is closed. */
    val sheetRuleKeys: Set<String>? = null,
    val moduleState: ModuleState? = null,
    val diagnosticInfo: DiagnosticInfo? = null,
    val diagnosticLogs: String? = null,
    val keepSlaveWifi: Boolean = false,
    val testUrl: String = "",
    /** A string resource that tells the outcome of the last action. */
    val message: Int? = null
)

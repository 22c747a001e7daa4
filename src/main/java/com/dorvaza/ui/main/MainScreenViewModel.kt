/*
 * Holds the main screen's state in one MutableStateFlow and runs every slow step (network listing,
 * root shell commands, egress tests) on Dispatchers.IO in viewModelScope. Results are written back
 * with update, so concurrent jobs replace only their own fields. A connectivity callback is
 * registered at creation and removed in onCleared, and it reloads the channels whenever a network
 * appears, disappears or changes its link properties. Rule edits are saved to preferences first,
 * then shown in the app list, and then pushed to the kernel by syncRules.
 */
package com.dorvaza.ui.main

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import com.dorvaza.BuildConfig
import com.dorvaza.R
import com.dorvaza.data.RouteConfigProvider
import com.dorvaza.model.AppItem
import com.dorvaza.model.NetworkChannel
import com.dorvaza.util.ModuleStateEvaluator
import com.dorvaza.util.NetworkUtils
import com.dorvaza.util.SuHelper
import com.dorvaza.util.applyKeepSlaveWifiScreenOff

class MainScreenViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application
    /**
     * The settings the screen shows are read synchronously during construction, so the first state
     * already contains them.
     */
    private val state = MutableStateFlow(
        MainUiState(
            keepSlaveWifi = RouteConfigProvider.getKeepSlaveWifiScreenOff(app),
            testUrl = RouteConfigProvider.getTestUrl(app)
        )
    )
    val uiState: StateFlow<MainUiState> = state

    private val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = onNetworkChange()
        override fun onLost(network: Network) = onNetworkChange()
        override fun onLinkPropertiesChanged(network: Network, lp: android.net.LinkProperties) = onNetworkChange()
    }

    /**
     * The initial loads start as separate jobs, so they can finish in any order, each filling only
     * its own field.
     */
    init {
        // Each callback only launches a background job and returns at once.
        connectivity.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
        refreshChannels()
        loadApps()
        loadModuleState()
    }

    override fun onCleared() {
        connectivity.unregisterNetworkCallback(networkCallback)
    }

    /**
     * Jobs are cancelled together with viewModelScope when the view model is cleared; an exception
     * thrown inside block is not caught here.
     */
    private fun background(block: suspend () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) { block() }
    }

    fun refreshChannels() = background {
        val channels = activeChannelsOnRefresh(app)
        state.update { it.copy(channels = channels) }
    }

    private fun onNetworkChange() = background {
        val channels = activeChannelsOnNetworkChange(app)
        state.update { it.copy(channels = channels) }
    }

    fun selectChannelForDetail(ch: NetworkChannel?) = state.update { it.copy(detailChannel = ch) }

    /**
     * The channel list and URL are taken once at the start, and channels are tested one after
     * another; each test can wait up to its 5-second connect and read timeouts. The result map
     * replaces the old one, so results for channels that have gone are dropped.
     */
    fun testChannels() = background {
        val url = state.value.testUrl
        val results = state.value.channels.associate { it.id to NetworkUtils.testEgress(app, it, url) }
        state.update { it.copy(testResults = results) }
    }

    fun loadApps() = background {
        val apps = loadInstalledApps(app.packageManager, app, RouteConfigProvider.getRules(app))
        state.update { it.copy(apps = apps) }
    }

    fun openAppSheet(app: AppItem) = state.update { it.copy(sheetRuleKeys = setOf(app.ruleKey)) }

    /**
     * The sheet receives a snapshot of the current selection.
     */
    fun openBatchSheet() = state.update { it.copy(sheetRuleKeys = it.selectedRuleKeys) }

    fun closeSheet() = state.update { it.copy(sheetRuleKeys = null) }

    fun enterSelectionMode(ruleKey: String) =
        state.update { it.copy(isSelectionMode = true, selectedRuleKeys = setOf(ruleKey)) }

    /**
     * Toggling works as a set flip: with {a, b} selected, toggling b gives {a}, and toggling c
     * gives {a, b, c}.
     */
    fun toggleSelectApp(ruleKey: String) = state.update {
        val keys = if (ruleKey in it.selectedRuleKeys) it.selectedRuleKeys - ruleKey else it.selectedRuleKeys + ruleKey
        it.copy(selectedRuleKeys = keys)
    }

    fun exitSelectionMode() = state.update { it.copy(isSelectionMode = false, selectedRuleKeys = emptySet()) }

    /** Saves channelId for every app of the open sheet, shows it on their rows, then syncs. */
    fun assignChannel(channelId: String) {
        // Nothing happens when no sheet is open.
        val keys = state.value.sheetRuleKeys ?: return
        // The rules are saved before the UI update and before syncRules, so the sync sees the new
        // rules.
        RouteConfigProvider.setRules(app, keys, channelId)
        // The app list is patched in memory rather than reloaded; assigning also closes the sheet
        // and leaves selection mode.
        state.update { s ->
            s.copy(
                apps = s.apps.map { if (it.ruleKey in keys) it.copy(targetChannelId = channelId) else it },
                sheetRuleKeys = null,
                isSelectionMode = false,
                selectedRuleKeys = emptySet()
            )
        }
        syncRules()
    }

    fun syncRules() = background {
        val ok = syncRouteRules(app)
        // The new message replaces any earlier one, and reports only whether the sync succeeded.
        state.update { it.copy(message = if (ok) R.string.vm_sync_ok else R.string.vm_sync_failed) }
    }

    fun loadModuleState() = background {
        val beacon = SuHelper.readModuleBeacon()
        val markerPid = SuHelper.readLegacyMarkerPid()
        // ownerIsSystemServer checks the beacon's pid when there is a beacon and the legacy marker
        // pid otherwise; it stays null when neither exists or when /proc can't be read.
        val inputs = ModuleStateEvaluator.Inputs(
            beacon = beacon,
            legacyMarkerPid = markerPid,
            installedVersionCode = BuildConfig.VERSION_CODE.toLong(),
            installedBuildId = BuildConfig.HOOK_BUILD_ID,
            nowElapsedMs = SystemClock.elapsedRealtime(),
            ownerIsSystemServer = (beacon?.systemServerPid ?: markerPid)?.let { SuHelper.isSystemServer(it) }
        )
        state.update { it.copy(moduleState = ModuleStateEvaluator.evaluate(inputs)) }
    }

    fun openDiagnostics() = background {
        val info = loadDiagnosticInfo(app)
        state.update { it.copy(diagnosticInfo = info) }
    }

    fun viewLogs() = background {
        val logs = loadDiagnosticLogs(this)
        state.update { it.copy(diagnosticLogs = logs) }
    }

    /**
     * Both fields are cleared, so reopening the dialog does not show logs from an earlier visit.
     */
    fun closeDiagnostics() = state.update { it.copy(diagnosticInfo = null, diagnosticLogs = null) }

    /**
     * The state and the message change only after applyKeepSlaveWifiScreenOff returns, so the
     * switch shows the old value until then.
     */
    fun setKeepSlaveWifi(enabled: Boolean) = background {
        applyKeepSlaveWifiScreenOff(app, enabled)
        state.update { it.copy(keepSlaveWifi = enabled, message = if (enabled) R.string.vm_keep_on else R.string.vm_keep_off) }
    }

    /**
     * This runs on the caller's thread; apply returns without waiting for the disk write, and the
     * state updates at once.
     */
    fun setTestUrl(url: String) {
        RouteConfigProvider.setTestUrl(app, url)
        state.update { it.copy(testUrl = url) }
    }
}

/*
 * Draws the app's main screen: a tab row that switches between channels, per-app routing and
 * settings. Each tab renders from one MainUiState snapshot and calls MainScreenViewModel for every
 * user action. Data flows one way: the view model's StateFlow is collected into uiState, and
 * clicks go back into the view model, which updates the flow and triggers recomposition. The
 * channel detail, channel picker and diagnostics dialogs are shown while their state field is
 * non-null and close when it is set back to null. The language and theme settings bypass the view
 * model and write their preferences directly.
 */
package com.dorvaza.ui.main

import android.app.Application
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavKey

import com.dorvaza.R
import com.dorvaza.data.RouteConfigProvider
import com.dorvaza.model.AppItem
import com.dorvaza.model.NetworkChannel
import com.dorvaza.theme.MultiRouteTheme
import com.dorvaza.theme.ThemeSettings
import com.dorvaza.util.ModuleStatus

/**
 * The tab index is the position in this list, and the when in MainScreen maps 0 to channels, 1 to
 * routing and every other index to settings, so the order here must match.
 */
private val tabs = listOf(R.string.tab_channels, R.string.tab_routing, R.string.tab_settings)

@Composable
fun MainScreen(onNavigate: (NavKey) -> Unit, modifier: Modifier = Modifier) {
    // Built from this activity's application, never from a factory cached for an earlier one.
    val application = LocalContext.current.applicationContext as Application
    // viewModel with an initializer creates the view model once per owner and returns the same
    // instance across recompositions and configuration changes.
    val viewModel = viewModel { MainScreenViewModel(application) }
    val uiState by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the selected tab across rotation and process recreation; the screen
    // starts on the channels tab.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // The theme is applied inside the screen, so a theme change made in the settings tab recolors
    // the screen immediately.
    MultiRouteTheme {
        // The bottom bar shows the last action's message resource, and draws nothing while message
        // is null.
        Scaffold(
            modifier = modifier,
            topBar = {
                PrimaryTabRow(selectedTabIndex = tab, modifier = Modifier.statusBarsPadding()) {
                    tabs.forEachIndexed { i, title ->
                        Tab(selected = tab == i, onClick = { tab = i }, text = { Text(stringResource(title)) })
                    }
                }
            },
            bottomBar = {
                uiState.message?.let { Text(stringResource(it), Modifier.navigationBarsPadding().padding(16.dp)) }
            }
        ) { padding ->
            Box(Modifier.padding(padding)) {
                when (tab) {
                    0 -> ChannelsTab(uiState, viewModel)
                    1 -> RoutingTab(uiState, viewModel)
                    else -> SettingsTab(uiState, viewModel)
                }
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
@Composable
internal fun ChannelsTab(uiState: MainUiState, viewModel: MainScreenViewModel) {
    val items = uiState.channels
    Column {
        Row {
            TextButton(onClick = viewModel::refreshChannels) { Text(stringResource(R.string.cd_refresh)) }
            TextButton(onClick = viewModel::testChannels) { Text(stringResource(R.string.ui_test_channels)) }
        }
        // The empty-state text is drawn above the list rather than replacing it; the list then
        // simply has zero items.
        if (items.isEmpty()) Text(stringResource(R.string.ui_no_active_network), Modifier.padding(16.dp))
        LazyColumn {
            items(
                count = items.size,
                key = ChannelsTabItemsKeyFn(ChannelsTabItemsDefaultKey, items) as (Int) -> Any,
                contentType = ChannelsTabItemsContentTypeFn(ChannelsTabItemsDefaultKey, items),
                itemContent = { ChannelsTabItemContent(items, uiState, viewModel)(this, it) }
            )
        }
    }
    // The detail dialog shows while detailChannel is set; dismissing it and pressing Close both
    // clear it through selectChannelForDetail(null). The "none" text is resolved once, so every
    // empty or missing field shows the same placeholder.
    uiState.detailChannel?.let { ch ->
        val none = stringResource(R.string.ui_none)
        AlertDialog(
            onDismissRequest = { viewModel.selectChannelForDetail(null) },
            confirmButton = {
                TextButton(onClick = { viewModel.selectChannelForDetail(null) }) { Text(stringResource(R.string.ui_close)) }
            },
            title = { Text(ch.id) },
            text = {
                Column {
                    Text(stringResource(R.string.ui_iface_type, stringResource(ch.transportRes)))
                    Text(stringResource(R.string.ui_assigned_ips, ch.addresses.joinToString().ifEmpty { none }))
                    // gateway is null when the network has no default route with a gateway.
                    Text(stringResource(R.string.ui_gateway, ch.gateway ?: none))
                    Text(stringResource(R.string.ui_dns_servers, ch.dns.joinToString().ifEmpty { none }))
                    Text(stringResource(R.string.ui_mtu_value, ch.mtu))
                }
            }
        )
    }
}

/** A channel with its interface and egress test result. */
@Composable
fun ChannelDetailCard(ch: NetworkChannel, testResult: String?, onClick: () -> Unit) {
    // Passing onClick to Card makes the whole card the click target.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(8.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(ch.transportRes), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.ui_kernel_iface, ch.id))
            // testResult is null until testChannels has run for this channel id; after that it
            // holds either the answered IP text or an error message.
            Text(testResult ?: stringResource(R.string.ui_not_tested))
        }
    }
}

@Suppress("UNCHECKED_CAST")
@Composable
internal fun RoutingTab(uiState: MainUiState, viewModel: MainScreenViewModel) {
    val items = uiState.apps
    Column {
        // The selection header appears only in selection mode, which enterSelectionMode starts
        // with one key already selected.
        if (uiState.isSelectionMode) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.ui_selected_items, uiState.selectedRuleKeys.size),
                    Modifier.weight(1f).padding(start = 16.dp)
                )
                // The button is disabled when nothing is selected, because openBatchSheet copies
                // selectedRuleKeys into sheetRuleKeys and an empty set would assign nothing.
                TextButton(onClick = viewModel::openBatchSheet, enabled = uiState.selectedRuleKeys.isNotEmpty()) {
                    Text(stringResource(R.string.ui_assign_channel))
                }
                TextButton(onClick = viewModel::exitSelectionMode) { Text(stringResource(R.string.ui_cancel)) }
            }
        }
        LazyColumn {
            items(
                count = items.size,
                key = AppRulesItemsKeyFn(AppRulesItemsDefaultKey, items) as (Int) -> Any,
                contentType = AppRulesItemsContentTypeFn(AppRulesItemsDefaultKey, items),
                itemContent = { AppRulesItemContent(items, uiState, viewModel)(this, it) }
            )
        }
    }
    // The picker is open whenever sheetRuleKeys is non-null, whether for one app or for a batch;
    // choosing any entry calls assignChannel, which also closes the picker.
    if (uiState.sheetRuleKeys != null) {
        AlertDialog(
            onDismissRequest = viewModel::closeSheet,
            confirmButton = { TextButton(onClick = viewModel::closeSheet) { Text(stringResource(R.string.ui_cancel)) } },
            title = { Text(stringResource(R.string.ui_choose_target_channel)) },
            text = {
                Column {
                    // Choosing "default" removes the saved rule for the chosen keys instead of
                    // storing a channel.
                    TextButton(onClick = { viewModel.assignChannel("default") }) {
                        Text(stringResource(R.string.ui_default_no_routing))
                    }
                    // Only channels that are active right now are offered; a rule that points at
                    // an interface that has gone away is still shown on the app row as offline.
                    for (ch in uiState.channels) {
                        TextButton(onClick = { viewModel.assignChannel(ch.id) }) { Text(ch.id) }
                    }
                }
            }
        )
    }
}

/** One app with its icon, package and the channel it is routed to. */
@Composable
fun AppItemRow(
    app: AppItem,
    channels: List<NetworkChannel>,
    isSelectionMode: Boolean,
    isSelected: Boolean,
    onSelect: () -> Unit,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    // The label is chosen as follows: "default" shows the no-routing text, an id that matches an
    // active channel shows the id, and any other id is shown as offline. For example, target
    // "wlan1" with only "wlan0" active gives the offline text with "wlan1".
    val channel = when {
        app.targetChannelId == "default" -> stringResource(R.string.ui_default_no_routing)
        channels.any { it.id == app.targetChannelId } -> app.targetChannelId
        else -> stringResource(R.string.ui_channel_offline_short, app.targetChannelId)
    }
    // Both tap and long press are passed to the caller; the row itself keeps no selection state.
    Row(
        Modifier.fillMaxWidth().combinedClickable(onLongClick = onLongClick, onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // onCheckedChange ignores the new value and calls onSelect, leaving the caller to toggle
        // the selection.
        if (isSelectionMode) Checkbox(checked = isSelected, onCheckedChange = { onSelect() })
        // The drawable is rasterized to a 96 by 96 pixel bitmap and then drawn at 40dp; apps
        // without an icon show no image.
        app.icon?.let { Image(it.toBitmap(96, 96).asImageBitmap(), null, Modifier.size(40.dp)) }
        Column(Modifier.padding(start = 12.dp)) {
            Text(app.appName)
            Text(app.packageName, style = MaterialTheme.typography.bodySmall)
            Text(channel, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
internal fun SettingsTab(uiState: MainUiState, viewModel: MainScreenViewModel) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(stringResource(R.string.ui_module_state), style = MaterialTheme.typography.titleMedium)
        // moduleState is null until loadModuleState finishes, and a null status selects the
        // checking text.
        val module = uiState.moduleState
        Text(
            stringResource(
                when (module?.status) {
                    null -> R.string.ui_checking_module
                    ModuleStatus.NOT_ACTIVE -> R.string.module_status_not_active
                    ModuleStatus.LEGACY_UNVERIFIED -> R.string.module_status_legacy
                    ModuleStatus.ACTIVE -> R.string.module_status_active
                    ModuleStatus.PARTIAL -> R.string.module_status_partial
                    ModuleStatus.OUTDATED -> R.string.module_status_outdated
                    ModuleStatus.STALE -> R.string.module_status_stale
                }
            )
        )
        module?.let { Text(it.detailLabel(context)) }
        Row {
            TextButton(onClick = viewModel::openDiagnostics) { Text(stringResource(R.string.diag_title)) }
            TextButton(onClick = viewModel::syncRules) { Text(stringResource(R.string.ui_force_resync)) }
        }
        SwitchRow(R.string.settings_keep_slave_wifi, uiState.keepSlaveWifi, viewModel::setKeepSlaveWifi)

        Text(stringResource(R.string.settings_language), style = MaterialTheme.typography.titleMedium)
        // The language is read straight from preferences rather than from uiState; it is read
        // again after each change, when the activity is recreated.
        val language = RouteConfigProvider.getLanguage(context)
        // An empty tag means follow the system, which matches the "" default of getLanguage.
        for ((tag, label) in listOf("" to R.string.settings_follow_system, "en" to R.string.settings_language_en, "zh" to R.string.settings_language_zh)) {
            ChoiceRow(label, language == tag) {
                RouteConfigProvider.setLanguage(context, tag)
                // The tag is saved first and the activity is then recreated; when no activity is
                // available, only the save happens.
                activity?.recreate()
            }
        }

        Text(stringResource(R.string.settings_theme), style = MaterialTheme.typography.titleMedium)
        for ((mode, label) in listOf(
            ThemeSettings.MODE_SYSTEM to R.string.settings_follow_system,
            ThemeSettings.MODE_LIGHT to R.string.settings_theme_light,
            ThemeSettings.MODE_DARK to R.string.settings_theme_dark
        )) {
            // ThemeSettings.save updates Compose state, so the radio buttons and MultiRouteTheme
            // recompose without recreating the activity.
            ChoiceRow(label, ThemeSettings.mode == mode) { ThemeSettings.save(context, mode = mode) }
        }
        SwitchRow(R.string.settings_dynamic_color, ThemeSettings.dynamicColor) { ThemeSettings.save(context, dynamicColor = it) }

        // Keying on uiState.testUrl resets the field to the saved value whenever that value
        // changes; otherwise, unsaved edits survive rotation.
        var url by rememberSaveable(uiState.testUrl) { mutableStateOf(uiState.testUrl) }
        OutlinedTextField(url, { url = it }, label = { Text(stringResource(R.string.ui_target_url)) }, singleLine = true)
        // The URL is trimmed before it is saved; an empty field is saved as "".
        TextButton(onClick = { viewModel.setTestUrl(url.trim()) }) { Text(stringResource(R.string.ui_save_apply)) }
    }

    // The dialog shows while diagnosticInfo is set; closeDiagnostics clears the info and the logs
    // together.
    uiState.diagnosticInfo?.let { info ->
        AlertDialog(
            onDismissRequest = viewModel::closeDiagnostics,
            confirmButton = { TextButton(onClick = viewModel::closeDiagnostics) { Text(stringResource(R.string.ui_close)) } },
            dismissButton = { TextButton(onClick = viewModel::viewLogs) { Text(stringResource(R.string.ui_view_log)) } },
            title = { Text(stringResource(R.string.diag_title)) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    Text(stringResource(R.string.diag_root_state, info.rootState))
                    Text(stringResource(R.string.diag_sec_kernel), style = MaterialTheme.typography.titleSmall)
                    Text(info.kernelRules)
                    Text(stringResource(R.string.diag_keepalive, info.keepAlive))
                    Text(stringResource(R.string.diag_sec_ifaces), style = MaterialTheme.typography.titleSmall)
                    Text(info.interfaces)
                    // The logcat section appears only after View log has loaded the logs.
                    uiState.diagnosticLogs?.let {
                        Text(stringResource(R.string.diag_sec_logcat), style = MaterialTheme.typography.titleSmall)
                        Text(it)
                    }
                }
            }
        )
    }
}

@Composable
private fun ChoiceRow(label: Int, selected: Boolean, onClick: () -> Unit) {
    // The whole row is selectable, and the RadioButton gets a null onClick, so it takes no clicks
    // of its own and each tap is handled once.
    Row(Modifier.fillMaxWidth().selectable(selected, onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = null)
        Text(stringResource(label))
    }
}

@Composable
private fun SwitchRow(label: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    // toggleable passes the flipped value to onChange, and the Switch with a null onCheckedChange
    // only displays it, so a tap anywhere on the row toggles once.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(label), Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

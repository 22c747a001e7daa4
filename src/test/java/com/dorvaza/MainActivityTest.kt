/*
 * Drives MainActivity end to end under Robolectric, arranging device state as files beneath the
 * STUB_STATE directory and through shadows of ConnectivityManager and PackageManager, then
 * launching the activity and acting on its Compose tree. Every test starts from an empty state
 * directory, writes files such as rt_tables, users, packages and props, and then launches through
 * ActivityScenario, optionally opening a tab. Results are checked both on screen and in files the
 * app writes back, such as the rules file that kernelRules reads. Syncing and network callbacks
 * finish asynchronously, so checks poll with await or waitUntil instead of asserting at once.
 */
package com.dorvaza

import android.app.LocaleManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dorvaza.data.RouteConfigProvider
import com.dorvaza.util.ModuleBeacon
import com.dorvaza.util.ModuleStateEvaluator
import com.dorvaza.util.ModuleStatus
import com.dorvaza.util.RouteRuleBuilder
import com.dorvaza.util.SuHelper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** Each job from the start, MainActivity, on the stand-in phone of stubs/ (its state in $STUB_STATE). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The empty rule launches no activity itself, so each test can arrange files and networks
     * first and can launch MainActivity more than once.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val cm = context.getSystemService(ConnectivityManager::class.java)!!
    /**
     * Every path the helpers below take is resolved under this directory, so clearing it resets
     * all device state at once.
     */
    private val device = File(System.getenv("STUB_STATE"))

    /**
     * Runs once per test method; a test that loops over several arrangements must call it again
     * itself, as the module-state test does.
     */
    @Before fun setUp() {
        device.deleteRecursively()
        device.mkdirs()
    }

    /**
     * Parent directories are created first, so nested paths such as props/x or proc/1234/cmdline
     * can be written directly.
     */
    private fun write(path: String, text: String) = File(device, path).run { parentFile!!.mkdirs(); writeText(text) }
    /**
     * A missing file reads as empty text, so an unwritten props flag or rules file compares as no
     * value rather than throwing.
     */
    private fun read(path: String) = File(device, path).takeIf { it.exists() }?.readText().orEmpty()
    /**
     * Blank lines are dropped and order is ignored, so the comparison holds whatever order the
     * rules are written in.
     */
    private fun kernelRules() = read("rules").lines().filter { it.isNotBlank() }.toSet()
    /**
     * For uid 10101 and table wlan0 this gives the priority, a colon and a tab, then "from all
     * uidrange 10101-10101 lookup wlan0", a single-uid range.
     */
    private fun rule(uid: Int, table: String) = "${RouteRuleBuilder.RULE_PRIORITY}:\tfrom all uidrange $uid-$uid lookup $table"

    /**
     * The scenario is returned so callers can close it with use; the tab is clicked only after
     * launch, when the tab row is composed.
     */
    private fun launch(tab: String? = null) = ActivityScenario.launch(MainActivity::class.java).also {
        if (tab != null) compose.onNodeWithText(tab).performClick()
    }

    /**
     * Polls for up to ten seconds until at least one matching node exists; it fails the test if
     * none appears in that time.
     */
    private fun await(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Taps a choice in the open dialog. */
    private fun choose(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    /** Adds a network with an interface, as a phone has it; the stand-in's ip knows its table. */
    private fun addNetwork(netId: Int, iface: String, transport: Int): Network {
        val network = ShadowNetwork.newInstance(netId)
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
        shadowOf(cm).setLinkProperties(network, LinkProperties().apply {
            interfaceName = iface
            addLinkAddress(LinkAddress("10.0.$netId.2/24"))
        })
        // Appending the interface name gives it a routing table; an interface missing from
        // rt_tables has none.
        write("rt_tables", read("rt_tables") + iface + "\n")
        return network
    }

    /** Three apps of user 0, Notes also in user 10, Maps routed to the offline wlan1 and wlan0 up. */
    private fun installApps() {
        // Each uid is passed as the app uid in user 0; the same apps get their package names from
        // the label, e.g. Notes becomes com.example.notes.
        for ((uid, label) in listOf(10101 to "Notes", 10102 to "Mail", 10103 to "Maps")) {
            val pkg = "com.example." + label.lowercase()
            shadowOf(context.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; this.uid = uid; nonLocalizedLabel = label }
            })
        }
        write("users", "10:Work\n")
        // 1010101 is the user-10 uid of Notes, 10 times 100000 plus 10101, and it is the uid the
        // expected wlan0 rule for "Notes (10)" uses.
        write("packages/10", "com.example.notes 1010101\n")
        addNetwork(100, "wlan0", NetworkCapabilities.TRANSPORT_WIFI)
        // Overwrites the file addNetwork has just appended to, so wlan0 is listed once and wlan1
        // has a table although no network carries it.
        write("rt_tables", "wlan0\nwlan1\n")
        // Maps is saved on wlan1 before launch; since no network has wlan1, the Routing tab shows
        // it as offline.
        RouteConfigProvider.setRules(context, listOf("com.example.maps"), "wlan1")
    }

    /** The start: README's start command runs this test, which prints what the screen shows. */
    @Test fun opensMainScreenWithItsTabs() {
        launch().use {
            for (tab in listOf("Channels", "Routing", "Settings")) compose.onNodeWithText(tab).assertExists()
            println(compose.onRoot().printToString())
        }
    }

    @Test fun channelsFollowNetworkChangesAndOpenTheirDetail() {
        addNetwork(100, "wlan0", NetworkCapabilities.TRANSPORT_WIFI)
        launch().use {
            await("Interface: wlan0")
            val cellular = addNetwork(101, "rmnet0", NetworkCapabilities.TRANSPORT_CELLULAR)
            // Adding a network to the shadow does not notify the app, so each registered callback
            // is told by hand that rmnet0 became available.
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cellular) }
            await("Interface: rmnet0")
            compose.onNodeWithText("Interface: rmnet0").performClick()
            compose.onNodeWithText("Type: Cellular").assertExists()
            compose.onNodeWithText("Addresses: 10.0.101.2/24").assertExists()
            compose.onNodeWithText("Close").performClick()
            compose.onNodeWithText("Type: Cellular").assertDoesNotExist()
        }
    }

    @Test fun egressTestFetchesTheSavedUrlThroughEachChannel() {
        // Port 0 binds any free port, which is read back below to build the saved URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = "203.0.113.7\n".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        addNetwork(100, "wlan0", NetworkCapabilities.TRANSPORT_WIFI)
        launch("Settings").use {
            compose.onNodeWithText("Egress test URL").performScrollTo().performTextReplacement("http://127.0.0.1:${server.address.port}/ip")
            compose.onNodeWithText("Save").performScrollTo().performClick()
            compose.onNodeWithText("Channels").performClick()
            // Waiting for "Not tested" makes sure the Channels list has rendered before the test
            // button is tapped.
            await("Not tested")
            compose.onNodeWithText("Test egress").performClick()
            await("203.0.113.7")
            // With the server stopped, the second test of the same URL has nothing to connect to
            // and must report a failure.
            server.stop(0)
            compose.onNodeWithText("Test egress").performClick()
            await("Connection failed", substring = true)
        }
    }

    @Test fun assignsOneAppThenASelectionAndSyncsTheKernelRules() {
        installApps()
        launch("Routing").use {
            await("Notes (10)")
            val rows = compose.onAllNodes(hasClickAction() and hasText("com.example", substring = true)).fetchSemanticsNodes()
            // Rows are sorted by their top edge, so the check is on the order the user sees, not
            // on semantics-tree order.
            val names = rows.sortedBy { it.boundsInRoot.top }.map { it.config[SemanticsProperties.Text].first().text }
            assertEquals(listOf("Maps", "Mail", "Notes", "Notes (10)"), names)
            compose.onNodeWithText("wlan1 (offline)").assertExists()

            compose.onNodeWithText("Notes (10)").performClick()
            choose("wlan0")
            await("Rules synced")
            // Maps keeps its wlan1 rule from installApps while the new assignment adds the user-10
            // rule for Notes.
            assertEquals(setOf(rule(1010101, "wlan0"), rule(10103, "wlan1")), kernelRules())

            // A long click starts multi-selection; the following plain click on Notes adds it,
            // giving two selected rows.
            compose.onNodeWithText("Mail").performTouchInput { longClick() }
            compose.onNodeWithText("Notes").performClick()
            compose.onNodeWithText("2 selected").assertExists()
            compose.onNodeWithText("Assign channel").performClick()
            choose("wlan0")
            compose.onNodeWithText("Maps").performClick()
            // Moving Maps to the default drops its rule, so the expected set holds only the three
            // wlan0 rules.
            choose("Default (no routing)")
            val expected = setOf(rule(1010101, "wlan0"), rule(10101, "wlan0"), rule(10102, "wlan0"))
            // The sync runs in the background, so the rules file is polled until it matches
            // instead of read once.
            compose.waitUntil(10_000) { kernelRules() == expected }
            // The user-10 entry is keyed as package@10, while user-0 entries use the bare package
            // name.
            val saved = mapOf("com.example.notes@10" to "wlan0", "com.example.notes" to "wlan0", "com.example.mail" to "wlan0")
            assertEquals(saved, RouteConfigProvider.getRules(context))
            compose.onNodeWithText("2 selected").assertDoesNotExist()
        }
    }

    @Test fun aFailedSyncIsReported() {
        installApps()
        // Emptying rt_tables after installApps leaves wlan0 without a table, so assigning Mail to
        // it cannot produce a working rule.
        write("rt_tables", "")
        launch("Routing").use {
            await("Mail")
            compose.onNodeWithText("Mail").performClick()
            choose("wlan0")
            await("Rule sync failed")
        }
    }

    @Test fun aSyncWaitsForTheOneBeforeIt() = runBlocking {
        installApps()
        // The test holds the mutex itself, standing in for an earlier sync that has not finished.
        SuHelper.syncMutex.lock()
        val sync = async(Dispatchers.IO) { SuHelper.syncAllRouteRules(context) }
        // After half a second the blocked sync must neither have completed nor written any rule.
        delay(500)
        assertFalse(sync.isCompleted)
        assertEquals(emptySet<String>(), kernelRules())
        SuHelper.syncMutex.unlock()
        assertTrue(withTimeout(10_000) { sync.await() })
        // Only Maps was saved by installApps, so the released sync writes just its wlan1 rule.
        assertEquals(setOf(rule(10103, "wlan1")), kernelRules())
    }

    @Test fun settingsShowTheModuleStateThatTheBeaconGives() {
        // The name is written NUL-terminated, as /proc cmdline files hold it, under pid 1234, the
        // pid the beacons and the marker carry.
        val systemServer = { write("proc/1234/cmdline", "system_server\u0000") }
        val cases = listOf(
            {} to listOf("Not active", "Not loaded in system_server."),
            { write("props/sys.multiroute.beacon", "1234,0,10046,68615c7,3,1,1"); systemServer() } to
                listOf("Active", "3 connectivity hooks, 2 Wi-Fi hooks"),
            { write("props/sys.multiroute.beacon", "1234,0,10040,5d2a0c1,3,1,1"); systemServer() } to
                listOf("Outdated", "Loaded 10040 (5d2a0c1), installed 10046 (68615c7); reboot."),
            { write("props/sys.multiroute.marker", "1234"); systemServer() } to
                listOf("Legacy, unverified", "Only a legacy marker; the process is unverified.")
        )
        // Each case needs its own clean state, so setUp is called again before its files are
        // written and the activity is relaunched.
        for ((arrange, texts) in cases) {
            setUp()
            arrange()
            launch("Settings").use {
                await(texts[0])
                compose.onNodeWithText(texts[1]).assertExists()
            }
        }
    }

    @Test fun moduleStateRules() {
        // The installed version passed below is 2 and this beacon's version code is 1, so a beacon
        // judged in time is OUTDATED.
        val beacon = ModuleBeacon(1234, 200_000, 1, "", 3, 0, 0)
        fun status(beacon: ModuleBeacon?, marker: Int?, now: Long, owner: Boolean?) =
            ModuleStateEvaluator.evaluate(ModuleStateEvaluator.Inputs(beacon, marker, 2, "b", now, owner)).status
        // Owner first: a beacon that system_server no longer owns is stale, whatever its version.
        assertEquals(ModuleStatus.STALE, status(beacon, null, 300_000, false))
        // Boot time: up to a minute past now is accepted.
        assertEquals(ModuleStatus.STALE, status(beacon, null, 139_999, null))
        // 200,000 minus 140,000 is exactly 60,000 and is accepted, while 139,999 gives 60,001 and
        // is STALE, so the bound is inclusive.
        assertEquals(ModuleStatus.OUTDATED, status(beacon, null, 140_000, null))
        // An unknown version or build never mismatches.
        assertEquals(ModuleStatus.ACTIVE, status(beacon.copy(moduleVersionCode = 0), null, 300_000, true))
        // With versions equal at 2, zero connectivity hooks lowers the result to PARTIAL rather
        // than ACTIVE.
        assertEquals(ModuleStatus.PARTIAL, status(beacon.copy(moduleVersionCode = 2, connectivityHooks = 0), null, 300_000, true))
        // A legacy marker whose process is reported as not owned is STALE even without a beacon.
        assertEquals(ModuleStatus.STALE, status(null, 99, 0, false))
        // A beacon string of only three fields yields NOT_ACTIVE.
        assertEquals(ModuleStatus.NOT_ACTIVE, status(ModuleBeacon.parse("1234,0,2"), null, 0, null))
    }

    @Test fun diagnosticsShowRootStateKernelRulesAndLog() {
        // The rule is seeded before launch, so Diagnostics has to read it back from the device
        // rather than from app state.
        write("rules", rule(10101, "wlan0") + "\n")
        launch("Settings").use {
            compose.onNodeWithText("Diagnostics").performClick()
            await("Root: granted")
            compose.onNodeWithText(rule(10101, "wlan0")).assertExists()
            compose.onNodeWithText("View log").performClick()
            // The log holds the su command the app ran to list the rules, which is only there once
            // Diagnostics has read them.
            await("su: ip rule show", substring = true)
        }
    }

    @Test fun keepSlaveWifiSwitchSetsTheDeviceBothWays() {
        launch("Settings").use {
            // Switching on and then off checks both directions in one launch; each pass expects
            // the same flag in the sys and persist props.
            for ((on, flag) in listOf(true to "1", false to "0")) {
                compose.onNodeWithText("Keep slave Wi-Fi with screen off").performScrollTo().performClick()
                await(if (on) "Slave Wi-Fi is kept on" else "Slave Wi-Fi keep-alive off")
                assertEquals(flag, read("props/sys.multiroute.keep_slave_wifi"))
                assertEquals(flag, read("props/persist.multiroute.keep_slave_wifi"))
                // The system setting is the inverse of the switch: on writes 0 and off writes 1.
                assertEquals(if (on) 0 else 1, Settings.System.getInt(context.contentResolver, "test_wifi_slave_auto_disable"))
            }
        }
    }

    /** The saved language reaches LocaleManager when MainActivity starts again. */
    @Test fun languageIsSavedAndAppliedOnRecreate() {
        val locales = context.getSystemService(LocaleManager::class.java)!!
        launch("Settings").use {
            compose.onNodeWithText("中文").performScrollTo().performClick()
            compose.waitForIdle()
            assertEquals("zh", RouteConfigProvider.getLanguage(context))
            assertEquals("zh", locales.applicationLocales.toLanguageTags())
            // Several nodes carry this text, so the first one is taken instead of requiring a
            // unique match.
            compose.onAllNodesWithText("Follow system").onFirst().performScrollTo().performClick()
            compose.waitForIdle()
            assertEquals("", RouteConfigProvider.getLanguage(context))
            assertEquals("", locales.applicationLocales.toLanguageTags())
        }
    }

    @Test fun darkThemeIsAppliedAndKept() {
        launch("Settings").use {
            compose.onNodeWithText("Dark").performScrollTo().performClick()
            compose.onNodeWithText("Dark").assertIsSelected()
        }
        // A second launch proves the choice is stored and restored, not only held by the first
        // activity.
        launch("Settings").use { compose.onNodeWithText("Dark").performScrollTo().assertIsSelected() }
    }
}

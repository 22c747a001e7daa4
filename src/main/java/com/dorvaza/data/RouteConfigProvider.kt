/*
 * Persists the app's settings and its per-app routing rules in two private SharedPreferences
 * files: one for general settings, and one whose keys are rule keys and whose values are channel
 * ids. Readers fall back to defaults when nothing is saved. Every writer uses apply, so the disk
 * write happens asynchronously, while later reads in the same process already see the new value.
 */
package com.dorvaza.data

import android.content.Context
import android.content.SharedPreferences

/** Saved settings, and the routing rules: rule key to channel id, "default" meaning no rule. */
object RouteConfigProvider {
    const val DEFAULT_TEST_URL = "https://api.ipify.org"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("route_config", Context.MODE_PRIVATE)

    private fun rulePrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("route_rules", Context.MODE_PRIVATE)

    /**
     * Every stored value is converted to its string form; a key whose channel was set to "default"
     * is simply absent, because setRules removes it instead of storing it.
     */
    fun getRules(context: Context): Map<String, String> =
        rulePrefs(context).all.mapValues { it.value.toString() }

    fun setRules(context: Context, keys: Collection<String>, channelId: String) {
        val editor = rulePrefs(context).edit()
        for (key in keys) {
            // Example: setRules(ctx, ["a", "b"], "wlan0") stores both keys, and calling it again
            // with "default" deletes them both, so getRules never returns "default" from this
            // writer.
            if (channelId == "default") editor.remove(key) else editor.putString(key, channelId)
        }
        editor.apply()
    }

    /** Language tags for LocaleList; empty follows the system. */
    fun getLanguage(context: Context): String = prefs(context).getString("language", "")!!

    fun setLanguage(context: Context, tags: String) {
        prefs(context).edit().putString("language", tags).apply()
    }

    fun getKeepSlaveWifiScreenOff(context: Context): Boolean =
        prefs(context).getBoolean("keep_slave_wifi", false)

    fun setKeepSlaveWifiScreenOff(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean("keep_slave_wifi", enabled).apply()
    }

    /**
     * The non-null assertion holds because a default is passed; a URL that was saved as "" is
     * returned as "".
     */
    fun getTestUrl(context: Context): String = prefs(context).getString("test_url", DEFAULT_TEST_URL)!!

    fun setTestUrl(context: Context, url: String) {
        prefs(context).edit().putString("test_url", url).apply()
    }
}

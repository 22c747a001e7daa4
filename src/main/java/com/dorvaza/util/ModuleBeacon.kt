/*
 * Describes the state that the hook module publishes as one comma-separated system property, and
 * turns that text into typed fields.
 */
package com.dorvaza.util

/** What the module publishes from system_server once its hooks are installed. */
data class ModuleBeacon(
    val systemServerPid: Int,
    val bootElapsedMs: Long,
    val moduleVersionCode: Long,
    val buildId: String,
    val connectivityHooks: Int,
    val slaveWifiHooks: Int,
    val dualStaHooks: Int
) {
    companion object {
        /** Parses "pid,bootElapsedMs,versionCode,buildId,connectivity,slaveWifi,dualSta"; null if malformed. */
        fun parse(text: String): ModuleBeacon? {
            // trim drops the trailing newline of command output; "1234,5678,10,abc,3,1,0\n" splits
            // into seven fields, giving pid 1234 and buildId "abc".
            val f = text.trim().split(",")
            if (f.size != 7) return null
            // A field that is not a number makes the conversion throw, and runCatching turns that
            // into null, just like a wrong field count.
            return runCatching {
                ModuleBeacon(f[0].toInt(), f[1].toLong(), f[2].toLong(), f[3], f[4].toInt(), f[5].toInt(), f[6].toInt())
            }.getOrNull()
        }
    }
}

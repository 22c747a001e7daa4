/*
 * Turns beacon, legacy marker, installed version and clock inputs into a ModuleState by running
 * ordered checks and returning at the first that applies: no evidence, non-system owner, late boot
 * time, version or build mismatch, missing connectivity hooks, and finally ACTIVE. evaluate reads
 * only its Inputs, so check order alone decides the status when several conditions hold.
 */
package com.dorvaza.util

import com.dorvaza.R

/** 纯函数状态求值器。 */
object ModuleStateEvaluator {
    /**
     * Milliseconds a beacon's boot time may exceed the current elapsed time before it counts as
     * stale.
     */
    const val BOOT_SKEW_TOLERANCE_MS = 60_000L

    data class Inputs(
        val beacon: ModuleBeacon?,
        val legacyMarkerPid: Int?,
        val installedVersionCode: Long,
        val installedBuildId: String = "",
        val nowElapsedMs: Long,
        /** null=无直接证明；true=确认为 system_server；false=非 system_server */
        val ownerIsSystemServer: Boolean?
    )

    fun evaluate(inputs: Inputs): ModuleState {
        val beacon = inputs.beacon
        if (beacon == null) {
            // With neither a beacon nor a legacy pid, the module is NOT_ACTIVE.
            val legacyPid = inputs.legacyMarkerPid
                ?: return ModuleState(ModuleStatus.NOT_ACTIVE, detailRes = R.string.module_detail_not_active)
            // 能直接证明 marker 的写入者已不是 system_server 时，视为残留。
            return if (inputs.ownerIsSystemServer == false) {
                ModuleState(
                    ModuleStatus.STALE,
                    detailRes = R.string.module_detail_marker_stale,
                    detailArgs = listOf(pidText(legacyPid))
                )
            } else {
                // 缺少 beacon 的 marker 无法证明当前进程身份，不给出已激活结论。
                ModuleState(ModuleStatus.LEGACY_UNVERIFIED, detailRes = R.string.module_detail_legacy)
            }
        }

        // 只有明确证明不是 system_server 时才判为过期；无证明时按 system_server 处理。
        val ownerIsSystem = inputs.ownerIsSystemServer != false
        /**
         * A null ownerIsSystemServer passes this check; only an explicit false returns STALE.
         */
        if (!ownerIsSystem) {
            return ModuleState(
                ModuleStatus.STALE,
                beacon = beacon,
                detailRes = R.string.module_detail_beacon_stale,
                detailArgs = listOf(beacon.systemServerPid)
            )
        }
        /**
         * Example: with now at 100_000 ms, boot times up to 160_000 are allowed; a beacon
         * reporting 170_000 is STALE, while 150_000 continues.
         */
        if (beacon.bootElapsedMs > inputs.nowElapsedMs + BOOT_SKEW_TOLERANCE_MS) {
            return ModuleState(
                ModuleStatus.STALE,
                beacon = beacon,
                detailRes = R.string.module_detail_late_boot,
                // 以秒显示，便于看出迟了多少。
                detailArgs = listOf(beacon.bootElapsedMs / 1000, inputs.nowElapsedMs / 1000)
            )
        }

        /**
         * A version code of 0 or less, or a blank build ID, on either side skips that comparison,
         * so unknown values never yield OUTDATED.
         */
        val versionMismatch = inputs.installedVersionCode > 0 && beacon.moduleVersionCode > 0 &&
            beacon.moduleVersionCode != inputs.installedVersionCode
        val buildMismatch = inputs.installedBuildId.isNotBlank() && beacon.buildId.isNotBlank() &&
            beacon.buildId != inputs.installedBuildId
        if (versionMismatch || buildMismatch) {
            return ModuleState(
                ModuleStatus.OUTDATED,
                beacon = beacon,
                detailRes = R.string.module_detail_outdated,
                detailArgs = listOf(
                    beacon.moduleVersionCode,
                    beacon.buildId.ifEmpty { "?" },
                    inputs.installedVersionCode,
                    inputs.installedBuildId.ifEmpty { "?" }
                )
            )
        }

        // 没有 connectivity hook 时视为部分生效。
        if (beacon.connectivityHooks <= 0) {
            return ModuleState(ModuleStatus.PARTIAL, beacon = beacon, detailRes = R.string.module_detail_partial)
        }

        /**
         * The second argument sums the slave Wi-Fi and dual-STA hook counts.
         */
        return ModuleState(
            ModuleStatus.ACTIVE,
            beacon = beacon,
            detailRes = R.string.module_detail_active,
            detailArgs = listOf(beacon.connectivityHooks, beacon.slaveWifiHooks + beacon.dualStaHooks)
        )
    }

    /**
     * A null or non-positive pid gives empty text, which drops the PID from the message.
     */
    private fun pidText(pid: Int?): String = if (pid != null && pid > 0) "（PID $pid）" else ""
}

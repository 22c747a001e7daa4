/*
 * Holds an evaluated module status, its optional beacon, and a string resource with format
 * arguments for the detail text.
 */
package com.dorvaza.util

import android.content.Context

/** 已求值的模块状态。detailLabel 是面向用户的详情文本。 */
data class ModuleState(
    val status: ModuleStatus,
    val beacon: ModuleBeacon? = null,
    val detailRes: Int = 0,
    val detailArgs: List<Any> = emptyList()
) {
    /**
     * A detailRes of 0 yields an empty string.
     */
    fun detailLabel(context: Context): String =
        if (detailRes == 0) "" else context.getString(detailRes, *detailArgs.toTypedArray())

    /** 除 NOT_ACTIVE 外都视为已在 system_server 中加载过。 */
    val isLoadedInSystemServer: Boolean get() = status != ModuleStatus.NOT_ACTIVE

    val isFullyOperational: Boolean get() = status == ModuleStatus.ACTIVE
}

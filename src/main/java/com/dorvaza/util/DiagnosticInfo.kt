package com.dorvaza.util

/** Texts that the diagnostics dialog shows, as the root shell reported them. */
data class DiagnosticInfo(
    val rootState: String,
    val kernelRules: String,
    val keepAlive: String,
    val interfaces: String
)

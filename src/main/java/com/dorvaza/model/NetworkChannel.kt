package com.dorvaza.model

import android.net.Network

/** One active network; id is its interface name, which the kernel rules look up. */
data class NetworkChannel(
    val id: String,
    val network: Network,
    val transportRes: Int,
    val addresses: List<String>,
    val gateway: String?,
    val dns: List<String>,
    val mtu: Int
)

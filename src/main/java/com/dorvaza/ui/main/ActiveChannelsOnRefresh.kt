/*
 * Returns NetworkUtils' active channels, the same call the network-change function makes.
 */
package com.dorvaza.ui.main

import android.app.Application

import com.dorvaza.model.NetworkChannel
import com.dorvaza.util.NetworkUtils

internal suspend fun activeChannelsOnRefresh(context: Application): List<NetworkChannel> =
    NetworkUtils.getActiveChannels(context)

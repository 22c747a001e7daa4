/*
 * Returns NetworkUtils' active channel list for the application, passing the context straight
 * through.
 */
package com.dorvaza.ui.main

import android.app.Application

import com.dorvaza.model.NetworkChannel
import com.dorvaza.util.NetworkUtils

internal suspend fun activeChannelsOnNetworkChange(context: Application): List<NetworkChannel> =
    NetworkUtils.getActiveChannels(context)

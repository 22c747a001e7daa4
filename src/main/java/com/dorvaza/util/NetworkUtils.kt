/*
 * Lists the device's networks as channels and checks which public IP each one reaches the internet
 * from. getActiveChannels reads link properties and capabilities from ConnectivityManager.
 * testEgress binds the whole process to one channel's network, makes a plain HTTP request and then
 * unbinds.
 */
package com.dorvaza.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import com.dorvaza.R
import com.dorvaza.model.NetworkChannel

object NetworkUtils {
    /**
     * The order sets the priority when a network has several transports, because the first match
     * wins; a network that has both WIFI and VPN transports is labelled WLAN.
     */
    private val transports = listOf(
        NetworkCapabilities.TRANSPORT_WIFI to R.string.transport_wlan,
        NetworkCapabilities.TRANSPORT_CELLULAR to R.string.transport_cellular,
        NetworkCapabilities.TRANSPORT_ETHERNET to R.string.transport_ethernet,
        NetworkCapabilities.TRANSPORT_VPN to R.string.transport_vpn,
        NetworkCapabilities.TRANSPORT_BLUETOOTH to R.string.transport_bluetooth
    )

    /** One channel per network that has an interface. */
    fun getActiveChannels(context: Context): List<NetworkChannel> {
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        // Networks without link properties or without an interface name are skipped, because the
        // interface name is the channel id.
        return cm.allNetworks.mapNotNull { network ->
            val lp = cm.getLinkProperties(network) ?: return@mapNotNull null
            val iface = lp.interfaceName ?: return@mapNotNull null
            val caps = cm.getNetworkCapabilities(network)
            // caps may be null, which yields the "other" label; gateway comes from the first
            // default route that has a gateway, and DNS servers without a host address are
            // dropped.
            NetworkChannel(
                id = iface,
                network = network,
                transportRes = transports.firstOrNull { caps?.hasTransport(it.first) == true }?.second
                    ?: R.string.transport_other,
                addresses = lp.linkAddresses.map { it.toString() },
                gateway = lp.routes.firstOrNull { it.isDefaultRoute && it.hasGateway() }?.gateway?.hostAddress,
                dns = lp.dnsServers.mapNotNull { it.hostAddress },
                mtu = lp.mtu
            )
        }
    }

    /** Fetches url through the channel's own network: the IP that the server answered, or an error text. */
    @Synchronized
    fun testEgress(context: Context, channel: NetworkChannel, url: String): String {
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        // bindProcessToNetwork affects every new socket in the process, which is why this method
        // is synchronized and always unbinds in finally.
        cm.bindProcessToNetwork(channel.network)
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            // The trimmed response body is taken as the answer; with the default ipify URL, that
            // body is the bare address.
            val text = conn.inputStream.bufferedReader().use { it.readText() }.trim()
            text.ifEmpty { context.getString(R.string.egress_err_empty) }
        } catch (e: IOException) {
            // Only IOExceptions become error text, and the class name is used when the exception
            // has no message.
            context.getString(R.string.egress_err_failed, e.message ?: e.javaClass.simpleName)
        } finally {
            cm.bindProcessToNetwork(null)
        }
    }
}

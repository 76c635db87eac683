package app.solrelia

import java.net.NetworkInterface
import java.util.Collections
import java.util.HashSet

import rx.Observable
import rx.functions.Func0

import video.videoplayer.hdplayer.logging.Logger

internal object SubnetCollector : Func0<Observable<HashSet<String>>> {

    /**
     * System property naming the subnets to scan in place of the interfaces', as comma-separated
     * addresses or prefixes ("127.0.0.1" or "127.0.0."); each gives its first three octets.
     */
    const val SUBNET_PROPERTY = "hdplayer.scan.subnet"

    override fun call(): Observable<HashSet<String>> {

        val subnetMaskSet = HashSet<String>()
        val configured = System.getProperty(SUBNET_PROPERTY)
        if (!configured.isNullOrBlank()) {
            configured.split(",").map { it.trim().split(".") }.filter { it.size >= 3 }.forEach {
                subnetMaskSet.add(it[0] + "." + it[1] + "." + it[2] + ".")
            }
            Logger.debug("subnetMaskSet from $SUBNET_PROPERTY = $subnetMaskSet")
            return Observable.just(subnetMaskSet)
        }
        // Collect the non-loopback network interfaces
        val nwIntfIter = NetworkInterface.getNetworkInterfaces()
        // Loopback is dropped so that only LAN-facing interfaces get scanned.
        val intfs = Collections.list(nwIntfIter)?.filter {
            !it.isLoopback
        }?.toList()

        intfs?.forEach { intf ->
            // Keep the interface addresses that have a broadcast address
            val addresses = intf.interfaceAddresses?.filter {
                // IPv6 addresses have no broadcast, so only IPv4 entries remain.
                it.broadcast?.hostAddress != null
            }?.toList()
            addresses?.map {
                it.broadcast.hostAddress.split(".")
            }?.toList()?.filter {
                // Keep addresses with more than three parts
                it.size > 3
            }?.map {
                val subnet = it[0] + "." + it[1] + "." + it[2] + "."
                subnetMaskSet.add(subnet)
            }
        }
        Logger.debug("subnetMaskSet = $subnetMaskSet")
        // Always one emission, even when the set is empty.
        return Observable.just(subnetMaskSet)
    }
}

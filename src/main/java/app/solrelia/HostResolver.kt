package app.solrelia

import java.io.IOException
import java.net.InetAddress
import java.net.Socket

import jcifs.CIFSContext
import jcifs.config.PropertyConfiguration
import jcifs.context.BaseContext

import rx.functions.Func1

import video.videoplayer.hdplayer.model.NetworkChooserModel

/**
 * Probes the host formed from a subnet prefix and the given last octet.
 */
internal class HostResolver(private val lastOctet: Int) :
        Func1<String, NetworkChooserModel> {

    /**
     * Checks whether the host is reachable and its service port is open,
     * then looks up its NetBIOS name.
     *
     * @return A model with the NetBIOS name, address and port, or an empty
     * model if the host could not be resolved.
     */
    override fun call(prefix: String): NetworkChooserModel {

        val hostName = prefix + lastOctet
        // Numeric address, so no DNS lookup; waits up to 1000 ms for a reply.
        val reachable = InetAddress.getByName(hostName).isReachable(1000)


        // 1 only once port 445 accepted a TCP connection.
        var hostState = 0

        if (reachable) {
            var socket: Socket? = null

            try {
                // Only the completed connect matters; the socket is closed in finally.
                socket = Socket(hostName, HostScanner.ports[0])
                socket.soTimeout = 1000 // one second
                // If you get here, you have connected to the server...
                hostState = 1
            } catch (e: IOException) {
                hostState = 0
            } finally {
                try {
                    if (socket != null) socket.close()
                } catch (ex: IOException) {
                    /* Ignore close exception. */
                }

            }
        }
        var model: NetworkChooserModel
        if (hostState != 0) {
            var context: CIFSContext? = null
            try {
                // Anonymous jcifs context configured from the system properties.
                context = BaseContext(PropertyConfiguration(System.getProperties())).withAnonymousCredentials()
            } catch (e: Exception) {
                /* Without a context the name lookup below yields no name. */
            }
            val name: String? = try {
                // Asks the host for its NetBIOS names and keeps the first one.
                val names = context!!.nameServiceClient.getNbtAllByAddress(hostName)
                if (names.isNotEmpty()) names[0].name.name else null
            } catch (e: Exception) {
                null
            }
            model = if (name != null) {
                NetworkChooserModel(name, hostName, HostScanner.ports[0])
            } else {
                // The port is open but no name came back, so it is reported as unresolved.
                NetworkChooserModel(null, null, -1)
            }
        } else {
            // Null name and address with port -1 mark an unresolved host.
            model = NetworkChooserModel(null, null, -1)
        }
        return model
    }
}

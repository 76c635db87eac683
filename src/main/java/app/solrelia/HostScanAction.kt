package app.solrelia

import java.util.HashSet

import rx.functions.Action0
import rx.functions.Action1

/**
 * Starts one probe for each last octet (0 - 255) over the collected subnet
 * prefixes.
 */
internal class HostScanAction(internal val scanner: HostScanner, internal val listener: HostScanner.ScanListener) :
        Action1<HashSet<String>> {

    override fun call(subnets: HashSet<String>) {
        // No subnet means no probe, so nothing would ever report the end.
        if (subnets.isEmpty()) {
            listener.onFinished()
            return
        }
        // One probe per last octet 0-255 in every subnet, each added to subscriptions so stop()
        // cancels it; an octet counts as finished once all its subnets completed or one failed.
        for (lastOctet in 0..255) {
            scanner.started.incrementAndGet()
            scanner.subscriptions.add(
                    scanner.resolveHosts(subnets, lastOctet)
                            .subscribe(ResultAction(this), ErrorAction(this), Action0 { scanner.maybeFinish(listener) }))
        }
    }
}

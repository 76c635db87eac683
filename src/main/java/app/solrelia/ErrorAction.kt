/*
 * Counts a failed octet probe toward the scanner's finished tally.
 */
package app.solrelia

import rx.functions.Action1

internal class ErrorAction(private val owner: HostScanAction) :
        Action1<Throwable> {
    override fun call(e: Throwable) {
        owner.scanner.maybeFinish(owner.listener)
    }
}

/*
 * Reports the scan as finished when collecting the subnets fails.
 */
package app.solrelia

import rx.functions.Action1

internal class FailureAction(private val listener: HostScanner.ScanListener) :
        Action1<Throwable> {

    override fun call(e: Throwable) {
        listener.onFinished()
    }
}

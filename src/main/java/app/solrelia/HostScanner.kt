package app.solrelia

import java.util.HashSet
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import jcifs.SmbConstants

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

import video.videoplayer.hdplayer.model.NetworkChooserModel

class HostScanner {

    companion object {
        /**
         * Only the first entry is probed; 445 is the SMB port.
         */
        internal val ports = arrayOf(SmbConstants.DEFAULT_PORT)
    }

    internal val subscriptions = CompositeSubscription()

    /**
     * Raised once per last octet by HostScanAction; compared with finished to decide when
     * onFinished fires.
     */
    internal val started = AtomicInteger(0)

    private val finished = AtomicInteger(0)

    /**
     * Scan the network for available host devices.
     */
    fun start(listener: ScanListener) {
        // Clearing unsubscribes any earlier scan, so its late results cannot move the counters
        // that are reset below.
        subscriptions.clear()
        started.set(0)
        finished.set(0)

        subscriptions.add(
                loadSubnets()
                        .subscribe(HostScanAction(this, listener), FailureAction(listener)))
    }

    /**
     * Cancels all running scan subscriptions.
     */
    fun stop() {
        subscriptions.clear()
    }

    /**
     * Deferred so interfaces are read on the io thread at subscription time, not when this is
     * called; the subnets (or the failure) arrive on the main thread, where the listener lives.
     */
    private fun loadSubnets(): Observable<HashSet<String>> =
            Observable.defer(SubnetCollector)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Probes the host with the given last octet in every collected subnet.
     */
    internal fun resolveHosts(subnets: HashSet<String>, lastOctet: Int): Observable<NetworkChooserModel> =
            Observable.from(subnets)
                    .map(HostResolver(lastOctet))
                    .timeout(10000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Called when an octet's probes have completed or one failed; onFinished fires when finished
     * equals started, e.g. the 256th count of 256.
     */
    internal fun maybeFinish(listener: ScanListener) {
        finished.incrementAndGet()

        if (finished.get() == started.get()) {
            listener.onFinished()
        }
    }

    interface ScanListener {
        fun onHostFound(model: NetworkChooserModel)
        fun onFinished()
    }
}

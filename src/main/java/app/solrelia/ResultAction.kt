package app.solrelia

import rx.functions.Action1

import video.videoplayer.hdplayer.model.NetworkChooserModel

/**
 * Reports each probed host that has an address to the listener.
 */
internal class ResultAction(private val owner: HostScanAction) :
        Action1<NetworkChooserModel> {

    override fun call(model: NetworkChooserModel) {
        // Unresolved models have a null address and are skipped.
        if (model.hostIpAddress?.isNotEmpty() == true) {
            owner.listener.onHostFound(model)
        }
    }
}

/*
 * Receives host-scanner events for the SMB scan screen. Each found host is appended to the scan
 * list's adapter, and when the scan ends the loading spinner is hidden and the rescan button
 * shown.
 */
package video.videoplayer.hdplayer.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.solrelia.HostScanner
import video.videoplayer.hdplayer.ViewIds
import video.videoplayer.hdplayer.adapter.NetworkScanAdapter
import video.videoplayer.hdplayer.model.NetworkChooserModel

class SmbScanCallback internal constructor(private val activity: NetworkSMBScanActivity) : HostScanner.ScanListener {

    public override fun onHostFound(model: NetworkChooserModel) {
        // The view is looked up on each event, and a missing view or a different adapter type
        // makes the !! or the cast throw.
        val adapter = activity.findViewById<RecyclerView>(ViewIds.recyclerView)!!.adapter as NetworkScanAdapter
        adapter.addModel(model)
    }

    public override fun onFinished() {
        val pbLoading = activity.findViewById<ProgressBar>(ViewIds.pbLoading)!!
        pbLoading.setVisibility(View.INVISIBLE)
        activity.findViewById<TextView>(ViewIds.rescanBtn)!!.setVisibility(View.VISIBLE)
    }
}

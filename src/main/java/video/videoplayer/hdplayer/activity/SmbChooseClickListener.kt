/*
 * Click handler for the SMB scan screen. It takes the row selected in the scan list, opens the
 * configuration screen prefilled with it and closes the scan activity. When no row is selected the
 * click does nothing.
 */
package video.videoplayer.hdplayer.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import video.videoplayer.hdplayer.ViewIds
import video.videoplayer.hdplayer.adapter.NetworkScanAdapter
import video.videoplayer.hdplayer.model.NetworkConfig

internal class SmbChooseClickListener(private val activity: NetworkSMBScanActivity) : View.OnClickListener {

    public override fun onClick(view: View) {
        val adapter = activity.findViewById<RecyclerView>(ViewIds.recyclerView)!!.adapter as NetworkScanAdapter
        val model = adapter.getSelectedModel()
        if (model != null) {
            NetworkConfigActivity.startWithModel(activity, NetworkConfig.NetworkType.SMB, model)
            activity.finish()
        }
    }

}
